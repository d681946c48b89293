package com.velvovan.dcgraphicengine;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

/**
 * Sprite whose image is a file in the app's assets.
 */
public class DCSprite extends CCSprite {
	public DCSprite() {
		super();
	}

	public DCSprite(String path) {
		super();
		setTextureWithFilename(path);
	}

	/** Shows the whole image at path, loaded through the texture cache. */
	public void setTextureWithFilename(String path) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(path);
		setTexture(texture);
		setTextureRect(CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
	}
}
