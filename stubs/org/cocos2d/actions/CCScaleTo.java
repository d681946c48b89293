// Plain stand-in for the cocos2d engine's scale action: scales the node to a value over a time.
package org.cocos2d.actions;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCAction {
	private final float mDuration;
	private final float mEndScale;
	private float mStartX;
	private float mStartY;
	private float mElapsed;

	public static CCScaleTo action(float duration, float scale) {
		return new CCScaleTo(duration, scale);
	}

	protected CCScaleTo(float duration, float scale) {
		mDuration = duration;
		mEndScale = scale;
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		mStartX = node.getScaleX();
		mStartY = node.getScaleY();
		mElapsed = 0;
	}

	@Override
	public void step(float dt) {
		mElapsed += dt;
		float t = mDuration <= 0 ? 1 : Math.min(1, mElapsed / mDuration);
		target.setScaleX(mStartX + (mEndScale - mStartX) * t);
		target.setScaleY(mStartY + (mEndScale - mStartY) * t);
	}

	@Override
	public boolean isDone() {
		return mElapsed >= mDuration;
	}
}
