package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import org.cocos2d.actions.CCCallFunc;
import org.cocos2d.actions.CCScaleTo;
import org.cocos2d.actions.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A popup view of the stage, laid out on the 480x320 layout (y down, as in the XIBs) and scaled
 * to the screen. It takes the touches shown on it.
 */
public class CCStageView extends CCLayer {
	/** Scale of the layout's pixels on the screen. */
	public static float PIXELSCALE = 1.0f;

	/** The button that opened this view; disabled while the view is up. */
	public CCButton buttonParent = null;
	public StageViewController stageViewController = null;
	public Stage stage = null;
	/** When set, the stage is paused each time the view enters the scene. */
	public boolean willPauseStageOnEnter = false;

	protected static final float ANIMATION_DURATION = 0.2f;

	/** Nodes scaled with the screen, each with whether it is stretched to fill the screen. */
	protected LinkedHashMap<CCNode, Boolean> mScaledNodes = new LinkedHashMap<CCNode, Boolean>();
	protected boolean mViewScaled = false;

	public CCStageView() {
		super();
		PIXELSCALE = GameUnit.getImageScale().height;
		setIsTouchEnabled(true);
	}

	/** A point of the 480x320 layout, y down, as a screen point, y up. */
	public CGPoint posFromXIB(float x, float y) {
		return CGPoint.make(GameUnit.pixelWidthFromSDScale(x), CCDirector.sharedDirector().winSize().height - GameUnit.pixelHeightFromSDScale(y));
	}

	public CGPoint screenCenter() {
		CGSize screen = CCDirector.sharedDirector().winSize();
		return CGPoint.make(screen.width / 2, screen.height / 2);
	}

	public void willScaleToScreenSize(CCNode node, boolean stretch) {
		mScaledNodes.put(node, stretch);
	}

	/** Scales the remembered nodes: stretched ones fill the screen, the others follow scaleType. */
	public void setViewScale(GameUnit.ScaleType scaleType) {
		CGSize screen = CCDirector.sharedDirector().winSize();
		for (Map.Entry<CCNode, Boolean> entry : mScaledNodes.entrySet()) {
			CCNode node = entry.getKey();
			CGSize size = node.getContentSize();
			if (entry.getValue() && size.width > 0 && size.height > 0) {
				node.setScaleX(screen.width / size.width);
				node.setScaleY(screen.height / size.height);
			} else if (scaleType == GameUnit.ScaleType.SCREEN_HEIGHT_SCALE) {
				node.setScale(GameUnit.getImageScale().height);
			}
		}
		mViewScaled = true;
	}

	/** Scales the view to the screen unless the view has done so itself. */
	public void setupPositions() {
		if (!mViewScaled)
			setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
	}

	/**
	 * On SD screens, shrinks the remembered nodes by pivotY towards the line at pivotY of the
	 * screen's height.
	 */
	public void tuneViewForSmallDevices(float pivotY) {
		if (GameUnit.isUsingHD())
			return;
		float pivot = CCDirector.sharedDirector().winSize().height * pivotY;
		for (CCNode node : mScaledNodes.keySet()) {
			node.setScaleX(node.getScaleX() * pivotY);
			node.setScaleY(node.getScaleY() * pivotY);
			CGPoint position = node.getPosition();
			node.setPosition(position.x, pivot + (position.y - pivot) * pivotY);
		}
	}

	public void CCScaleAppear() {
		setVisible(true);
		setScale(0);
		runAction(CCScaleTo.action(ANIMATION_DURATION, 1));
	}

	/** Shrinks the view away, then removes it. */
	public void CCScaleDisappear() {
		runAction(CCSequence.actions(CCScaleTo.action(ANIMATION_DURATION, 0), CCCallFunc.action(new Runnable() {
			public void run() {
				removeView();
			}
		})));
	}

	public void removeView() {
		removeFromParentAndCleanup(true);
		if (buttonParent != null)
			buttonParent.setButtonEnable(true);
	}

	public void showView() {
		CCScaleAppear();
	}

	public void hideView() {
		CCScaleDisappear();
	}

	/** A removed view no longer answers notifications. */
	@Override
	public void cleanup() {
		super.cleanup();
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		if (willPauseStageOnEnter && stage != null)
			stage.pauseGame();
	}

	/** The view takes every touch shown on it, so nothing under it gets them. */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		return true;
	}
}
