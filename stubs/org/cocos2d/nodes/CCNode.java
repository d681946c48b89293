// Plain stand-in for the cocos2d engine's scene-graph node: position, anchor, scale, content size,
// visibility, z-ordered children, enter/exit/cleanup and actions. Nothing is drawn.
package org.cocos2d.nodes;

import org.cocos2d.actions.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;

public class CCNode {
	protected CGPoint position_ = CGPoint.make(0, 0);
	protected CGPoint anchorPoint_ = CGPoint.make(0, 0);
	protected CGSize contentSize_ = CGSize.make(0, 0);
	protected float scaleX_ = 1;
	protected float scaleY_ = 1;
	protected boolean visible_ = true;
	/** When false (layers, scenes) the node scales about its anchor but is placed by its corner. */
	protected boolean isRelativeAnchorPoint_ = true;
	protected boolean isRunning_ = false;
	protected int zOrder_ = 0;
	protected int tag_ = -1;
	protected CCNode parent_ = null;
	protected final ArrayList<CCNode> children_ = new ArrayList<CCNode>();

	public void setPosition(CGPoint position) {
		position_ = CGPoint.make(position.x, position.y);
	}

	public void setPosition(float x, float y) {
		position_ = CGPoint.make(x, y);
	}

	public CGPoint getPosition() {
		return CGPoint.make(position_.x, position_.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_ = CGPoint.make(x, y);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize_.width, contentSize_.height);
	}

	public void setContentSize(CGSize size) {
		contentSize_ = CGSize.make(size.width, size.height);
	}

	public void setScale(float scale) {
		scaleX_ = scale;
		scaleY_ = scale;
	}

	public float getScale() {
		return scaleX_;
	}

	public void setScaleX(float scaleX) {
		scaleX_ = scaleX;
	}

	public float getScaleX() {
		return scaleX_;
	}

	public void setScaleY(float scaleY) {
		scaleY_ = scaleY;
	}

	public float getScaleY() {
		return scaleY_;
	}

	public void setVisible(boolean visible) {
		visible_ = visible;
	}

	public boolean getVisible() {
		return visible_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public CCNode getParent() {
		return parent_;
	}

	public ArrayList<CCNode> getChildren() {
		return new ArrayList<CCNode>(children_);
	}

	public void addChild(CCNode child) {
		addChild(child, child.zOrder_);
	}

	/** Children stay sorted by z; among equal z the later one comes last (drawn on top). */
	public void addChild(CCNode child, int z) {
		child.zOrder_ = z;
		child.parent_ = this;
		int i = children_.size();
		while (i > 0 && children_.get(i - 1).zOrder_ > z)
			i--;
		children_.add(i, child);
		if (isRunning_)
			child.onEnter();
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (!children_.remove(child))
			return;
		if (isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent_ = null;
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	public void onEnter() {
		isRunning_ = true;
		for (CCNode child : getChildren())
			child.onEnter();
	}

	/**
	 * Actions keep running after the node exits, unlike cocos2d, which pauses a node's actions on
	 * exit and resumes them on enter.
	 */
	public void onExit() {
		isRunning_ = false;
		for (CCNode child : getChildren())
			child.onExit();
	}

	/** Stops the node's actions and those of its children. */
	public void cleanup() {
		stopAllActions();
		for (CCNode child : getChildren())
			child.cleanup();
	}

	/**
	 * The action starts ticking at once, even when the node is not running, whereas cocos2d adds
	 * it paused until the node enters the stage.
	 */
	public void runAction(CCAction action) {
		CCDirector.sharedDirector().addAction(action, this);
	}

	public void stopAllActions() {
		CCDirector.sharedDirector().removeAllActions(this);
	}

	/** From this node's space to its parent's. */
	protected CGPoint toParent(CGPoint p) {
		float ax = anchorPoint_.x * contentSize_.width;
		float ay = anchorPoint_.y * contentSize_.height;
		float ox = isRelativeAnchorPoint_ ? 0 : ax;
		float oy = isRelativeAnchorPoint_ ? 0 : ay;
		// No rotation or skew enters this mapping, unlike the engine's node transform, so only
		// anchor, position and scale move the point.
		return CGPoint.make(ox + position_.x + (p.x - ax) * scaleX_, oy + position_.y + (p.y - ay) * scaleY_);
	}

	/** From the parent's space to this node's. */
	protected CGPoint fromParent(CGPoint p) {
		float ax = anchorPoint_.x * contentSize_.width;
		float ay = anchorPoint_.y * contentSize_.height;
		float ox = isRelativeAnchorPoint_ ? 0 : ax;
		float oy = isRelativeAnchorPoint_ ? 0 : ay;
		return CGPoint.make((p.x - ox - position_.x) / scaleX_ + ax, (p.y - oy - position_.y) / scaleY_ + ay);
	}

	public CGPoint convertToWorldSpace(CGPoint p) {
		for (CCNode n = this; n != null; n = n.parent_)
			p = n.toParent(p);
		return p;
	}

	public CGPoint convertToNodeSpace(CGPoint world) {
		if (parent_ != null)
			world = parent_.convertToNodeSpace(world);
		return fromParent(world);
	}
}
