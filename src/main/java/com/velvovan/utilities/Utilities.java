package com.velvovan.utilities;

import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.TextView;

import com.velvovan.iPhoneToAndroid.NSObject;

import java.io.IOException;
import java.net.URL;

public class Utilities {
	/** The content of the URL as an InputStream. */
	public static Object fetch(String address) throws IOException {
		return new URL(address).openStream();
	}

	/** True when an activity on the device can open the URL. */
	public static boolean canLaunchURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return intent.resolveActivity(NSObject.sharedActivity.getPackageManager()) != null;
	}

	public static void launchURL(String url) {
		NSObject.sharedActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Lowers the text size (in pixels) from size, one pixel at a time, until the text fits in
	 * maxWidth or minSize is reached.
	 */
	public static void shrinkTextToFit(float maxWidth, TextView view, float size, float minSize) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		while (size > minSize && view.getPaint().measureText(view.getText().toString()) > maxWidth) {
			size -= 1;
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
