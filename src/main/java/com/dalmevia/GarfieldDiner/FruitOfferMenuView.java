/*
 * Builds a popup menu on a stage view that offers free points through a video offer and a second
 * offer. Each offer's button is shown only when GalnofenWrapper reports a takeover for its event,
 * and an optional native ad can be added. The constructor fixes the order: it reads the takeover
 * flags first, because button visibility and layout depend on them, then sets image paths and
 * fonts, builds, lays out and rescales the elements, and finally looks up an ad placement in the
 * Galnofen cargo. When a placement id is found, the view registers itself with that network's
 * native-ad manager and requests the ad, and onPlacementLoaded later builds and fills the ad
 * panel. Touches on the offer buttons report app events, the close button hides the view, and
 * touches on the ad button log a click under the placement id.
 */
package com.dalmevia.GarfieldDiner;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.NativeAds.FacebookNativeAdsManager;
import com.velvovan.NativeAds.InMobiNativeAdsManager;
import com.velvovan.NativeAds.NativeAdsCallbackInterface;
import com.velvovan.NativeAds.NativeAdsInfo;
import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import galnofen.android.Galnofen;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives native-ad callbacks only after initPlacements registers it with a manager, and cleanup
 * removes it from that same manager.
 */
public class FruitOfferMenuView extends CCStageView implements NativeAdsCallbackInterface{
	
	// Variables
	protected RootActivity rootViewController;
	/**
	 * These event names are passed to hasTakeover to decide each button's visibility, and the same
	 * names are reported again when that button is touched.
	 */
	protected String APP_EVENT_VIDEO_OFFERS = "video_offers";
	protected String APP_EVENT_OTHER_OFFERS = "other_offers";
	
	/**
	 * A single background sprite whose texture is swapped from the one-button popup to the
	 * two-button popup when both offers are available.
	 */
	protected DCSprite offerMenuBg;
	protected String offerMenuIBgPath;
	protected String offerMenuIIBgPath;
	
	protected CCButton videoOfferButton;
	protected CCButton otherOfferButton;
	protected String videoOfferButtonPath;
	protected String otherOfferButtonPath;
	
	protected CCButton closeButton;
	protected String closeButtonPath;
	
	protected DCSprite videoOfferIcon;
	protected DCSprite otherOfferIcon;
	protected String videoOfferIconPath;
	protected String otherOfferIconPath;
	
	protected CCLabel_iPhone videoOfferLabel;
	protected CCLabel_iPhone otherOfferLabel;
	protected TextFormat freeConinFont;
	protected String freeCoins = "Free Coins";
	protected int fontSize = 32;
	
	/**
	 * Set in checkVideos before any element is built; they decide button visibility and whether
	 * the two-offer layout is used.
	 */
	protected boolean hasVideoTakeover = false;
	protected boolean hasOtherTakeover = false;
	
	/**
	 * Stays empty until initPlacements finds a non-empty id; it then filters incoming ad callbacks
	 * and serves as the key for impression and click logging.
	 */
	protected String mPlacementID = "";
	/**
	 * Key path read by initPlacements: the placements object, then the menu entry, then one of the
	 * two network id keys.
	 */
	protected String mPlacements = "placements";
	protected String mPlacementName = "offerMenu_ad";
	protected String mFBNativeAdsID = "fan_pid";
	protected String mInMobiNativeAdsID = "inmobi_nativeAd_pid";
	
	/**
	 * At most one of these becomes true, because initPlacements checks the two id keys with
	 * else-if; the true one marks which manager holds this view as a callback.
	 */
	protected boolean hasFBNativeAds = false;
	protected boolean hasInMobiNativeAds = false;
	
	/**
	 * Native ad panel elements; they stay null until setUpNativeAds runs from onPlacementLoaded.
	 */
	protected DCSprite mNativeAdsBg;
	protected CCButton mNativeAdsButton;
	protected DCSprite mNativeAdsIcon;
	protected DCSprite mIconFrame;
	
