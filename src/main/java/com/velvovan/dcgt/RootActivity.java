/*
 * Sets up the game's activity. It stores itself as the shared activity and the application
 * context, then inflates the main layout. It adds the engine's GL surface running an empty scene,
 * then lays the stage's Android controls over it. Each resume asks for a fresh network time and
 * posts ApplicationOnResume to observers.
 */
package com.velvovan.dcgt;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.velvovan.dcgt.dailyRewards.NetworkTime;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

/**
 * The launcher: the engine's surface with its running scene, and the stage's controls over it.
 */
public class RootActivity extends Activity {
	public Handler mUIThreadHandler;

	protected CCGLSurfaceView mGLSurfaceView;
	protected StageViewController mStageViewController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NSObject.sharedActivity = this;
		// This must come before inflateView, whose AutoLayout lookup reads this context.
		GameSetting.setContext(this);
		mUIThreadHandler = new Handler();

		setContentView(R.layout.main);
		GalnofenWrapper.setActivityRef(this);

		// The layout's root, looked up by name as the ad managers do.
		ViewGroup mainLayout = (ViewGroup) findViewById(getResources().getIdentifier("main_layout", "id", getPackageName()));
		mGLSurfaceView = new CCGLSurfaceView(this);
		// The surface is added before the stage controller so the controls are drawn above it.
		mainLayout.addView(mGLSurfaceView);
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);
		// A scene must be running before the pause button adds its view to the running scene.
		CCDirector.sharedDirector().runWithScene(CCScene.node());

		mStageViewController = new StageViewController(this);
		mStageViewController.inflateView();
		mainLayout.addView(mStageViewController);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetworkTime.sharedManager().requestTime();
		NSNotificationCenter.defaultCenter().postNotification("ApplicationOnResume", this, null);
	}
}
