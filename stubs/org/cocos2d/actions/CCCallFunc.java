// Plain stand-in for the cocos2d engine's call action: runs code once, at its turn in a sequence.
package org.cocos2d.actions;

public class CCCallFunc extends CCAction {
	private final Runnable mRunnable;
	private boolean mDone = false;

	public static CCCallFunc action(Runnable runnable) {
		return new CCCallFunc(runnable);
	}

	protected CCCallFunc(Runnable runnable) {
		mRunnable = runnable;
	}

	@Override
	public void step(float dt) {
		if (!mDone) {
			mDone = true;
			mRunnable.run();
		}
	}

	@Override
	public boolean isDone() {
		return mDone;
	}
}