	protected CCLabel_iPhone mNativeAdsTitle;
	protected CCLabel_iPhone mNativeAdsCallToAction;
	protected CCLabel_iPhone mNativeAdsADLbl;
	
	protected TextFormat mNativeAdsTitleFont;
	protected TextFormat mNativeAdsCallToActionFont;
	
	protected String mNativeAdsBgPath;
	protected String mNativeAdsBtnPath;
	
	/**
	 * Order matters: setupButtons reads the takeover flags that checkVideos sets, every sprite
	 * needs its path set first, and updateElements uses the elements that setupElements creates.
	 */
	public FruitOfferMenuView() {
		super();
		checkVideos();
		onConfigureImagePaths();
		setupElements();
		updateElements();
		initPlacements();
	}
	
	/**
	 * Unregisters only from the manager that initPlacements registered with.
	 */
	public void cleanup() {
		super.cleanup();
		
		CCTextureCache.sharedTextureCache().removeTexture(mPlacementID);
		if (hasFBNativeAds) {
			FacebookNativeAdsManager.sharedManager().removeCallback(this);
		}
		if (hasInMobiNativeAds) {
			InMobiNativeAdsManager.sharedManager().removeCallback(this);
		}
		
	}
	
	public void setRootViewController( RootActivity rootView ){ this.rootViewController = rootView; }
	
	/**
	 * Called from the constructor; this class does not refresh the flags anywhere else.
	 */
	protected void checkVideos(){
		hasVideoTakeover = GalnofenWrapper.hasTakeover(APP_EVENT_VIDEO_OFFERS);
		hasOtherTakeover = GalnofenWrapper.hasTakeover(APP_EVENT_OTHER_OFFERS);
	}
	
	/**
	 * Each setup step skips an element whose path is null, and the two native-ad fonts decide
	 * later whether the ad labels are created.
	 */
	protected void onConfigureImagePaths(){
		offerMenuIBgPath = "popup_1btn.png";
		offerMenuIIBgPath = "popup_2btn.png";
		
		videoOfferButtonPath = "btn_yellow.png";
		otherOfferButtonPath = "btn_blue.png";
		closeButtonPath = "gd_close_btn.png";


		videoOfferIconPath = "video_reward_btn.png";
		otherOfferIconPath = "download_game_reward_btn.png";
		
		mNativeAdsBgPath = "ads_frame_b.png";
		mNativeAdsBtnPath = "btn_pink.png";
		
		freeConinFont = TextFormatManager.sharedManager().getTextFormat("GD_inappEarnPPLabelFont");
		
		mNativeAdsTitleFont = TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_TITLE");
		mNativeAdsCallToActionFont = TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_CALLTOACTION");
		
	}
	
	
	protected void setupElements(){
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
	}
	
	
	/**
	 * If the path is null, no background is made, and setupButtons then skips every button, since
	 * each one requires the background.
	 */
	protected void setupBackgroundSprite(){
		if(offerMenuIBgPath != null){
			offerMenuBg = new DCSprite(offerMenuIBgPath);
		}
		
		if(offerMenuBg != null){
			offerMenuBg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(offerMenuBg, true);
			offerMenuBg.setPosition(posFromXIB(240, 163));
			offerMenuBg.setScale(1.0f);
			addChild(offerMenuBg, 1);
		}
	}
	
