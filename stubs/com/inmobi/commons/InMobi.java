// Plain stand-in for the InMobi SDK's entry class (outside code): the SDK is set up for an app
// id before ads are asked for; the stand-in has nothing to set up.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
	public static void initialize(Activity activity, String appId) {
	}
}
