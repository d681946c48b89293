package com.velvovan.NativeAds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.sun.net.httpserver.HttpServer;
import com.velvovan.NativeAds.NativeAdsManager.NativeAdState;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.testsupport.Reset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsManagerTest implements NativeAdsCallbackInterface {
	private ActivityController<RootActivity> controller;
	private HttpServer server;
	private String url;
	/**
	 * Callback log in arrival order, such as "loaded:fb" or "failed:none:No fill".
	 */
	private final ArrayList<String> events = new ArrayList<String>();
	/**
	 * The info from the latest successful load of each placement id.
	 */
	private final HashMap<String, NativeAdsInfo> loaded = new HashMap<String, NativeAdsInfo>();

	/** Serves icon.png (8x8) and cover.png (16x9) on loopback; other paths answer 404. */
	public static HttpServer servePngs() throws Exception {
		// Port 0 lets the system pick a free port, which callers read back through getAddress().
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			BufferedImage img = p.equals("/icon.png") ? new BufferedImage(8, 8, 1) : p.equals("/cover.png") ? new BufferedImage(16, 9, 1) : null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (img != null)
				ImageIO.write(img, "png", out);
			// A length of -1 sends a 404 with no body; the write that follows then writes an empty
			// array.
			ex.sendResponseHeaders(img != null ? 200 : 404, img != null ? out.size() : -1);
			ex.getResponseBody().write(out.toByteArray());
			ex.close();
		});
		s.start();
		return s;
	}

	/** Runs the main looper until done (downloads run on background threads). */
	public static void await(BooleanSupplier done) throws Exception {
		// Tries for up to 500 rounds of about 10 ms each (about 5 s), idling the main looper each
		// round so that callbacks posted to it run; the final assertion fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void setUp() throws Exception {
		Reset.all();
		server = servePngs();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		// The controller is kept so that a test can pause and resume the activity later.
		controller = Robolectric.buildActivity(RootActivity.class).setup();
		fb().addCallback(this);
		im().addCallback(this);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	public void onPlacementLoaded(String placementId, NativeAdsInfo adInfo) {
		events.add("loaded:" + placementId);
		loaded.put(placementId, adInfo);
	}

	public void onPlacementLoadFailed(String placementId, String errorMesssage) {
		events.add("failed:" + placementId + ":" + errorMesssage);
	}

	public void onPlacementClicked(String placementId) {
		events.add("clicked:" + placementId);
	}

	private static FacebookNativeAdsManager fb() {
		return FacebookNativeAdsManager.sharedManager();
	}

	private static InMobiNativeAdsManager im() {
		return InMobiNativeAdsManager.sharedManager();
	}

	private void load(NativeAdsManager m, String placementId) throws Exception {
		// Waits for at least one new callback, whether a load or a failure.
		int n = events.size();
		m.loadNativeAdsWithPlacementId(placementId);
		await(() -> events.size() > n);
	}

	private static NativeAdState state(NativeAdsManager m, String placementId) {
		return m._nativeAdDict.get(placementId).getState();
	}

	private void fill(String placementId, String icon) {
		NativeAd.fill(placementId, "Title", "Body", "Social", "Install", new NativeAd.Image(url + icon), new NativeAd.Image(url + "/cover.png"), new NativeAd.Rating(4.5, 5));
	}

	@Test
	public void facebookLoadDownloadsImagesAndFillsInfo() throws Exception {
		fill("fb", "/icon.png");
		load(fb(), "fb");
		NativeAdsInfo info = loaded.get("fb");
		assertEquals(NativeAdsInfo.NativeAdType.Facebook, info.getType());
		assertEquals("Title|Body|Social|Install|4.5/5.0", info.getTitle() + "|" + info.getBodyText() + "|" + info.getSocialContext() + "|" + info.getCallToAction() + "|" + info.getRatingValue() + "/" + info.getRatingScale());
		assertEquals(8, info.getIconImage().getWidth());
		assertEquals(9, info.getCoverImage().getHeight());
		assertEquals(NativeAdState.AdLoaded, state(fb(), "fb"));
	}

	@Test
	public void facebookFailuresReportTheirMessage() throws Exception {
		// "none" has no fill; "badimage" has an icon URL that answers 404; then the stored SDK
		// listener is called by reflection with a null ad, which gives the third failure message.
		load(fb(), "none");
		fill("badimage", "/missing.png");
		load(fb(), "badimage");
		Field listener = NativeAd.class.getDeclaredField("_listener");
		listener.setAccessible(true);
		((AdListener) listener.get(fb()._nativeAdDict.get("badimage").getAdObject())).onAdLoaded(null);
		assertEquals("[failed:none:No fill, failed:badimage:Cannot download all images from Facebook, "
				+ "failed:badimage:Native Object received is null!]", events.toString());
		assertEquals(NativeAdState.AdFailed, state(fb(), "none"));
	}

	@Test
	public void facebookClickGoesThroughLocalBroadcastToOnAdClicked() throws Exception {
		fill("fb", "/icon.png");
		load(fb(), "fb");
		// Logging a click must end in the clicked callback, a click logged with the SDK and the
		// AdClicked state.
		fb().logClickWithPlacementIds("fb");
		await(() -> events.contains("clicked:fb"));
		assertEquals("[click:fb]", NativeAd.logged().toString());
		assertEquals(NativeAdState.AdClicked, state(fb(), "fb"));
	}

	@Test
	public void pendingLoadUnderAMinuteIsNotRepeatedButAFailedOneIs() throws Exception {
		// The first load stays pending, so the second call within a minute adds no second request,
		// and only one failure arrives; once the load has failed, a new load is made and a second
		// event is logged.
		fb().loadNativeAdsWithPlacementId("p");
		load(fb(), "p");
		assertEquals("[failed:p:No fill]", events.toString());
		load(fb(), "p");
		assertEquals(2, events.size());
	}

	@Test
	public void cleanKeepsOnlyAFreshPendingLoad() {
		// A first pending entry is accepted and a repeat one is refused; cleaning keeps a pending
		// entry younger than a minute and removes one made 61 s old.
		assertTrue(fb().setNativeAdObject("p", null, NativeAdState.AdLoading));
		assertFalse(fb().setNativeAdObject("p", null, NativeAdState.AdLoading));
		assertFalse(fb().cleanNativeAdObject("p"));
		fb()._nativeAdDict.get("p").setLastUpdateTime(System.currentTimeMillis() - 61000);
		assertTrue(fb().cleanNativeAdObject("p"));
		assertFalse(fb()._nativeAdDict.containsKey("p"));
		fb().setNativeAdObject("p", "ad", NativeAdState.AdLoaded);
		// A null ad object with AdLogged keeps the stored "ad", and a logged entry is cleaned.
		fb().setNativeAdObject("p", null, NativeAdState.AdLogged);
		assertEquals("ad", fb()._nativeAdDict.get("p").getAdObject());
		assertTrue(fb().cleanNativeAdObject("p"));
		assertTrue(fb()._nativeAdDict.isEmpty());

		fb().setNativeAdObject("p", "ad", NativeAdState.AdLoaded);
		// A loaded entry may go back to loading and then take a new ad object.
		assertTrue(fb().setNativeAdObject("p", null, NativeAdState.AdLoading));
		assertTrue(fb().setNativeAdObject("p", "new", NativeAdState.AdLoaded));
		assertEquals("new|AdLoaded", fb()._nativeAdDict.get("p").getAdObject() + "|" + state(fb(), "p"));
	}

	@Test
	public void inMobiContentJsonFillsInfo() throws Exception {
		// Expected mapping: description fills the body, cta the call to action, rating uses a
		// scale of 5.0, icon.url the 8-wide icon and screenshots.url the 16-wide cover; the social
		// context stays empty.
		IMNative.fill("im", "{'title':'T','description':'D','rating':4.5,'cta':'Go','icon':{'url':'" + url + "/icon.png'},'screenshots':{'url':'" + url + "/cover.png'}}");
		IMNative.fill("empty", "{}");
		load(im(), "im");
		load(im(), "empty");
		NativeAdsInfo info = loaded.get("im");
		assertEquals("T|D||Go|4.5/5.0|8|16", info.getTitle() + "|" + info.getBodyText() + "|" + info.getSocialContext() + "|" + info.getCallToAction() + "|" + info.getRatingValue() + "/" + info.getRatingScale() + "|" + info.getIconImage().getWidth() + "|" + info.getCoverImage().getWidth());
		info = loaded.get("empty");
		// An empty object gives empty title and call to action, rating 0.0 and no images.
		assertEquals("|0.0|null|null", info.getTitle() + info.getCallToAction() + "|" + info.getRatingValue() + "|" + info.getIconImage() + "|" + info.getCoverImage());
	}

	@Test
	public void inMobiFailuresReportTheirMessage() throws Exception {
		// Text that is not JSON fails with a parse message; each IMErrorCode then gets its own
		// message, in the order of values().
		IMNative.fill("bad", "not json");
		load(im(), "bad");
		for (IMErrorCode code : IMErrorCode.values()) {
			IMNative.fail(code.name(), code);
			load(im(), code.name());
		}
		assertEquals("[failed:bad:Fail to parse the JSON, failed:INVALID_REQUEST:Invalid Request, failed:INTERNAL_ERROR:Internal Error, "
				+ "failed:NETWORK_ERROR:Network Error, failed:NO_FILL:No Fill]", events.toString());
		assertEquals(NativeAdState.AdFailed, state(im(), "NO_FILL"));
	}

	@Test
	public void inMobiImpressionOnMainLayoutAndClickReportedOnceOnResume() throws Exception {
		// The placement's content gives only a landing URL, which a click opens.
		IMNative.fill("im", "{'landingURL':'http://ad.example/land'}");
		load(im(), "im");
		Activity activity = controller.get();
		ViewGroup main = (ViewGroup) activity.findViewById(activity.getResources().getIdentifier("main_layout", "id", activity.getPackageName()));
		int children = main.getChildCount();
		// Logging an impression adds one child view to main_layout and sets the AdLogged state.
		im().logImpressionWithPlacementId("im");
		assertEquals(children + 1, main.getChildCount());
		assertEquals(NativeAdState.AdLogged, state(im(), "im"));

		// With no activity able to view the landing URL, the click starts nothing; after a browser
		// entry is registered, a second click starts ACTION_VIEW with that URL.
		im().logClickWithPlacementIds("im");
		assertNull(shadowOf(activity).getNextStartedActivity());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ad.example/land"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.applicationInfo = new ApplicationInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
		im().logClickWithPlacementIds("im");
		assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals("[impression:im, click:im, click:im]", IMNative.logged().toString());
		// Both clicks are logged with the SDK, but the clicked callback has not fired yet.
		assertFalse(events.contains("clicked:im"));

		// Two resumes still give exactly one clicked callback and the AdClicked state.
		controller.pause().resume();
		controller.pause().resume();
		assertEquals(1, events.stream().filter(e -> e.equals("clicked:im")).count());
		assertEquals(NativeAdState.AdClicked, state(im(), "im"));
	}
}
