/*
 * Builds a pause overlay for a stage: a background sprite, resume and quit buttons with text
 * labels, and a title label, all placed around the screen center and layered by z-order. The
 * constructor reads the asset paths and fonts first and then builds the elements in a fixed order.
 * Subclasses can override the configuration or any setup step. A touch on a visible button posts
 * the matching stage call to the view controller and then hides or removes the view.
 */
package com.velvovan.dcgt.stage;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

public class CCStagePauseView extends CCStageView {
    protected DCSprite mBGImage;
    
    protected String mBGImagePath;
    protected String mResumeButtonPath;
    protected String mQuitButtonPath;
    
    protected CCButton mResumeButton;
    protected CCButton mQuitButton;
    
    protected CCLabel_iPhone mResumeLabel;
    protected CCLabel_iPhone mQuitLabel;
    protected CCLabel_iPhone mPauseMenuLabel;
    
    protected TextFormat mResumeLabelFont;
    protected TextFormat mQuitLabelFont;
    protected TextFormat mPauseMenuLabelFont;
    
    protected final float mPaddingUnitWidth = 1.0f;
    protected final float mSubPaddingUnitWidth = 0.4f;
    
    public CCStagePauseView() {
        super();
        
        // Paths and fonts must be set before setupElements, which reads them; a null path or font
        // skips that element, and a button's null path skips its label too.
        onConfigureImagePaths();
        setupElements();
    }
    
    /**
     * Default assets and fonts; an override can leave any of these null to omit that element.
     */
    protected void onConfigureImagePaths() {
        mBGImagePath = "ui_pauseview_bg.png";
        mResumeButtonPath = "ui_pauseview_resumebtn.png";
        mQuitButtonPath = "ui_pauseview_quitbtn.png";
        
        mResumeLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
        mQuitLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
        mPauseMenuLabelFont = TextFormatManager.sharedManager().getTextFormat("TITLE");
    }
    
    protected void setupElements() {

        setupBackgroundSprite();
        setupButtons();
        setupInfoLabels();
        setupPositions();

    }
    
    /**
     * The background is centered at XIB x 240 and the screen-center y, with z-order 1 so the
     * buttons (2, 3) and title (6) draw above it.
     */
    protected void setupBackgroundSprite() {
        if (mBGImagePath != null) {
            mBGImage = new DCSprite(mBGImagePath);
            mBGImage.setAnchorPoint(0.5f, 0.5f);
            this.willScaleToScreenSize(mBGImage, true);
            mBGImage.setPosition(this.posFromXIB(240, this.screenCenter().y));
            this.addChild(mBGImage, 1);
        }
    }
    
    protected void setupButtons() {
        if (mResumeButtonPath != null) {
            mResumeButton = new CCButton(mResumeButtonPath);
            mResumeButton.setAnchorPoint(0.5f, 0.5f);
            this.willScaleToScreenSize(mResumeButton, false);
            // Each button is offset from the center by half its own height in opposite directions;
            // with a content height of 60, resume sits at centerY - 30 and quit at centerY + 30
            // before posFromXIB converts them.
            mResumeButton.setPosition(posFromXIB(240, this.screenCenter().y - (mResumeButton.getContentSize().height / 2.0f)));
            this.addChild(mResumeButton, 2);
        }
        if (mQuitButtonPath != null) {
            mQuitButton = new CCButton(mQuitButtonPath);
            mQuitButton.setAnchorPoint(0.5f, 0.5f);
            this.willScaleToScreenSize(mQuitButton, false);
            mQuitButton.setPosition(posFromXIB(240, this.screenCenter().y + (mQuitButton.getContentSize().height / 2.0f)));
            this.addChild(mQuitButton, 3);
        }
        
        // A label is created only when both its font and its button exist. It is centered in the
        // button's content size, so a 200x60 button puts it at (100, 30), and setLabel receives
        // that position.
        if (mResumeLabelFont != null && mResumeButton != null) {
            mResumeLabel = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(R.string.ui_pause_resume), mResumeLabelFont);
            mResumeLabel.setAnchorPoint(0.5f, 0.5f);
            mResumeLabel.setPosition(mResumeButton.getContentSize().width/2.0f, mResumeButton.getContentSize().height/2.0f);
            mResumeButton.setLabel(mResumeLabel, mResumeLabel.getPosition());
        }
        
        if (mQuitLabelFont != null && mQuitButton != null) {
            mQuitLabel = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(R.string.ui_pause_quit), mQuitLabelFont);
            mQuitLabel.setAnchorPoint(0.5f, 0.5f);
            mQuitLabel.setPosition(mQuitButton.getContentSize().width/2.0f, mQuitButton.getContentSize().height/2.0f);
            mQuitButton.setLabel(mQuitLabel, mQuitLabel.getPosition());
        }
        
    }

    /**
     * The title shares the background's center point, is scaled by the inherited PIXELSCALE, and
     * sits at z-order 6 above both buttons.
     */
    protected void setupInfoLabels() {
        if (mPauseMenuLabelFont != null) {
            mPauseMenuLabel = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(R.string.ui_pause_title), mPauseMenuLabelFont);
            mPauseMenuLabel.setAnchorPoint(0.5f, 0.5f);
            mPauseMenuLabel.setPosition(posFromXIB(240, this.screenCenter().y));
            mPauseMenuLabel.setScale( CCStagePauseView.PIXELSCALE );
            addChild(mPauseMenuLabel, 6);
        }
    }

    @Override
    public void showView() {
        if (this != null) {
            // Stopping running actions first keeps an unfinished animation from running alongside
            // the appear animation.
            this.stopAllActions();
            this.CCScaleAppear();
        }
    }

    @Override
    public void hideView() {
        if (this != null) {
            this.stopAllActions();
            this.CCScaleDisappear();
        }
    }
    
    /**
     * Resume is tested first, so a touch inside both buttons triggers only resume, and a hidden
     * button ignores touches. Every event is still passed to the superclass, whose result is
     * returned.
     */
    public boolean ccTouchesBegan(MotionEvent event) {
        if (mResumeButton != null
                && mResumeButton.containsTouch(event)
                && mResumeButton.getVisible())
        {
            resumeOnClick();
        } else if (mQuitButton != null
                && mQuitButton.containsTouch(event)
                && mQuitButton.getVisible())
        {
            quitOnClick();
        }
        return super.ccTouchesBegan(event);
    }
    
    public void resumeOnClick() {
        if (stageViewController != null) {
            // The stage call is posted to the controller instead of being made here, while
            // hideView runs at once, even when there is no controller.
            stageViewController.post(new Runnable() {
                public void run() {
                    stage.resumeGame();
                }
            });
        }
        this.hideView();
    }
    
    public void quitOnClick() {
        if (stageViewController != null) {
            stageViewController.post(new Runnable() {
                public void run() {
                    stage.quitGame();
                }
            });
        }
        // Quit removes the view, whereas resume only hides it.
        this.removeView();
    }
    
    public void onExit()
    {
        // Logs the flag's previous value, then sets it to true before the superclass exit runs.
        Log.d("engine","ccstsagepauseView on exit    "+willPauseStageOnEnter);
        willPauseStageOnEnter = true;
        super.onExit();
    }
}
