// Plain stand-in for the cocos2d engine's sprite: a node showing (part of) a texture, tinted by a
// colour. Nothing is drawn.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
	protected CCTexture2D texture_ = null;
	protected ccColor3B color_ = ccColor3B.ccWHITE;

	public CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	public void setTexture(CCTexture2D texture) {
		texture_ = texture;
	}

	public CCTexture2D getTexture() {
		return texture_;
	}

	/** The part of the texture shown; its size is the sprite's content size. */
	public void setTextureRect(CGRect rect) {
		setContentSize(CGSize.make(rect.size.width, rect.size.height));
	}

	public void setColor(ccColor3B color) {
		color_ = color;
	}
}
