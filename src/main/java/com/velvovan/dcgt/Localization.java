package com.velvovan.dcgt;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Layout texts are written as string resource names; these turn them into the strings' texts.
 */
public class Localization {
	/** The view with that id under parent (null when there is none); a TextView gets its text localized. */
	public static View findViewByIdANDLocalize(int id, View parent) {
		View view = parent.findViewById(id);
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setText(localizingLabel(textView.getText().toString()));
		}
		return view;
	}

	/** The text of the string resource named label, or label itself when there is no such string. */
	public static String localizingLabel(String label) {
		Context context = GameSetting.getContext();
		int id = context.getResources().getIdentifier(label, "string", context.getPackageName());
		return id == 0 ? label : context.getString(id);
	}
}
