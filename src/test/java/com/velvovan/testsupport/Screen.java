package com.velvovan.testsupport;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;

/**
 * A player's taps on the engine's surface view, at screen points (y up, as the engine counts).
 */
public final class Screen {
	/** Taps the middle of the node as it is now on screen. */
	public static void tap(CCNode node) {
		CGPoint p = node.convertToWorldSpace(CGPoint.make(node.getContentSize().width / 2, node.getContentSize().height / 2));
		tapAt(p.x, p.y);
	}

	public static void tapAt(float x, float y) {
		float height = CCDirector.sharedDirector().winSize().height;
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, height - y, 0);
		surface(CCDirector.sharedDirector().getActivity().getWindow().getDecorView()).dispatchTouchEvent(down);
	}

	private static CCGLSurfaceView surface(View view) {
		if (view instanceof CCGLSurfaceView)
			return (CCGLSurfaceView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CCGLSurfaceView found = surface(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
