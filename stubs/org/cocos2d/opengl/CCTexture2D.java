// Plain stand-in for the cocos2d engine's texture: the image stays a Bitmap, nothing is uploaded.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

public class CCTexture2D {
	private final Bitmap mBitmap;

	public CCTexture2D(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public float getWidth() {
		return mBitmap.getWidth();
	}

	public float getHeight() {
		return mBitmap.getHeight();
	}
}
