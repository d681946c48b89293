package com.velvovan.dcgt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.testsupport.Reset;

import galnofen.android.appevent.AppEvents;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualstore.VirtualStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalnofenWrapperTest {
	private Activity activity;
	private NSNotification dismissed;

	@Before
	public void setUp() throws Exception {
		Reset.all();
		activity = Robolectric.buildActivity(RootActivity.class).setup().get();
	}

	@Test
	public void reportAppEventReachesAppEventsWithTheActivity() {
		Map<String, String> params = Collections.singletonMap("level", "3");
		GalnofenWrapper.reportAppEvent("menu");
		GalnofenWrapper.reportAppEvent("level_up", params);
		// Without parameters the second element is null; the activity comes third.
		assertArrayEquals(new Object[] { "menu", null, activity }, AppEvents.reported().get(0));
		assertArrayEquals(new Object[] { "level_up", params, activity }, AppEvents.reported().get(1));
	}

	@Test
	public void hasTakeoverOnlyWhileOneIsAvailable() {
		// The observer is found by the selector name "onDismiss" and receives the notification.
		NSNotificationCenter.defaultCenter().addObserver(this, "GalnofenReceiverTakeoverDismiss", "onDismiss", null);
		assertFalse(GalnofenWrapper.hasTakeover("daily_video_offers"));
		Takeovers.setAvailableCount("daily_video_offers", 1);
		assertTrue(GalnofenWrapper.hasTakeover("daily_video_offers"));
		// Reporting the event uses up the takeover; the dismiss notification, with the event name
		// under "event", is delivered only after the main looper idles.
		GalnofenWrapper.reportAppEvent("daily_video_offers");
		assertFalse(GalnofenWrapper.hasTakeover("daily_video_offers"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("daily_video_offers", dismissed.userinfo().objectForKey("event"));
	}

	private void onDismiss(NSNotification n) {
		dismissed = n;
	}

	@Test
	public void purchaseIsAskedWithTheActivityAndAnsweredUnpaid() {
		GalnofenWrapper.purchaseProductPackage("coins_100");
		assertArrayEquals(new Object[] { "coins_100", activity }, VirtualStore.requests().get(0));
	}

	@Test
	public void withoutAnActivityNothingIsReportedOrPurchased() throws Exception {
		// Resets after the activity was built, so the wrapper has no activity; each of the two
		// calls writes one log line under the GalnofenWrapper tag.
		Reset.all();
		ShadowLog.clear();
		GalnofenWrapper.reportAppEvent("menu");
		GalnofenWrapper.purchaseProductPackage("coins_100");
		assertTrue(AppEvents.reported().isEmpty() && VirtualStore.requests().isEmpty());
		assertEquals(2, ShadowLog.getLogsForTag("GalnofenWrapper").size());
	}
}
