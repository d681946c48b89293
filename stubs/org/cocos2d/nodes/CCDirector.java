// Plain stand-in for the cocos2d engine's director: the view the game is shown in, the running
// scene, the screen size and the clock that runs actions (on the main thread, about 60 times a
// second while actions run). Nothing is drawn.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import org.cocos2d.actions.CCAction;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;

public class CCDirector {
	private static CCDirector _sharedDirector = null;

	private CCGLSurfaceView mView = null;
	private CCScene mRunningScene = null;
	private final ArrayList<CCAction> mActions = new ArrayList<CCAction>();
	private Handler mHandler = null;
	private long mLastTick = 0;

	private final Runnable mTick = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			float dt = (now - mLastTick) / 1000f;
			mLastTick = now;
			for (CCAction action : new ArrayList<CCAction>(mActions)) {
				if (!mActions.contains(action))
					continue;
				action.step(dt);
				if (action.isDone())
					mActions.remove(action);
			}
			if (!mActions.isEmpty())
				mHandler.postDelayed(this, 1000 / 60);
		}
	};

	public static synchronized CCDirector sharedDirector() {
		if (_sharedDirector == null)
			_sharedDirector = new CCDirector();
		return _sharedDirector;
	}

	public void attachInView(CCGLSurfaceView view) {
		mView = view;
		mHandler = new Handler(Looper.getMainLooper());
		mActions.clear();
	}

	public Activity getActivity() {
		return (Activity) mView.getContext();
	}

	/** The screen in landscape, in pixels. */
	public CGSize winSize() {
		DisplayMetrics metrics = mView.getContext().getResources().getDisplayMetrics();
		return CGSize.make(Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
	}

	/** Shows the scene in place of the one running, which leaves the stage. */
	public void runWithScene(CCScene scene) {
		if (mRunningScene != null) {
			mRunningScene.onExit();
			mRunningScene.cleanup();
		}
		mRunningScene = scene;
		scene.onEnter();
	}

	public CCScene getRunningScene() {
		return mRunningScene;
	}

	void addAction(CCAction action, CCNode target) {
		action.startWithTarget(target);
		mActions.add(action);
		if (mActions.size() == 1) {
			mLastTick = SystemClock.uptimeMillis();
			mHandler.removeCallbacks(mTick);
			mHandler.postDelayed(mTick, 1000 / 60);
		}
	}

	void removeAllActions(CCNode target) {
		for (CCAction action : new ArrayList<CCAction>(mActions)) {
			if (action.getTarget() == target)
				mActions.remove(action);
		}
	}
}
