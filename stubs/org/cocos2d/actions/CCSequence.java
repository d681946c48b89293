// Plain stand-in for the cocos2d engine's sequence: runs actions one after the other.
package org.cocos2d.actions;

import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCAction {
	private final CCAction[] mActions;
	private int mIndex;

	public static CCSequence actions(CCAction... actions) {
		return new CCSequence(actions);
	}

	protected CCSequence(CCAction[] actions) {
		mActions = actions;
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		mIndex = 0;
		mActions[0].startWithTarget(node);
	}

	@Override
	public void step(float dt) {
		while (mIndex < mActions.length) {
			mActions[mIndex].step(dt);
			// The time left over from a finished action is dropped rather than passed to the next
			// one. This differs from cocos2d's sequence, which shares its total elapsed time
			// across the actions.
			dt = 0;
			if (!mActions[mIndex].isDone())
				return;
			if (++mIndex < mActions.length)
				mActions[mIndex].startWithTarget(target);
		}
	}

	@Override
	public boolean isDone() {
		return mIndex >= mActions.length;
	}
}
