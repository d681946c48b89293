/*
 * Draws the string with Android's Paint and Canvas into a bitmap, turns that bitmap into a
 * texture, and makes the sprite show all of it. The constructor and setString, setFontSize and
 * setColor each store their value and then call updateTexture. The texture is therefore rebuilt
 * from mString, mFormat, mFontSize and color_ after every change.
 */
package com.velvovan.cocos2DiPhoneToAndroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.velvovan.text.TextFormat;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * A text label as on the iPhone: the text is drawn with its format into the sprite's texture, and
 * drawn again when text, size or colour change.
 */
public class CCLabel_iPhone extends CCSprite {
	protected String mString;
	protected TextFormat mFormat;
	protected float mFontSize;

	public static CCLabel_iPhone makeLabel(String text, TextFormat format) {
		return new CCLabel_iPhone(text, format);
	}

	public CCLabel_iPhone(String text, TextFormat format) {
		super();
		mString = text;
		mFormat = format;
		// The size is copied from the format, so setFontSize changes only this label and never the
		// shared format.
		mFontSize = format.getSize();
		// The inherited field is set directly, so the single updateTexture below draws in the
		// format's colour.
		color_ = format.getColor();
		updateTexture();
	}

	public void setString(String text) {
		mString = text;
		updateTexture();
	}

	public String getString() {
		return mString;
	}

	public void setFontSize(float size) {
		mFontSize = size;
		updateTexture();
	}

	@Override
	public void setColor(ccColor3B color) {
		// The super call runs first so that color_ already holds the new colour when the redraw
		// reads it.
		super.setColor(color);
		updateTexture();
	}

	protected void updateTexture() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(mFormat.getFont(), Typeface.NORMAL));
		paint.setTextSize(mFontSize);
		paint.setColor(Color.rgb(color_.r, color_.g, color_.b));
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The width is rounded up and kept at least 1, so an empty string still gives a valid
		// bitmap; a width of 40.2 gives 41.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(mString)));
		// Ascent is negative, so with ascent -18.5 and descent 4.2 the height is ceil(22.7) = 23.
		int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Putting the baseline at -ascent keeps the tallest glyphs touching the top edge.
		new Canvas(bitmap).drawText(mString, 0, -metrics.ascent, paint);
		CCTexture2D texture = new CCTexture2D(bitmap);
		setTexture(texture);
		setTextureRect(CGRect.make(0, 0, width, height));
	}
}
