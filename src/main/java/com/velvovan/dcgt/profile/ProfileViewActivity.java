package com.velvovan.dcgt.profile;

import android.app.Activity;
import android.os.Bundle;

import com.velvovan.dcgt.GameSetting;

/**
 * Shows the profile picker (ProfileViewController) as a screen of its own.
 */
public class ProfileViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameSetting.setContext(this);

		ProfileViewController controller = new ProfileViewController(this);
		controller.inflateView();
		setContentView(controller);
	}
}
