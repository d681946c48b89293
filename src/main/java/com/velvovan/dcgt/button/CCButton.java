package com.velvovan.dcgt.button;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * An image button of a node view. The view asks it whether a touch falls in it; a disabled button
 * is greyed.
 */
public class CCButton extends DCSprite {
	protected CCLabel_iPhone mLabel = null;
	protected boolean mUserInteractionEnabled = true;
	protected boolean mButtonEnabled = true;

	public CCButton(String path) {
		super(path);
	}

	/** Puts the label on the button at position, in the button's own space. */
	public void setLabel(CCLabel_iPhone label, CGPoint position) {
		if (mLabel != null)
			removeChild(mLabel, true);
		mLabel = label;
		label.setPosition(position);
		addChild(label, 1);
	}

	/** True when the touch, in screen pixels with y down, falls in the button's box. */
	public boolean containsTouch(MotionEvent event) {
		float screenHeight = CCDirector.sharedDirector().winSize().height;
		CGPoint local = convertToNodeSpace(CGPoint.make(event.getX(), screenHeight - event.getY()));
		return CGRect.containsPoint(CGRect.make(0, 0, contentSize_.width, contentSize_.height), local);
	}

	public void setUserInteractionEnabled(boolean enabled) {
		mUserInteractionEnabled = enabled;
	}

	public boolean userInteractionEnabled() {
		return mUserInteractionEnabled;
	}

	public void setButtonEnable(boolean enable) {
		mButtonEnabled = enable;
		setColor(enable ? ccColor3B.ccWHITE : ccColor3B.ccGRAY);
	}
}
