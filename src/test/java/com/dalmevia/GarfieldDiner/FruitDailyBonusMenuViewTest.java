/*
 * Checks the daily bonus popup of the started game under Robolectric. setUp clears shared state,
 * runs a small loopback HTTP responder whose replies carry a Date header, starts RootActivity,
 * waits until NetworkTime holds a cached date, makes one daily video takeover available and
 * selects a new player profile. Each test then changes one condition (takeover count, last reward
 * time, profile, connectivity or network time) and opens a fresh popup with open(). offered()
 * reads the curtain scales and insists that the video button's interaction flag agrees with them.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.NetworkTime;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.testsupport.Reset;
import com.velvovan.testsupport.Screen;

import galnofen.android.appevent.AppEvents;
import galnofen.android.takeover.Takeovers;

import org.cocos2d.nodes.CCDirector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/** The daily bonus popup on the started app, with the network time from a server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-mdpi")
public class FruitDailyBonusMenuViewTest {
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to set the last reward time
	 * relative to SERVER_TIME.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/** The time the server's Date header gives. */
	private static final String SERVER_DATE = "Tue, 01 Jun 2021 10:00:00 GMT";
	/**
	 * The epoch-millisecond value the tests expect NetworkTime to derive from SERVER_DATE;
	 * networkTimeIsServerDateRunningOn checks it to within a second.
	 */
	private static final long SERVER_TIME = 1622541600000L;

	private ServerSocket server;
	private RootActivity activity;

	@Before
	public void setUp() throws Exception {
		Reset.all();
		server = new ServerSocket(18080, 50, InetAddress.getByName("127.0.0.1"));
		// Serves one request per connection until the socket is closed; try-with-resources closes
		// each client socket after the reply.
		new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Reads and discards header lines until the blank line that ends an HTTP
					// request head.
					while (!request.readLine().isEmpty()) {
					}
					// A 204 reply has no body, and Connection: close tells the client not to reuse
					// the socket, so the Date header is all the client gets.
					socket.getOutputStream().write(("HTTP/1.1 204 No Content\r\nDate: " + SERVER_DATE + "\r\nConnection: close\r\n\r\n").getBytes());
				} catch (IOException e) {
					// Closing the server socket in tearDown makes accept throw, which lands here
					// and ends the thread.
					return;
				}
			}
		}).start();
		activity = Robolectric.buildActivity(RootActivity.class).setup().get();
		// Polls for the cached date rather than idling, because the time request runs off the main
		// looper.
		waitForNetworkTime();
		// With one takeover available, the popup offers the video by default; tests lower the
		// count to 0 to close the offer.
		Takeovers.setAvailableCount("daily_video_offers", 1);
		DCProfile profile = DCProfileManager.sharedManager().createProfile();
		profile.name = "Jon";
		DCProfileManager.sharedManager().setCurrentProfileIndex(profile.index);
		DCProfileManager.sharedManager().saveAllProfiles();
	}

	@After
	public void tearDown() throws IOException {
		server.close();
	}

	/**
	 * Waits at most 250 × 20 ms = 5 s and returns silently on timeout, so a missing date shows up
	 * in later assertions.
	 */
	private static void waitForNetworkTime() throws InterruptedException {
		for (int i = 0; i < 250 && NetworkTime.sharedManager().cachedDate() == null; i++)
			Thread.sleep(20);
	}

	/**
	 * Advances the paused main looper's clock by duration, running every task that falls due in
	 * that time.
	 */
	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Opens the popup as the game's menu does. */
	private FruitDailyBonusMenuView open() {
		FruitDailyBonusMenuView view = new FruitDailyBonusMenuView();
		// The root view controller is set before the view enters the scene and is shown.
		view.setRootViewController(activity);
		CCDirector.sharedDirector().getRunningScene().addChild(view, 10);
		view.showView();
		// A second of main-looper time lets the work scheduled by showView run before the caller
		// inspects the view.
		idle(Duration.ofSeconds(1));
		return view;
	}

	private static boolean offered(FruitDailyBonusMenuView view) {
		// Curtains count as open when the left one's X scale is below the background's and the
		// right one's is above the background's negated scale; with background 1, left 0.2 and
		// right -0.2 give open.
		boolean open = view.curtainLeftBg.getScaleX() < view.dailyBonusMenuBg.getScaleX()
				&& view.curtainRightBg.getScaleX() > -view.dailyBonusMenuBg.getScaleX();
		assertEquals(open, view.videoOfferButton.userInteractionEnabled());
		return open;
	}

	@Test
	public void offerOpensOnlyWhenEverythingHolds() throws Exception {
		// Earlier popups stay in the scene; each assertion inspects only the one just opened.
		assertTrue(offered(open()));

		Takeovers.setAvailableCount("daily_video_offers", 0);
		assertFalse(offered(open()));
		Takeovers.setAvailableCount("daily_video_offers", 1);

		// A last reward 60 s short of a day before the server time keeps the offer closed, while
		// exactly a day reopens it, so the cutoff lies in that minute.
		DailyRewardsManager.sharedManager().setLastRewardTime(SERVER_TIME - DAY + 60000);
		assertFalse(offered(open()));
		DailyRewardsManager.sharedManager().setLastRewardTime(SERVER_TIME - DAY);
		assertTrue(offered(open()));

		DCProfileManager.sharedManager().cancelCurrentProfile();
		assertFalse(offered(open()));
		DCProfileManager.sharedManager().setCurrentProfileIndex(0);

		// Setting the active network info to null stands for no connection, which alone must close
		// the offer.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(offered(open()));
	}

	@Test
	public void offerStaysClosedWithoutNetworkTime() throws Exception {
		// Clears the NetworkTime singleton by reflection so the new instance has no date left from
		// setUp; the fresh request goes to the closed port and gets 300 ms to fail.
		server.close();
		Field instance = NetworkTime.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		NetworkTime.sharedManager().requestTime();
		Thread.sleep(300);
		assertNull(NetworkTime.sharedManager().cachedDate());
		assertFalse(offered(open()));
	}

	@Test
	public void videoTapReportsEventOnlyWhenEnabled() {
		// With no takeover available the tap must report nothing; the second popup reports the
		// event with the activity as its third element.
		Takeovers.setAvailableCount("daily_video_offers", 0);
		FruitDailyBonusMenuView closed = open();
		Screen.tap(closed.videoOfferButton);
		assertTrue(AppEvents.reported().isEmpty());
		closed.removeView();

		Takeovers.setAvailableCount("daily_video_offers", 1);
		Screen.tap(open().videoOfferButton);
		assertEquals(1, AppEvents.reported().size());
		assertEquals("daily_video_offers", AppEvents.reported().get(0)[0]);
		assertEquals(activity, AppEvents.reported().get(0)[2]);
	}

	@Test
	public void dismissedVideoCollectsReward() throws Exception {
		// Starting from day 3, the tap on the video button ends with day 4, a reward time within 5
		// s of the server time and the popup removed.
		DailyRewardsManager.sharedManager().setLastRewardDay(3);
		FruitDailyBonusMenuView view = open();
		Screen.tap(view.videoOfferButton);
		idle(Duration.ofSeconds(1));

		assertEquals(4, DailyRewardsManager.sharedManager().getLastRewardDay());
		assertEquals(SERVER_TIME, DailyRewardsManager.sharedManager().getLastRewardTime(), 5000);
		assertNull(view.getParent());
		// Clears the DCProfileManager singleton by reflection; day 4 still reads back, so the
		// value does not rest on that cleared instance.
		Field instance = DCProfileManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		assertEquals(4, DailyRewardsManager.sharedManager().getLastRewardDay());

		FruitDailyBonusMenuView again = open();
		// A dismissal right after a reward grants nothing; a reward a day back combined with a
		// different event name also grants nothing, and the popup stays in the scene.
		dismiss("daily_video_offers");
		assertEquals(4, DailyRewardsManager.sharedManager().getLastRewardDay());
		DailyRewardsManager.sharedManager().setLastRewardTime(SERVER_TIME - DAY);
		dismiss("video_offers");
		assertEquals(4, DailyRewardsManager.sharedManager().getLastRewardDay());
		assertNotNull(again.getParent());
	}

	private static void dismiss(String event) {
		// Builds the takeover-dismiss notification with the event name under "event", then idles
		// so that observers run.
		NSMutableDictionary userinfo = new NSMutableDictionary();
		userinfo.setObject(event, "event");
		NSNotificationCenter.defaultCenter().postNotification("GalnofenReceiverTakeoverDismiss", null, userinfo);
		idle(Duration.ofSeconds(1));
	}

	@Test
	public void closeHidesView() {
		Takeovers.setAvailableCount("daily_video_offers", 0);
		FruitDailyBonusMenuView view = open();
		Screen.tap(view.closeButton);
		idle(Duration.ofSeconds(1));
		assertNull(view.getParent());

		// the closed popup no longer answers, so the reopened one collects and hides
		Takeovers.setAvailableCount("daily_video_offers", 1);
		FruitDailyBonusMenuView again = open();
		Screen.tap(again.videoOfferButton);
		idle(Duration.ofSeconds(1));
		// Day 1 after the reset shows that the reward was collected once only.
		assertEquals(1, DailyRewardsManager.sharedManager().getLastRewardDay());
		assertNull(again.getParent());
	}

	@Test
	public void networkTimeIsServerDateRunningOn() {
		// After an hour of idleFor the cached date has moved on by 3,600,000 ms, so it follows the
		// clock that idleFor advances.
		assertEquals(SERVER_TIME, NetworkTime.sharedManager().cachedDate().getTime(), 1000);
		idle(Duration.ofHours(1));
		assertEquals(SERVER_TIME + 3600000, NetworkTime.sharedManager().cachedDate().getTime(), 1000);
	}
}