	/**
	 * Both offer buttons start at the same XIB point; updateElements moves them apart only when
	 * both offers are available.
	 */
	protected void setupButtons(){
		if( closeButtonPath != null && offerMenuBg != null ){
			closeButton = new CCButton(closeButtonPath);
			closeButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(closeButton, false);
			closeButton.setPosition(posFromXIB(395, 100));
			addChild(closeButton, 2);
		}
		if(videoOfferButtonPath != null && offerMenuBg != null){
			videoOfferButton = new CCButton(videoOfferButtonPath);
			videoOfferButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(videoOfferButton, false);
			videoOfferButton.setPosition(posFromXIB(243,165));
			videoOfferButton.setScale(1.0f);
			// A button without a takeover is hidden rather than left uncreated, so the layout code
			// in updateElements can still reference it.
			videoOfferButton.setVisible(hasVideoTakeover);
			addChild(videoOfferButton, 2);
		}
		
		
		if(otherOfferButtonPath != null && offerMenuBg != null){
			otherOfferButton = new CCButton(otherOfferButtonPath);
			otherOfferButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(otherOfferButton, false);
			otherOfferButton.setPosition(posFromXIB(243,165));
			otherOfferButton.setScale(1.0f);
			otherOfferButton.setVisible(hasOtherTakeover);
			addChild(otherOfferButton, 2);
		}
		
		if(videoOfferButton != null && videoOfferIconPath != null){
			videoOfferIcon = new DCSprite(videoOfferIconPath);
			videoOfferIcon.setAnchorPoint(0.5f, 0.5f);
			videoOfferIcon.setScale(1.2f);
			// Position is in the button's own coordinates: x is half the width plus 80 SD units
			// converted to pixels, which puts the icon right of centre, and y is the button's
			// middle.
			videoOfferIcon.setPosition(videoOfferButton.getContentSize().width/2 + GameUnit.pixelWidthFromSDScale(80), videoOfferButton.getContentSize().height/2);
			videoOfferButton.addChild(videoOfferIcon);
		}
		if(otherOfferButton != null && otherOfferIconPath != null){
			otherOfferIcon = new DCSprite(otherOfferIconPath);
			otherOfferIcon.setAnchorPoint(0.5f, 0.5f);
			otherOfferIcon.setScale(1.2f);
			// Same placement as the video icon, but offset by 83 SD units instead of 80.
			otherOfferIcon.setPosition(otherOfferButton.getContentSize().width/2 + GameUnit.pixelWidthFromSDScale(83), otherOfferButton.getContentSize().height/2);
			otherOfferButton.addChild(otherOfferIcon);	
		}
		
	}
	
	protected void setupInfoLabels(){
		
		if(videoOfferButton != null){
			videoOfferLabel = CCLabel_iPhone.makeLabel("Free Garfield Points", freeConinFont);
			videoOfferLabel.setFontSize(fontSize);
			videoOfferLabel.setAnchorPoint(0.5f, 0.5f);
			videoOfferLabel.setScale(PIXELSCALE);
			// Label centre x is (button width - icon width)/2, which shifts the text left to make
			// room for the icon; for example, a 400-wide button with a 100-wide icon centres the
			// label at 150.
			videoOfferButton.setLabel(videoOfferLabel, CGPoint.make( ( videoOfferButton.getContentSize().width-videoOfferIcon.getContentSize().width ) /2,  videoOfferButton.getContentSize().height/2) );
		}
		if(otherOfferButton != null){
			otherOfferLabel = CCLabel_iPhone.makeLabel("Free Garfield Points", freeConinFont);
			otherOfferLabel.setFontSize(fontSize);
			otherOfferLabel.setAnchorPoint(0.5f, 0.5f);
			otherOfferLabel.setScale(PIXELSCALE);
			otherOfferButton.setLabel(otherOfferLabel, CGPoint.make( ( otherOfferButton.getContentSize().width-otherOfferIcon.getContentSize().width ) /2,  otherOfferButton.getContentSize().height/2) );
		}
		
	}
	
