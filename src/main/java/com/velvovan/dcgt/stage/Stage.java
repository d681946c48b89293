package com.velvovan.dcgt.stage;

import android.app.Activity;

/**
 * A stage of the game: it runs until paused or quit; quitting ends it and closes its activity.
 */
public class Stage {
	protected StageViewController mStageViewController;
	protected boolean mPaused = false;
	protected boolean mEnded = false;

	public Stage(StageViewController stageViewController) {
		mStageViewController = stageViewController;
	}

	public void pauseGame() {
		mPaused = true;
	}

	public void resumeGame() {
		mPaused = false;
	}

	public void quitGame() {
		mPaused = false;
		mEnded = true;
		((Activity) mStageViewController.getContext()).finish();
	}

	public boolean isPaused() {
		return mPaused;
	}

	public boolean isEnded() {
		return mEnded;
	}
}
