/*
 * Wraps a HashMap from string keys to values, taking the value first and the key second.
 */
package com.velvovan.iPhoneToAndroid;

import java.util.HashMap;

/**
 * Key-value dictionary in the iPhone style.
 */
public class NSMutableDictionary extends NSObject {
	private final HashMap<String, Object> _map = new HashMap<String, Object>();

	public Object objectForKey(String key) {
		return _map.get(key);
	}

	public void setObject(Object value, String key) {
		_map.put(key, value);
	}
}
