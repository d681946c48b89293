package com.dalmevia.GarfieldDiner;

import static com.velvovan.NativeAds.NativeAdsManagerTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.inmobi.monetization.IMNative;
import com.sun.net.httpserver.HttpServer;
import com.velvovan.NativeAds.FacebookNativeAdsManager;
import com.velvovan.NativeAds.NativeAdsCallbackInterface;
import com.velvovan.NativeAds.NativeAdsInfo;
import com.velvovan.NativeAds.NativeAdsManagerTest;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.testsupport.Reset;
import com.velvovan.testsupport.Screen;

import galnofen.android.Galnofen;
import galnofen.android.appevent.AppEvents;
import galnofen.android.takeover.Takeovers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FruitOfferMenuViewTest {
	private RootActivity activity;
	private FruitOfferMenuView v;

	@Before
	public void setUp() throws Exception {
		Reset.all();
		activity = Robolectric.buildActivity(RootActivity.class).setup().get();
	}

	/** Opens the menu as the game does. */
	private void open() {
		// Each call replaces v with a new menu; earlier menus are not removed from the scene.
		v = new FruitOfferMenuView();
		v.setRootViewController(activity);
		CCDirector.sharedDirector().getRunningScene().addChild(v, 10);
		v.showView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A player's tap on the middle of node, given to the engine's surface view. */
	private void tap(CCNode node) {
		Screen.tap(node);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String events() {
		StringBuilder s = new StringBuilder();
		for (Object[] r : AppEvents.reported())
			s.append(r[0]).append(';');
		return s.toString();
	}

	private static void cargo(String offerMenuAd) throws Exception {
		// The JSON uses single quotes, which org.json accepts; the argument becomes the
		// offerMenu_ad placement object.
		Galnofen.setCargo(new JSONObject("{'placements':{'offerMenu_ad':" + offerMenuAd + "}}"));
	}

	@Test
	public void oneTakeoverGivesOneButtonWhoseTapReportsAndCloseHides() {
		Takeovers.setAvailableCount("other_offers", 1);
		open();
		assertFalse(v.videoOfferButton.getVisible());
		assertTrue(v.otherOfferButton.getVisible());
		// The texture cache returns one texture per image name, so assertSame proves that the
		// one-button background is used.
		assertSame(CCTextureCache.sharedTextureCache().addImage("popup_1btn.png"), v.offerMenuBg.getTexture());
		tap(v.otherOfferButton);
		assertEquals("other_offers;", events());
		assertSame(activity, AppEvents.reported().get(0)[2]);
		tap(v.closeButton);
		assertNull(v.getParent());
	}

	@Test
	public void bothTakeoversGiveTheTwoButtonLayout() {
		Takeovers.setAvailableCount("video_offers", 1);
		Takeovers.setAvailableCount("other_offers", 1);
		open();
		assertTrue(v.videoOfferButton.getVisible() && v.otherOfferButton.getVisible());
		assertSame(CCTextureCache.sharedTextureCache().addImage("popup_2btn.png"), v.offerMenuBg.getTexture());
		tap(v.otherOfferButton);
		tap(v.videoOfferButton);
		assertEquals("other_offers;video_offers;", events());
	}

	@Test
	public void facebookPlacementShowsTheAdPanelAndLogsImpressionAndClick() throws Exception {
		// The PNG server lets the ad images download; the icon is 8 pixels wide, which the icon
		// width assertion relies on.
		HttpServer server = NativeAdsManagerTest.servePngs();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		cargo("{'fan_pid':'fb1','inmobi_nativeAd_pid':'im1'}");
		NativeAd.fill("fb1", "Title", "Body", "", "Install", new NativeAd.Image(url + "/icon.png"), new NativeAd.Image(url + "/cover.png"), null);
		open();
		// Showing the ad reports one placement event and logs one Facebook impression.
		await(() -> events().equals("Placement: offerMenu_ad;"));
		assertFalse(v.hasInMobiNativeAds);
		// The downloaded icon is cached under the placement id "fb1".
		assertSame(CCTextureCache.sharedTextureCache().textureForKey("fb1"), v.mNativeAdsIcon.getTexture());
		assertEquals(8f, v.mNativeAdsIcon.getContentSize().width, 0);
		assertEquals("Title|Install", v.mNativeAdsTitle.getString() + "|" + v.mNativeAdsCallToAction.getString());
		assertEquals("[impression:fb1]", NativeAd.logged().toString());

		tap(v.mNativeAdsButton);
		assertEquals("[impression:fb1, click:fb1]", NativeAd.logged().toString());

		// Removing the view drops the cached icon texture; a later reload through the shared
		// manager must still reach a callback, and no further app event is reported.
		v.removeView();
		assertNull(CCTextureCache.sharedTextureCache().textureForKey("fb1"));
		boolean[] reloaded = { false };
		FacebookNativeAdsManager.sharedManager().addCallback(new NativeAdsCallbackInterface() {
			public void onPlacementLoaded(String placementId, NativeAdsInfo adInfo) { reloaded[0] = true; }
			public void onPlacementLoadFailed(String placementId, String errorMesssage) {}
			public void onPlacementClicked(String placementId) {}
		});
		FacebookNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId("fb1");
		await(() -> reloaded[0]);
		server.stop(0);
		assertEquals("Placement: offerMenu_ad;", events());
	}

	@Test
	public void cargoStartsALoadOnlyForANonEmptyId() throws Exception {
		// An empty fan_pid starts no load, and the present InMobi id is not used in its place;
		// without fan_pid the InMobi ad fills the panel and logs one impression.
		cargo("{'fan_pid':'','inmobi_nativeAd_pid':'im1'}");
		open();
		assertFalse(v.hasFBNativeAds || v.hasInMobiNativeAds);
		cargo("{'inmobi_nativeAd_pid':'im1'}");
		IMNative.fill("im1", "{'title':'InMobi','cta':'Go'}");
		open();
		await(() -> events().equals("Placement: offerMenu_ad;"));
		assertEquals("InMobi|Go", v.mNativeAdsTitle.getString() + "|" + v.mNativeAdsCallToAction.getString());
		assertEquals("[impression:im1]", IMNative.logged().toString());
	}

	@Test
	public void adWithoutTitleAndCallToActionFontsStillShowsThePanel() throws Exception {
		cargo("{'inmobi_nativeAd_pid':'im1'}");
		IMNative.fill("im1", "{'title':'InMobi','cta':'Go'}");
		// Nulls both fonts after the image paths are set up; the placement event arrives after
		// addChild alone, with no title label but with the panel button still attached to the
		// menu.
		v = new FruitOfferMenuView() {
			@Override
			protected void onConfigureImagePaths() {
				super.onConfigureImagePaths();
				mNativeAdsTitleFont = null;
				mNativeAdsCallToActionFont = null;
			}
		};
		CCDirector.sharedDirector().getRunningScene().addChild(v, 10);
		await(() -> events().equals("Placement: offerMenu_ad;"));
		assertNull(v.mNativeAdsTitle);
		assertSame(v, v.mNativeAdsButton.getParent());
	}
}
