/*
 * Tests the stage's pause view inside a started RootActivity, on a 480×320 mdpi screen unless a
 * test overrides the size. pause() clicks the Android pause button, advances the looper clock a
 * second, then finds the view among the running scene's children. Taps go through Screen onto the
 * engine's surface view, so a tap is hit-tested as a player's touch would be. ConfiguredPauseView
 * swaps in other button art to check the layout and the labels.
 */
package com.velvovan.dcgt.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.velvovan.dcgt.R;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.testsupport.Reset;
import com.velvovan.testsupport.Screen;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The pause view over the started app's stage, driven by taps on the engine's surface. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-mdpi")
public class CCStagePauseViewTest {
	private RootActivity activity;
	private StageViewController controller;

	@Before
	public void setUp() throws Exception {
		Reset.all();
		activity = Robolectric.buildActivity(RootActivity.class).setup().get();
		// StageViewController is looked up as the view that holds the pause button.
		controller = (StageViewController) activity.findViewById(R.id.stage_pause_button).getParent();
	}

	private CCStagePauseView pause() {
		activity.findViewById(R.id.stage_pause_button).performClick();
		// Advances the looper clock by a second, so delayed work started by the click has run
		// before the scene is searched. Returns null when no pause view was added.
		idle(Duration.ofSeconds(1));
		for (CCNode node : CCDirector.sharedDirector().getRunningScene().getChildren()) {
			if (node instanceof CCStagePauseView)
				return (CCStagePauseView) node;
		}
		return null;
	}

	/**
	 * The paths are static, not instance, fields: configured() sets them before construction, so
	 * they are already in place if onConfigureImagePaths is called while the superclass
	 * constructor runs.
	 */
	private static String resumePath, quitPath;

	/** A game's pause view with its own button art, or none where a path is null. */
	private static class ConfiguredPauseView extends CCStagePauseView {
		@Override
		protected void onConfigureImagePaths() {
			super.onConfigureImagePaths();
			// Overrides the art only after the default paths are set; a null path means that
			// button is left out.
			mResumeButtonPath = resumePath;
			mQuitButtonPath = quitPath;
		}
	}

	private static CCStagePauseView configured(String resume, String quit) {
		resumePath = resume;
		quitPath = quit;
		return new ConfiguredPauseView();
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void pauseButtonPausesStageAndShowsView() {
		CCStagePauseView view = pause();
		assertTrue(controller.getStage().isPaused());
		assertTrue(view.getVisible());
		assertEquals(1, view.getScale(), 0.001);
		assertSame(controller.getStage(), view.stage);
		assertSame(controller, view.stageViewController);
		assertEquals(activity.getString(R.string.ui_pause_title), view.mPauseMenuLabel.getString());
		assertEquals(activity.getString(R.string.ui_pause_resume), view.mResumeLabel.getString());
		assertEquals(activity.getString(R.string.ui_pause_quit), view.mQuitLabel.getString());
	}

	@Test
	public void resumeTapResumesStageAndHidesView() {
		CCStagePauseView view = pause();
		Screen.tap(view.mResumeButton);
		idle(Duration.ofSeconds(1));
		assertFalse(controller.getStage().isPaused());
		assertNull(view.getParent());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void quitTapEndsStageAndClosesActivity() {
		CCStagePauseView view = pause();
		Screen.tap(view.mQuitButton);
		// The view is gone at once, but the stage ends and the activity finishes only after the
		// looper runs work that is already due.
		assertNull(view.getParent());
		idle(Duration.ZERO);
		assertTrue(controller.getStage().isEnded());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missedTapChangesNothingAndViewBackOnStagePausesIt() {
		CCStagePauseView view = pause();
		// The point (2, 2), near the bottom-left corner in y-up screen points, lies outside both
		// buttons.
		Screen.tapAt(2, 2);
		idle(Duration.ofSeconds(1));
		assertTrue(controller.getStage().isPaused());
		assertSame(CCDirector.sharedDirector().getRunningScene(), view.getParent());

		Screen.tap(view.mResumeButton);
		idle(Duration.ofSeconds(1));
		assertFalse(controller.getStage().isPaused());
		// Putting the view back at z-order 100 pauses the stage again, because
		// willPauseStageOnEnter is set.
		CCDirector.sharedDirector().getRunningScene().addChild(view, 100);
		assertTrue(view.willPauseStageOnEnter);
		assertTrue(controller.getStage().isPaused());
	}

	@Test
	@Config(qualifiers = "w960dp-h640dp-mdpi")
	public void layoutAndTouchesFollowScreenSize() {
		CCStagePauseView view = pause();
		// posFromXIB maps 480×320 layout points, y down, onto the screen, y up, scaled 2× at
		// 960×640. So (0, 0) becomes (0, 640) and (480, 320) becomes (960, 0).
		CGPoint topLeft = view.posFromXIB(0, 0);
		CGPoint bottomRight = view.posFromXIB(480, 320);
		assertEquals(0, topLeft.x, 0.001);
		assertEquals(640, topLeft.y, 0.001);
		assertEquals(960, bottomRight.x, 0.001);
		assertEquals(0, bottomRight.y, 0.001);
		// The background is scaled to fill the whole 960×640 screen.
		assertEquals(960, view.mBGImage.getScaleX() * view.mBGImage.getContentSize().width, 0.01);
		assertEquals(640, view.mBGImage.getScaleY() * view.mBGImage.getContentSize().height, 0.01);
		assertEquals(2, view.mResumeButton.getScale(), 0.001);

		CCNode button = view.mResumeButton;
		// Finds the button's right edge in screen x, then flips y to the y-down coordinates that
		// MotionEvent uses. Touches 2 points inside the edge hit; 2 points outside miss.
		float right = button.getPosition().x + button.getContentSize().width * button.getScaleX() / 2;
		float y = 640 - button.getPosition().y;
		assertTrue(view.mResumeButton.containsTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right - 2, y, 0)));
		assertFalse(view.mResumeButton.containsTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right + 2, y, 0)));
	}

	@Test
	public void subclassArtPlacesQuitByItsOwnHeightAndSkipsLabelsOfMissingButtons() {
		CCStagePauseView tallResume = configured("btn_blue.png", "ui_pauseview_quitbtn.png");
		// With blue resume art, the quit button is expected at layout y equal to the screen
		// centre's y plus 22.
		assertEquals(tallResume.posFromXIB(240, tallResume.screenCenter().y + 22).y, tallResume.mQuitButton.getPosition().y, 0.001);
		CCStagePauseView noResume = configured(null, "ui_pauseview_quitbtn.png");
		// A button with no art gets no label, while the other button keeps its label.
		assertNull(noResume.mResumeLabel);
		assertEquals(activity.getString(R.string.ui_pause_quit), noResume.mQuitLabel.getString());
		assertNull(configured("ui_pauseview_resumebtn.png", null).mQuitLabel);
	}
}
