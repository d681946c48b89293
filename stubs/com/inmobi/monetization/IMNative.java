// Plain stand-in for the InMobi SDK's IMNative (outside code). A load answers, on the main
// thread, with the content JSON that a run or a test gave for the placement (fill), else with the
// error code it gave (fail), else NO_FILL. attachToView puts the ad's tracking view into the
// container (the impression); handleClick reports the click. Both are recorded.
package com.inmobi.monetization;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMNative {
	private static HashMap<String, Object> _answers = null;
	private static ArrayList<String> _logged = null;

	private final String _appId;
	private final IMNativeListener _listener;
	private String _content;

	/** Given by a run or a test: the content JSON that loads of this placement get. */
	public static void fill(String appId, String content) {
		answers().put(appId, content);
	}

	/** Given by a run or a test: loads of this placement fail with this code. */
	public static void fail(String appId, IMErrorCode errorCode) {
		answers().put(appId, errorCode);
	}

	/** What ads reported so far, oldest first: "impression:<placement>" or "click:<placement>". */
	public static List<String> logged() {
		if (_logged == null)
			_logged = new ArrayList<String>();
		return _logged;
	}

	private static HashMap<String, Object> answers() {
		if (_answers == null)
			_answers = new HashMap<String, Object>();
		return _answers;
	}

	public IMNative(String appId, IMNativeListener listener) {
		_appId = appId;
		_listener = listener;
	}

	public void loadAd() {
		final Object answer = answers().get(_appId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (answer instanceof String) {
					_content = (String) answer;
					_listener.onNativeRequestSucceeded(IMNative.this);
				} else {
					_listener.onNativeRequestFailed(answer == null ? IMErrorCode.NO_FILL : (IMErrorCode) answer);
				}
			}
		});
	}

	public String getContent() {
		return _content;
	}

	public void attachToView(ViewGroup view) {
		view.addView(new View(view.getContext()), 0, 0);
		logged().add("impression:" + _appId);
	}

	public void handleClick(HashMap<String, String> params) {
		logged().add("click:" + _appId);
	}
}
