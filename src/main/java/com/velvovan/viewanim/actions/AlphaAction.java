package com.velvovan.viewanim.actions;

/**
 * A fade: the view's alpha goes from one value to another over a duration. AnimViewManager runs it.
 */
public class AlphaAction {
	final long duration;
	final float from;
	final float to;

	private AlphaAction(long duration, float from, float to) {
		this.duration = duration;
		this.from = from;
		this.to = to;
	}

	/** A fade over duration milliseconds. */
	public static AlphaAction action(long duration, float from, float to) {
		return new AlphaAction(duration, from, to);
	}
}
