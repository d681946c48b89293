/*
 * Fades views through one lazily created shared manager: the view's alpha jumps to the action's
 * start value, then animates to its end value.
 */
package com.velvovan.viewanim.actions;

import android.view.View;

/**
 * Runs actions on views.
 */
public class AnimViewManager {
	private static AnimViewManager _instance;

	public static AnimViewManager sharedManager() {
		if (_instance == null)
			_instance = new AnimViewManager();
		return _instance;
	}

	public void addAnimView(View view, AlphaAction action) {
		view.setAlpha(action.from);
		view.animate().alpha(action.to).setDuration(action.duration);
	}
}
