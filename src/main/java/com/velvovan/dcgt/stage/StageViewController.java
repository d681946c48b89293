/*
 * Inflates the stage layout into itself, creates the Stage and wires the pause button. A press
 * plays the click sound, pauses the stage and shows one CCStagePauseView. That view is created on
 * the first press and reused afterwards, and it is put into the engine's running scene.
 */
package com.velvovan.dcgt.stage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;

import org.cocos2d.nodes.CCDirector;

/**
 * The stage's Android controls over the engine's surface: the pause button, which pauses the
 * stage and shows the pause view.
 */
public class StageViewController extends StandardViewController {
	protected Stage mStage;
	protected CCStagePauseView mPauseView = null;

	public StageViewController(Context context) {
		super(context);
	}

	@Override
	public void inflateView() {
		LayoutInflater.from(getContext()).inflate(GameSetting.AutoLayout("stageviewcontroller"), this);
		mStage = new Stage(this);
		findViewById(R.id.stage_pause_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pauseOnClick();
			}
		});
	}

	public Stage getStage() {
		return mStage;
	}

	protected void pauseOnClick() {
		playClickSound();
		mStage.pauseGame();
		// The view is made once and then reused, and it keeps pointing at this controller and its
		// stage.
		if (mPauseView == null) {
			mPauseView = new CCStagePauseView();
			mPauseView.stage = mStage;
			mPauseView.stageViewController = this;
		}
		// When hidden, the view removes itself from its parent, so it is added again only while
		// detached, at z-order 100.
		if (mPauseView.getParent() == null)
			CCDirector.sharedDirector().getRunningScene().addChild(mPauseView, 100);
		mPauseView.showView();
	}
}