	/**
	 * The two-offer layout applies only when both takeovers exist: a taller popup texture, the
	 * video button above the other button, and the close button moved to the corner, with separate
	 * XIB coordinates for HD and SD.
	 */
	protected void updateElements(){
		if( hasOtherTakeover && hasVideoTakeover ){
			if(offerMenuIIBgPath != null ){
				offerMenuBg.setPosition(posFromXIB(240, 130));
				offerMenuBg.setTextureWithFilename(offerMenuIIBgPath);
			}
			
			closeButton.setPosition(posFromXIB(336,80));
			
			if(GameUnit.isUsingHD()){
				videoOfferButton.setPosition(posFromXIB(243,102));
				otherOfferButton.setPosition(posFromXIB(243,164));
				closeButton.setPosition(posFromXIB(388,47));
			} else{
				videoOfferButton.setPosition(posFromXIB(243,97));
				otherOfferButton.setPosition(posFromXIB(243,170));
				closeButton.setPosition(posFromXIB(392,35));
			}
			
		}
		// The whole view is scaled by screen height first, so the per-element factors below
		// multiply onto the screen-scaled values.
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		
		

		// Tune view for small devices
        final float pivotY = 0.93f;
        tuneViewForSmallDevices(pivotY);
        
        // Squashes the popup to 0.7 of its height on HD or 0.65 otherwise, and to 0.9 of its
        // width; for example, an SD Y scale of 1.0 becomes 0.65.
        offerMenuBg.setScaleY(offerMenuBg.getScaleY() * (GameUnit.isUsingHD()? 0.7f :0.65f ));
        offerMenuBg.setScaleX(offerMenuBg.getScaleX() * 0.9f);
        
        // Buttons are flattened to 0.85 of their width and 0.6 of their height, and their child
        // icons inherit this.
        videoOfferButton.setScaleX(videoOfferButton.getScaleX() * 0.85f);
        videoOfferButton.setScaleY(videoOfferButton.getScaleY() * 0.6f);
        
        otherOfferButton.setScaleX(otherOfferButton.getScaleX() * 0.85f);
        otherOfferButton.setScaleY(otherOfferButton.getScaleY() * 0.6f);
        
        // Icons are children of the buttons, so setting Y to 1.3 times X offsets part of the 0.6
        // squash; an icon at 1.2 gets Y 1.56, which shows as about 0.94 tall (1.56 x 0.6) against
        // 1.02 wide (1.2 x 0.85).
        videoOfferIcon.setScaleY(videoOfferIcon.getScaleX() * 1.3f);
        otherOfferIcon.setScaleY(otherOfferIcon.getScaleX() * 1.3f);
        
        videoOfferLabel.setScaleY(videoOfferLabel.getScaleX() * 1.3f);
        otherOfferLabel.setScaleY(otherOfferLabel.getScaleX() * 1.3f);
        
        
        
	}
	
	/**
	 * Each check runs on its own, so one touch can trigger several buttons, and a hidden offer
	 * button reports nothing; the event is then passed to the superclass, whose result is
	 * returned.
	 */
	public boolean ccTouchesBegan(MotionEvent event) {
		if (videoOfferButton != null) {
			if (videoOfferButton.containsTouch(event) && videoOfferButton.getVisible())
			{
				GalnofenWrapper.reportAppEvent(APP_EVENT_VIDEO_OFFERS);
			}
		}
		if (otherOfferButton != null) {
			if (otherOfferButton.containsTouch(event) && otherOfferButton.getVisible())
			{
				GalnofenWrapper.reportAppEvent(APP_EVENT_OTHER_OFFERS); 
			}
		}
		
		if (closeButton != null) {
			if (closeButton.containsTouch(event) && closeButton.getVisible())
			{
				hideView();
			}
		}
		
		// The ad button has no visibility check, and the click is logged with whichever manager
		// registered the placement.
		if (mNativeAdsButton != null) {
			if (mNativeAdsButton.containsTouch(event)) {
				if (hasFBNativeAds) {
					FacebookNativeAdsManager.sharedManager().logClickWithPlacementIds(mPlacementID);
				}
				if (hasInMobiNativeAds) {
					InMobiNativeAdsManager.sharedManager().logClickWithPlacementIds(mPlacementID);
				}
			}
		}
		
		return super.ccTouchesBegan(event);
		
	}
	
	/**
	 * Disables the parent's buttons while the popup is up, and replaces any running action with
	 * the scale-in animation.
	 */
	public void showView()
	{
		if (this == null)
			return;
		if(buttonParent != null)
			buttonParent.setButtonEnable(false);
		stopAllActions();
		CCScaleAppear();
	}
	
