/*
 * Loads named text styles from a JSON asset into a map when the shared instance is first made,
 * then looks them up by name. Each colour string is parsed and split into red, green and blue for
 * a ccColor3B.
 */
package com.velvovan.text;

import android.graphics.Color;
import android.util.Log;

import com.velvovan.dcgt.GameSetting;

import org.cocos2d.types.ccColor3B;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The game's text formats, read once from assets/textformats.json:
 * {"NAME": {"font": family, "size": pixels, "color": "#RRGGBB"}, ...}.
 */
public class TextFormatManager {
	private static TextFormatManager _instance = null;

	private final HashMap<String, TextFormat> mFormats = new HashMap<String, TextFormat>();

	public static synchronized TextFormatManager sharedManager() {
		if (_instance == null)
			_instance = new TextFormatManager();
		return _instance;
	}

	protected TextFormatManager() {
		// GameSetting's context must already be set, or this line fails before anything is read.
		try (InputStream in = GameSetting.getContext().getAssets().open("textformats.json")) {
			// With the "\\A" delimiter, Scanner returns the whole stream as one token.
			JSONObject formats = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (Iterator<String> names = formats.keys(); names.hasNext();) {
				String name = names.next();
				JSONObject format = formats.getJSONObject(name);
				// An unparseable colour throws IllegalArgumentException, which is not among the
				// caught types and so leaves the constructor.
				int color = Color.parseColor(format.getString("color"));
				mFormats.put(name, new TextFormat(format.getString("font"), (float) format.getDouble("size"),
						new ccColor3B(Color.red(color), Color.green(color), Color.blue(color))));
			}
		} catch (IOException | JSONException e) {
			// Formats read before the failure stay in the map, and getTextFormat returns null for
			// the rest.
			Log.e("TextFormatManager", "Cannot read textformats.json", e);
		}
	}

	/** The format of that name, or null when there is none. */
	public TextFormat getTextFormat(String name) {
		return mFormats.get(name);
	}
}
