// Plain stand-in for the cocos2d engine's surface view: the screen area the game is shown in.
// Nothing is drawn; a touch going down is given to the running scene's touch-enabled layers,
// topmost first, until one takes it.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

import java.util.ArrayList;

public class CCGLSurfaceView extends SurfaceView {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCNode scene = CCDirector.sharedDirector().getRunningScene();
		if (scene != null && event.getActionMasked() == MotionEvent.ACTION_DOWN)
			dispatchTouch(scene, event);
		return true;
	}

	private boolean dispatchTouch(CCNode node, MotionEvent event) {
		if (!node.getVisible())
			return false;
		ArrayList<CCNode> children = node.getChildren();
		for (int i = children.size() - 1; i >= 0; i--) {
			if (dispatchTouch(children.get(i), event))
				return true;
		}
		return node instanceof CCLayer && ((CCLayer) node).isTouchEnabled() && ((CCLayer) node).ccTouchesBegan(event);
	}
}
