/*
 * Builds and runs a daily bonus popup that offers a reward for watching a video. The constructor
 * first decides whether a video reward is available, then sets the image paths and font, builds
 * the sprites, buttons and labels, scales them, and subscribes to a takeover-dismiss notification.
 * Touching the enabled video button reports the daily video event to GalnofenWrapper. When a
 * dismiss notification names that event and rewards can still be collected, the view advances the
 * stored reward day and time, saves the profiles and hides. The call order matters because scaling
 * reads the availability flag and every element built during setup.
 */
package com.dalmevia.GarfieldDiner;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.NetworkTime;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class FruitDailyBonusMenuView extends CCStageView
{
	protected RootActivity rootViewController;
	
	/**
	 * One event name serves three steps: the takeover check in checkVideos, the report on touch,
	 * and the match in handleDidCloseVideoOffer.
	 */
	protected String APP_EVENT_DAILY_VIDEO = "daily_video_offers";
	protected String DAILY_BONUS_TITLE = "Daily Bonus";
	protected String WATCH_TO_COLLECT = "Watch To Collect";
	protected String BONUS_COIN = "X20";
	protected int fontSize = 16;
	/**
	 * Set once in the constructor by checkVideos; setPosition reads it to open the curtains and
	 * enable the video button.
	 */
	protected boolean hasVideoBonus = false;
	
	protected TextFormat titleFont;
	
	protected DCSprite dailyBonusMenuBg;
	
	protected DCSprite stageBg;
	
	protected DCSprite bonusIconBg;
	
	protected DCSprite btnIconBg;
	
	protected DCSprite curtainLeftBg;
	
	protected DCSprite curtainRightBg;
	
	protected DCSprite roofBg;
	
	protected CCButton closeButton;
	
	protected CCButton videoOfferButton;
	
	protected CCLabel_iPhone dailyBonusTitle;
	
	protected CCLabel_iPhone watchToCollectLable;
	
	protected CCLabel_iPhone coinLable;
	
	/**
	 * The image paths are set by onConfigureImagePaths, and a null path makes the setup methods
	 * skip that element.
	 */
	protected String dailyBonusMenuBgPath;
	
	protected String stageBgPath;
	
	protected String bonusIconBgPath;
	
	protected String btnIconBgPath;
	
	protected String curtainBgPath;
	
	protected String roofBgPath;
	
	protected String closeButtonPath;
	
	protected String videoOfferButtonPath;
	
	public FruitDailyBonusMenuView()
	{
		super();
		
		// Must run before setupElements, because setPosition reads hasVideoBonus.
		checkVideos();
		
		onConfigureImagePaths();
		
		setupElements();
		
		// Registers for the takeover-dismiss notification so that handleDidCloseVideoOffer, named
		// as a string, is called with no sender filter.
		NSNotificationCenter.defaultCenter().addObserver(this, "GalnofenReceiverTakeoverDismiss", "handleDidCloseVideoOffer", null);
	}
	
	public void setRootViewController(RootActivity rootView)
	{
		rootViewController = rootView;
	}
	
	protected void checkVideos()
	{
		// True only when a takeover exists for the daily video event and the rewards manager also
		// allows collection now.
		hasVideoBonus = GalnofenWrapper.hasTakeover(APP_EVENT_DAILY_VIDEO) && DailyRewardsManager.sharedManager().canCollectDailyRewards();
	}
	
	protected void onConfigureImagePaths()
	{
		dailyBonusMenuBgPath = "dailyRewards_bg.png";
		stageBgPath = "ads_stageframe_b.png";
		curtainBgPath = "ads_stageframe_a.png";
		roofBgPath = "ads_stageframe_c.png";
		bonusIconBgPath = "gd_get_gar1.png";
		btnIconBgPath = "video_reward_btn.png";
		closeButtonPath = "gd_close_btn.png";
		videoOfferButtonPath = "btn_pink.png";
		
		titleFont = TextFormatManager.sharedManager().getTextFormat("GD_dailyRewardsTitleLabelFont");
	}
	
	protected void setupElements()
	{
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
		
		// Runs after all three builders, because it rescales sprites, buttons and labels that must
		// already exist.
		setPosition();
		
		setupPositions();
	}
	
	protected void setupBackgroundSprite()
	{
		if(dailyBonusMenuBgPath != null)
		{
			dailyBonusMenuBg = new DCSprite(dailyBonusMenuBgPath);
			dailyBonusMenuBg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(dailyBonusMenuBg, false);
			dailyBonusMenuBg.setPosition(screenCenter());
			addChild(dailyBonusMenuBg,0);
		}
		
		if(stageBgPath != null)
		{
			stageBg = new DCSprite(stageBgPath);
			stageBg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(stageBg, false);
			stageBg.setPosition(posFromXIB(242,168));
			// These unit scales are placeholders that setPosition replaces with scales relative to
			// the background.
			stageBg.setScale(1);
			addChild(stageBg,1);
		}
		
		if(bonusIconBgPath != null)
		{
			bonusIconBg = new DCSprite(bonusIconBgPath);
			bonusIconBg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(bonusIconBg, false);
			bonusIconBg.setPosition(posFromXIB(240,160));
			bonusIconBg.setScale(1);
			addChild(bonusIconBg,2);
		}
		if(btnIconBgPath != null)
		{
			btnIconBg = new DCSprite(btnIconBgPath);
			btnIconBg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(btnIconBg, false);
			btnIconBg.setPosition(posFromXIB(153,229));
			btnIconBg.setScale(1);
			addChild(btnIconBg,3);
		}

		if(curtainBgPath != null)
		{
			// Both curtains use one image anchored at their left edge; setPosition later flips the
			// right curtain with a negative x scale.
			curtainRightBg = new DCSprite(curtainBgPath);
			curtainRightBg.setAnchorPoint(0f, 0.5f);
			willScaleToScreenSize(curtainRightBg, false);
			curtainRightBg.setScale(1);
			curtainRightBg.setPosition(posFromXIB(415,187));
			addChild(curtainRightBg,4);
			
			curtainLeftBg = new DCSprite(curtainBgPath);
			curtainLeftBg.setAnchorPoint(0f, 0.5f);
			willScaleToScreenSize(curtainLeftBg, false);
			curtainLeftBg.setScale(1);
			curtainLeftBg.setPosition(posFromXIB(65,187));
			addChild(curtainLeftBg,4);
		}
		if(roofBgPath != null)
		{
			roofBg = new DCSprite(roofBgPath);
			roofBg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(roofBg, false);
			// HD screens place the roof lower, at 100 instead of 88, and give it a larger scale
			// factor in setPosition.
			if(GameUnit.isUsingHD())
				roofBg.setPosition(posFromXIB(240, 100));
			else
				roofBg.setPosition(posFromXIB(240, 88));
			roofBg.setScale(1);
			addChild(roofBg,5);
		}

	}
	
	protected void setupButtons()
	{
		if(closeButtonPath != null)
		{
			closeButton = new CCButton(closeButtonPath);
			closeButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(closeButton, false);
			if(GameUnit.isUsingHD())
				closeButton.setPosition(posFromXIB(440,45));
			else
				closeButton.setPosition(posFromXIB(455,23));
			closeButton.setScale(1);
			addChild(closeButton,1);
		}
		
		if(videoOfferButtonPath != null)
		{
			videoOfferButton = new CCButton(videoOfferButtonPath);
			videoOfferButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(videoOfferButton, false);
			videoOfferButton.setPosition(posFromXIB(252,233));
			videoOfferButton.setScale(1);
			addChild(videoOfferButton,2);
			
			// The button starts disabled and becomes touchable only when setPosition finds
			// hasVideoBonus true.
			videoOfferButton.setUserInteractionEnabled(false);
			videoOfferButton.setButtonEnable(false);
		}
		
	}
	
	protected void setupInfoLabels()
	{
		if (titleFont != null && videoOfferButton != null) 
		{
			
			watchToCollectLable = new CCLabel_iPhone(WATCH_TO_COLLECT, titleFont);
			watchToCollectLable.setAnchorPoint(0.5f,0.5f);
			watchToCollectLable.setScale(1);
			// The label is centred on the button, at half its content width and height.
			videoOfferButton.setLabel(watchToCollectLable,CGPoint.make(videoOfferButton.getContentSize().width/2, videoOfferButton.getContentSize().height/2));
		}
		// The title and coin labels are built even when titleFont is null, unlike the button
		// label.
		dailyBonusTitle = new CCLabel_iPhone(DAILY_BONUS_TITLE, titleFont);
		dailyBonusTitle.setAnchorPoint(0.5f,0.5f);
		if(GameUnit.isUsingHD())
			dailyBonusTitle.setPosition(posFromXIB(240,45));
		else
			dailyBonusTitle.setPosition(posFromXIB(240,22));
		dailyBonusTitle.setScale(1);
		addChild(dailyBonusTitle,2);
		
		coinLable = new CCLabel_iPhone(BONUS_COIN,titleFont);
		coinLable.setAnchorPoint(0.5f,0.5f); 
		coinLable.setColor(ccColor3B.ccWHITE);
		coinLable.setScale(1);
		coinLable.setPosition(posFromXIB(240,192));
		addChild(coinLable,2);
				
	}

	protected void setPosition()
	{
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		
		tuneViewForSmallDevices(0.93f);
		
		// Each decoration scale is the background scale times a fixed factor; for a background
		// scale of 0.8, the stage and icon get 0.88 and the button icon gets 0.8.
		stageBg.setScale(dailyBonusMenuBg.getScale()*1.1f);
		
		bonusIconBg.setScale(dailyBonusMenuBg.getScale()*1.1f);
		
		btnIconBg.setScale(dailyBonusMenuBg.getScale()*1.0f);
		// With a background scale of 0.8, the roof gets 0.936 on HD and 0.88 otherwise.
		if(GameUnit.isUsingHD())
			roofBg.setScale(dailyBonusMenuBg.getScale()*1.17f);
		else
			roofBg.setScale(dailyBonusMenuBg.getScale()*1.1f);
		// The closed curtains are 1.2 times the background width and 1.3 times its height.
		curtainLeftBg.setScaleX(dailyBonusMenuBg.getScaleX()*1.2f);
		curtainLeftBg.setScaleY(dailyBonusMenuBg.getScaleY()*1.3f);
		
		// negative x scale mirrors the right curtain
		curtainRightBg.setScaleX(dailyBonusMenuBg.getScaleX()*-1.2f);
		curtainRightBg.setScaleY(dailyBonusMenuBg.getScaleY()*1.3f);
		
		videoOfferButton.setScale(dailyBonusMenuBg.getScale()*0.4f);
		
		// A fixed scale, not tied to the background, applied to a label that already sits inside a
		// button scaled at 0.4.
		watchToCollectLable.setScale(2.3f);
		
		// open the curtains and enable the video button when a video reward is available
		if (hasVideoBonus)
		{
			// Opening shrinks the curtain width from 1.2 to 0.3 of the background x scale; for an
			// x scale of 1, the left curtain goes from 1.2 to 0.3 and the right from -1.2 to -0.3.
			curtainLeftBg.setScaleX(dailyBonusMenuBg.getScaleX()*0.3f);
			
			curtainRightBg.setScaleX(dailyBonusMenuBg.getScaleX()*-0.3f);
			
			videoOfferButton.setUserInteractionEnabled(true);
			videoOfferButton.setButtonEnable(true);
		}
	}
	
	public boolean ccTouchesBegan(MotionEvent event)
	{
		if(videoOfferButton != null && videoOfferButton.containsTouch(event))//check user touch
		{
			// A touch on the disabled button is ignored, and the reward is granted only later
			// through the dismiss notification.
			if (videoOfferButton.userInteractionEnabled()) 
			{
				GalnofenWrapper.reportAppEvent(APP_EVENT_DAILY_VIDEO);
			}
		}
		
		// The close check runs on its own, and super still gets every touch, so the event is never
		// consumed here.
		if(closeButton != null && closeButton.containsTouch(event) && closeButton.getVisible())
		{
			hideView();
		}
			
		return super.ccTouchesBegan(event);
	}
	
	public void showView() {
		if (this != null) 
		{
			// Disables the parent button, when one is set, while the popup is showing.
			if (buttonParent != null)
				buttonParent.setButtonEnable(false);
			// Stops any running appear or disappear animation so the new one starts cleanly.
			stopAllActions();
			CCScaleAppear();
		}
	}
	
	public void hideView() {
		if (this != null) 
		{
			stopAllActions();
			CCScaleDisappear();
		}
	}
	
	public void handleDidCloseVideoOffer(NSNotification notification) 
	{
		NSMutableDictionary dict = notification.userinfo();
			
		if (dict != null) 
		{
			// The event name is read from the notification's user info under the key "event".
			String event = (String) dict.objectForKey("event");
			if (event != null && !event.isEmpty()) 
			{
				if(APP_EVENT_DAILY_VIDEO.equals(event))
				{
					// Checked again here, so a dismiss that arrives after the reward was already
					// collected does nothing.
					if(DailyRewardsManager.sharedManager().canCollectDailyRewards())
					{
						// send reward to user
						collectDailyBonus();
						// The view hides only after a reward; otherwise it stays open.
						hideView();
					}
					
				}
			}
		}
	}
	
	public void collectDailyBonus()
	{
		// The elapsed time since the last reward; for example, with an interval of 86400, a last
		// reward at 1000 and a current time of 90000, the elapsed time is 89000 and passes the
		// check.
		long duration = DailyRewardsManager.sharedManager().getCurrentTime() - DailyRewardsManager.sharedManager().getLastRewardTime();
		
		// A reward also needs an internet connection and a cached network date; if either is
		// missing, nothing is recorded.
		if ((duration >= DailyRewardsManager.sharedManager().getDailyRewardsInterval()) && DailyRewardsManager.sharedManager().getHaveInternetConnection() && (NetworkTime.sharedManager().cachedDate() != null)) 
		{
			// The reward day goes up by one, so a last day of 3 becomes 4.
			int currentDay = DailyRewardsManager.sharedManager().getLastRewardDay() + 1;

			DailyRewardsManager.sharedManager().setLastRewardDay(currentDay);
			
			// Storing the current time means the next collection needs another full interval.
			DailyRewardsManager.sharedManager().setLastRewardTime(DailyRewardsManager.sharedManager().getCurrentTime());

			// save current profile
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
	
}
