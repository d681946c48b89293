/*
 * Starts the game the way Android's launcher does and checks the first screen. The launcher intent
 * must resolve to exactly one activity, which is built with that intent. The test then prints the
 * view tree and the running cocos2d scene, and checks the shared activity and context, the GL
 * surface in main_layout, the visible pause button and a single resume notification.
 */
package com.velvovan.dcgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.testsupport.Reset;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The start: Android's launcher intent opens the game. Its run prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-mdpi")
public class RootActivityTest {
	/**
	 * Counts ApplicationOnResume notifications received through onResumed.
	 */
	private int resumes;

	@Before
	public void setUp() throws Exception {
		Reset.all();
	}

	@Test
	public void launcherOpensStageWithPauseButton() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Restricting the intent to the application's package keeps the query to this app's own
		// launcher activities.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		NSNotificationCenter.defaultCenter().addObserver(this, "ApplicationOnResume", "onResumed", null);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start and resume, which should post ApplicationOnResume exactly
		// once.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		StringBuilder screen = new StringBuilder("Screen of " + launcher.getName() + ":\n");
		describe(activity.getWindow().getDecorView(), "  ", screen);
		screen.append("  running scene:\n");
		describe(CCDirector.sharedDirector().getRunningScene(), "    ", screen);
		System.out.print(screen);

		assertSame(activity, NSObject.sharedActivity);
		assertSame(activity.getApplicationContext(), GameSetting.getContext());
		assertNotNull(((RootActivity) activity).mUIThreadHandler);
		// The first child of main_layout must be the cocos2d GL surface view.
		View surface = ((ViewGroup) activity.findViewById(activity.getResources().getIdentifier("main_layout", "id", activity.getPackageName()))).getChildAt(0);
		assertTrue(surface instanceof CCGLSurfaceView);
		assertNotNull(CCDirector.sharedDirector().getRunningScene());
		TextView pause = (TextView) activity.findViewById(R.id.stage_pause_button);
		assertEquals(View.VISIBLE, pause.getVisibility());
		assertEquals("Pause", pause.getText().toString());
		assertEquals(1, resumes);
	}

	void onResumed() {
		resumes++;
	}

	private static void describe(View view, String indent, StringBuilder out) {
		out.append(indent).append(view.getClass().getSimpleName());
		// Only ids above 0x7f000000 get their resource entry name printed; any other id is left
		// out.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000)
			out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		if (view instanceof TextView)
			out.append(" \"").append(((TextView) view).getText()).append('"');
		// Views that are not VISIBLE are marked hidden, and group children are printed with two
		// more spaces of indent.
		out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
		}
	}

	private static void describe(CCNode node, String indent, StringBuilder out) {
		// Prints each node's class and position, label text for CCLabel_iPhone nodes and a hidden
		// mark, then recurses into its children.
		out.append(indent).append(node.getClass().getSimpleName()).append(" at ").append(node.getPosition().x).append(',').append(node.getPosition().y);
		if (node instanceof CCLabel_iPhone)
			out.append(" \"").append(((CCLabel_iPhone) node).getString()).append('"');
		out.append(node.getVisible() ? "" : " (hidden)").append('\n');
		for (CCNode child : node.getChildren())
			describe(child, indent + "  ", out);
	}
}
