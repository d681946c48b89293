/*
 * Static bridge to the galnofen SDK for app events, takeover availability and store purchases. The
 * activity is held only weakly. setActivityRef must run before reportAppEvent or
 * purchaseProductPackage, which otherwise log an error and skip the SDK call. hasTakeover needs no
 * activity.
 */
package com.velvovan.dcgt;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;

import galnofen.android.appevent.AppEvents;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualstore.VirtualStore;

public class GalnofenWrapper {

	/**
	 * Weak, so it does not keep the activity alive. After collection, get() yields null, which is
	 * passed on to the SDK.
	 */
	private static WeakReference<Activity> _weakActivityRef = null;

	public static void setActivityRef(Activity activity) {
		_weakActivityRef = new WeakReference<Activity>(activity);
	}

	public static void reportAppEvent(String event) {
		reportAppEvent(event, null);
	}

	public static void reportAppEvent(String event, Map<String, String> param) {
		if (_weakActivityRef == null) {
			Log.e("GalnofenWrapper", "Activity Reference not set");
			return;
		}
		if (param == null) {
			AppEvents.report(event, _weakActivityRef.get());
		} else {
			AppEvents.report(event, param, _weakActivityRef.get());
		}
	}

	public static boolean hasTakeover(String id) {
		Log.i("GalnofenWrapper", "hasTakeover " + id);
		return Takeovers.checkAvailability(id).getAvailableCount() > 0;
	}

	public static void purchaseProductPackage(String packageId) {
		if (_weakActivityRef == null) {
			Log.e("GalnofenWrapper", "Activity Reference not set");
		} else {
			Log.i("GalnofenWrapper", "Purchase package " + packageId);
			VirtualStore.purchase(packageId, _weakActivityRef.get());
		}
		// Runs even when the purchase was skipped for a missing activity.
		Log.i("coins", packageId);
	}
}
