// Plain stand-in for the cocos2d engine's scene: the screen-sized root of what the director runs.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode {
	public static CCScene node() {
		return new CCScene();
	}

	protected CCScene() {
		isRelativeAnchorPoint_ = false;
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(CCDirector.sharedDirector().winSize());
	}
}
