// Plain stand-in for the cocos2d engine's texture cache: images from the app's assets, or given
// Bitmaps, kept by key.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cocos2d.opengl.CCTexture2D;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CCTextureCache {
	private static CCTextureCache _sharedTextureCache = null;

	private final HashMap<String, CCTexture2D> mTextures = new HashMap<String, CCTexture2D>();

	public static synchronized CCTextureCache sharedTextureCache() {
		if (_sharedTextureCache == null)
			_sharedTextureCache = new CCTextureCache();
		return _sharedTextureCache;
	}

	/** The texture of an image in assets; null when there is no such image. */
	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D texture = mTextures.get(path);
		if (texture != null)
			return texture;
		try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null)
				return null;
			texture = new CCTexture2D(bitmap);
		} catch (IOException e) {
			return null;
		}
		mTextures.put(path, texture);
		return texture;
	}

	public synchronized CCTexture2D addImage(Bitmap image, String key) {
		CCTexture2D texture = new CCTexture2D(image);
		mTextures.put(key, texture);
		return texture;
	}

	public synchronized void removeTexture(String key) {
		mTextures.remove(key);
	}

	/** The texture kept under key, or null. */
	public synchronized CCTexture2D textureForKey(String key) {
		return mTextures.get(key);
	}
}
