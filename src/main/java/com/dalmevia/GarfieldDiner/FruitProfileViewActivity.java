/*
 * Opens the inherited profile screen and locks it to landscape, letting the sensor choose which
 * landscape side is used.
 */
package com.dalmevia.GarfieldDiner;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.velvovan.dcgt.profile.ProfileViewActivity;

public class FruitProfileViewActivity extends ProfileViewActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Landscape orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
}
