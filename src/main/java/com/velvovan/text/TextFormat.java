package com.velvovan.text;

import org.cocos2d.types.ccColor3B;

/**
 * A named text style: font family, size in pixels of the 480x320 layout, and colour.
 */
public class TextFormat {
	private final String mFont;
	private final float mSize;
	private final ccColor3B mColor;

	public TextFormat(String font, float size, ccColor3B color) {
		mFont = font;
		mSize = size;
		mColor = color;
	}

	public String getFont() {
		return mFont;
	}

	public float getSize() {
		return mSize;
	}

	public ccColor3B getColor() {
		return mColor;
	}
}
