/*
 * Nulls the static state of each listed class, so every Robolectric test starts as a fresh launch
 * would. For each class it sets every static field that is neither final nor of a primitive type
 * to null, and leaves all other fields alone. Classes that create their state lazily build it
 * again on their next use.
 */
package com.velvovan.testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps static fields between tests: this drops the game's singletons and shared
 * references so that each test starts as a new launch does.
 */
public final class Reset {
	private static final String[] CLASSES = {
		"com.velvovan.iPhoneToAndroid.NSObject",
		"com.velvovan.iPhoneToAndroid.NSNotificationCenter",
		"com.velvovan.dcgt.GameSetting",
		"com.velvovan.dcgt.GalnofenWrapper",
		"com.velvovan.dcgt.storage.dcprofile.DCProfileManager",
		"com.velvovan.dcgt.dailyRewards.DailyRewardsManager",
		"com.velvovan.dcgt.dailyRewards.NetworkTime",
		"com.velvovan.text.TextFormatManager",
		"com.velvovan.viewanim.actions.AnimViewManager",
		"com.velvovan.NativeAds.FacebookNativeAdsManager",
		"com.velvovan.NativeAds.InMobiNativeAdsManager",
		"org.cocos2d.nodes.CCDirector",
		"org.cocos2d.nodes.CCTextureCache",
		"galnofen.android.Galnofen",
		"galnofen.android.appevent.AppEvents",
		"galnofen.android.takeover.Takeovers",
		"galnofen.android.virtualstore.VirtualStore",
		"com.facebook.ads.NativeAd",
		"com.inmobi.monetization.IMNative",
	};

	public static void all() throws Exception {
		for (String name : CLASSES) {
			// Class.forName also loads and initializes the class; a name that cannot be found
			// throws out of all().
			for (Field f : Class.forName(name).getDeclaredFields()) {
				int m = f.getModifiers();
				// Final fields cannot be set this way, and setting a primitive field to null
				// throws, so both kinds are skipped.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}
}
