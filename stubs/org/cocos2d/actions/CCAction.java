// Plain stand-in for the cocos2d engine's actions: something a node does over time, stepped by the
// director's clock.
package org.cocos2d.actions;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected CCNode target;

	public void startWithTarget(CCNode node) {
		target = node;
	}

	public CCNode getTarget() {
		return target;
	}

	/** Moves the action on by dt seconds. */
	public abstract void step(float dt);

	public abstract boolean isDone();
}
