package com.velvovan.iPhoneToAndroid;

/**
 * One posted notification: its name, the object that posted it and an optional dictionary.
 */
public class NSNotification extends NSObject {
	private final String _name;
	private final Object _object;
	private final NSMutableDictionary _userinfo;

	public NSNotification(String name, Object object, NSMutableDictionary userinfo) {
		_name = name;
		_object = object;
		_userinfo = userinfo;
	}

	public String name() {
		return _name;
	}

	public Object object() {
		return _object;
	}

	public NSMutableDictionary userinfo() {
		return _userinfo;
	}
}