	/**
	 * Stops any running show animation first, so the scale-out runs on its own.
	 */
	@Override
	public void hideView()
	{
		if (this == null)
			return;
		stopAllActions();
		CCScaleDisappear();
	}
	
	/**
	 * Returns early unless the ad's placement id matches mPlacementID; only after that match is
	 * the panel built, and the impression is logged with the manager for the ad's type.
	 */
	@Override
	public void onPlacementLoaded(String placementId, NativeAdsInfo adInfo)
	{
		if (adInfo == null || mPlacementID == null) return;
		if (!adInfo.getPlacementId().equals(mPlacementID)) return;
		Log.d("FruitOfferMenuView", "onPlacementLoaded: " + placementId);
		setUpNativeAds();
		
		if (adInfo.getType() == NativeAdsInfo.NativeAdType.Facebook) {
			FacebookNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
		} else if (adInfo.getType() == NativeAdsInfo.NativeAdType.InMobi) {
			InMobiNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
		}
		
		Bitmap iconImage = adInfo.getIconImage();
		if (iconImage != null)
		{
			Log.d("FruitCCInAppPurchase", "onPlacementLoaded: icon Image not null");
			// The icon bitmap is cached under the placement id, and the texture rect is reset to
			// the full size of the new image.
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(iconImage, placementId);
			if (texture != null) {
				mNativeAdsIcon.setTexture(texture);
				mNativeAdsIcon.setTextureRect(CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
				// Scales the icon to a target width of 50 SD units (image-scale height times 50 SD
				// in pixels) divided by the icon's width; for example, a 100-px icon with a 50-px
				// target gets 0.5.
				mNativeAdsIcon.setScale(GameUnit.getImageScale().height * GameUnit.pixelHeightFromSDScale(50) / mNativeAdsIcon.getContentSize().width);
			}
		}
		
		if (mNativeAdsTitle != null)
			mNativeAdsTitle.setString(adInfo.getTitle());
		if (mNativeAdsCallToAction != null)
			mNativeAdsCallToAction.setString(adInfo.getCallToAction());
		
		Log.d("FruitOfferMenuView", "adInfo: title:  " + adInfo.getTitle());
		Log.d("FruitOfferMenuView", "adInfo: bodyText:  " + adInfo.getBodyText());
		Log.d("FruitOfferMenuView", "adInfo: socialText:  " + adInfo.getSocialContext());
		Log.d("FruitOfferMenuView", "adInfo: CallToAction:  " + adInfo.getCallToAction());
		GalnofenWrapper.reportAppEvent("Placement: " + mPlacementName);
	}
	
	/**
	 * Only logs the failure; the ad panel is never built, and the menu works without it.
	 */
	@Override
	public void onPlacementLoadFailed(String placementId, String error)
	{
		Log.d("FruitOfferMenuView", "onPlacementLoadFailed: " + placementId);
	}
	
	@Override
	public void onPlacementClicked(String placementId)
	{
		Log.d("FruitOfferMenuView", "onPlacementClicked: " + placementId);
	}
	
	/**
	 * Every lookup level must be non-empty, and a missing key makes getJSONObject throw a
	 * JSONException, which is printed, so no ad is requested. The first network key wins when both
	 * are present, an empty id requests nothing, and the callback is registered before the load
	 * starts.
	 */
	protected void initPlacements() {
		JSONObject cargo = Galnofen.getCargo();
		if (cargo.length() > 0) {
			try {
				JSONObject placements = cargo.getJSONObject(mPlacements);
				if (placements.length() > 0) {
					
					JSONObject menu_ad = placements.getJSONObject(mPlacementName);
					if (menu_ad.length() > 0) {
						if (menu_ad.has(mFBNativeAdsID)) {
							mPlacementID = menu_ad.getString(mFBNativeAdsID);
							if (mPlacementID.length() > 0) {
								hasFBNativeAds = true;
								FacebookNativeAdsManager.sharedManager().addCallback(this);
								FacebookNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId(mPlacementID);
							}
						} else if (menu_ad.has(mInMobiNativeAdsID)) {
							mPlacementID = menu_ad.getString(mInMobiNativeAdsID);
							if (mPlacementID.length() > 0){
								hasInMobiNativeAds = true;
								InMobiNativeAdsManager.sharedManager().addCallback(this);
								InMobiNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId(mPlacementID);
							}
						}
					}
				}
				
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Places the ad frame, button, icon and labels at fixed XIB points above the menu (z 3 to 5),
	 * and tags the frame 10. Y scales use the image scale's width on HD and its height otherwise.
	 */
	protected void setUpNativeAds() {
		
		if (mNativeAdsBgPath != null){
			mNativeAdsBg = new DCSprite(mNativeAdsBgPath);
			mNativeAdsBg.setAnchorPoint(0.5f, 0.5f);
			mNativeAdsBg.setPosition(posFromXIB(240f, 264f));
			mNativeAdsBg.setScaleX(GameUnit.getImageScale().width * 1.2f);
			mNativeAdsBg.setScaleY((GameUnit.isUsingHD() ? GameUnit.getImageScale().width : GameUnit.getImageScale().height) * 1.3f);
			mNativeAdsBg.setTag(10);
			addChild(mNativeAdsBg, 3);
		}
		
		if (mNativeAdsBtnPath != null) {
			mNativeAdsButton = new CCButton(mNativeAdsBtnPath);
			mNativeAdsButton.setAnchorPoint(0.5f, 0.5f);
			mNativeAdsButton.setPosition(posFromXIB(270f, 291f));
			mNativeAdsButton.setScaleX(GameUnit.getImageScale().width * 0.25f);
			mNativeAdsButton.setScaleY((GameUnit.isUsingHD() ? GameUnit.getImageScale().width : GameUnit.getImageScale().height) * 0.22f);
			addChild(mNativeAdsButton, 4);
		}
		
		// The icon starts with no texture; onPlacementLoaded assigns the ad bitmap afterward.
		mNativeAdsIcon = new DCSprite();
		mNativeAdsIcon.setAnchorPoint(0.5f, 0.5f);
		mNativeAdsIcon.setPosition(posFromXIB(165f, 272f));
		addChild(mNativeAdsIcon, 4);
		
		// Title and call-to-action labels are created only if their fonts were found; the AD mark
		// uses the title's font.
		if (mNativeAdsTitleFont != null) {
			mNativeAdsADLbl = new CCLabel_iPhone("AD", mNativeAdsTitleFont);
			mNativeAdsADLbl.setAnchorPoint(0.5f, 0.5f);
			mNativeAdsADLbl.setPosition(posFromXIB(163f, 303));
			mNativeAdsADLbl.setScale(GameUnit.getImageScale().height);
			addChild(mNativeAdsADLbl, 5);
			
			mNativeAdsTitle = new CCLabel_iPhone("", mNativeAdsTitleFont);
			mNativeAdsTitle.setAnchorPoint(0.5f, 0.5f);
			mNativeAdsTitle.setPosition(posFromXIB(270f, 262f));
			mNativeAdsTitle.setScale(GameUnit.getImageScale().height);
			addChild(mNativeAdsTitle, 4);
		}
		
		if (mNativeAdsCallToActionFont != null) {
			mNativeAdsCallToAction = new CCLabel_iPhone("", mNativeAdsCallToActionFont);
			mNativeAdsCallToAction.setAnchorPoint(0.5f, 0.5f);
			// Shares the ad button's point at a higher z, so the call-to-action text draws over
			// the button.
			mNativeAdsCallToAction.setPosition(posFromXIB(270f, 291f));
			mNativeAdsCallToAction.setScale(GameUnit.getImageScale().height);
			addChild(mNativeAdsCallToAction, 5);
		}
	}
	
}
