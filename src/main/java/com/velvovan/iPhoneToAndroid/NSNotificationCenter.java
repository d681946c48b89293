package com.velvovan.iPhoneToAndroid;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Delivers named notifications to observers by calling the method whose name the observer gave,
 * on the posting thread, in the order the observers were added.
 */
public class NSNotificationCenter extends NSObject {
	private static NSNotificationCenter _defaultCenter = null;

	private final ArrayList<Object[]> _observers = new ArrayList<Object[]>();

	public static synchronized NSNotificationCenter defaultCenter() {
		if (_defaultCenter == null)
			_defaultCenter = new NSNotificationCenter();
		return _defaultCenter;
	}

	/**
	 * The observer's method named selector is called for every notification named name; a
	 * non-null object limits it to notifications posted by that object.
	 */
	public synchronized void addObserver(Object observer, String name, String selector, Object object) {
		_observers.add(new Object[] { observer, name, selector, object });
	}

	/** The observer hears no more notifications. */
	public synchronized void removeObserver(Object observer) {
		for (int i = _observers.size() - 1; i >= 0; i--)
			if (_observers.get(i)[0] == observer)
				_observers.remove(i);
	}

	public void postNotification(String name, Object object, NSMutableDictionary userinfo) {
		NSNotification notification = new NSNotification(name, object, userinfo);
		ArrayList<Object[]> observers;
		synchronized (this) {
			observers = new ArrayList<Object[]>(_observers);
		}
		for (Object[] entry : observers) {
			if (!name.equals(entry[1]) || (entry[3] != null && entry[3] != object))
				continue;
			perform(entry[0], (String) entry[2], notification);
		}
	}

	private void perform(Object observer, String selector, NSNotification notification) {
		for (Class<?> c = observer.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (!m.getName().equals(selector))
					continue;
				Class<?>[] params = m.getParameterTypes();
				try {
					m.setAccessible(true);
					if (params.length == 0) {
						m.invoke(observer);
						return;
					}
					if (params.length == 1 && params[0].isAssignableFrom(NSNotification.class)) {
						m.invoke(observer, notification);
						return;
					}
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					Log.e("NSNotificationCenter", "Cannot perform " + selector, e);
					return;
				}
			}
		}
		Log.e("NSNotificationCenter", "No method " + selector + " in " + observer.getClass().getName());
	}
}
