package com.velvovan.dcgt;

import android.content.Context;

/**
 * Game-wide settings: the application context and resource ids looked up by name.
 */
public class GameSetting {
	private static Context _context = null;

	public static void setContext(Context context) {
		_context = context.getApplicationContext();
	}

	public static Context getContext() {
		return _context;
	}

	/** The layout to use for a screen; every screen has one layout for all devices. */
	public static int AutoLayout(String name) {
		return getLayoutByName(name);
	}

	public static int getLayoutByName(String name) {
		return _context.getResources().getIdentifier(name, "layout", _context.getPackageName());
	}

	public static int getDrawableByName(String name) {
		return _context.getResources().getIdentifier(name, "drawable", _context.getPackageName());
	}
}
