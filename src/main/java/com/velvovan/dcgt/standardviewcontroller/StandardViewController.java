package com.velvovan.dcgt.standardviewcontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.RelativeLayout;

/**
 * Base of the game's Android screens: a subclass builds its views in inflateView.
 */
public class StandardViewController extends RelativeLayout {
	public StandardViewController(Context context) {
		super(context);
	}

	public StandardViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StandardViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Inflates the screen's layout into this view and binds its views. */
	public void inflateView() {
	}

	public void playClickSound() {
		playSoundEffect(SoundEffectConstants.CLICK);
	}
}
