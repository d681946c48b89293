package com.velvovan.iPhoneToAndroid;

import android.app.Activity;

/**
 * Root of the iPhone-style helpers; holds the activity that the game runs in.
 */
public class NSObject {
	/** Set by RootActivity when it is created. */
	public static Activity sharedActivity = null;
}
