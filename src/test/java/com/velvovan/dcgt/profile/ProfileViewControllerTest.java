/*
 * Drives the profile screen, FruitProfileViewActivity, through Robolectric against the shared
 * DCProfileManager. Each test seeds profiles with store, launches the activity, taps rows and
 * buttons and answers its dialogs, then checks the visible rows, the buttons' enabled state and
 * what the manager holds. setUp clears every singleton with Reset.all and then gives GameSetting
 * the application context again, so nothing carries over between tests. After any tap, the main
 * looper is idled so that posted work runs before the asserts.
 */
package com.velvovan.dcgt.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevia.GarfieldDiner.FruitProfileViewActivity;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.testsupport.Reset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ProfileViewControllerTest {
	/**
	 * Set by launch; every view helper below reads through it, so launch must come first.
	 */
	private Activity activity;
	/**
	 * Counts calls of currentProfileChanged made by the notification center.
	 */
	private int notified;

	@Before
	public void setUp() throws Exception {
		Reset.all();
		GameSetting.setContext(RuntimeEnvironment.getApplication());
	}

	private static DCProfileManager manager() {
		return DCProfileManager.sharedManager();
	}

	private static DCProfile store(String name) {
		// Moves the clock a second before each profile is created, so consecutive profiles get
		// different last-updated dates. The list is ordered by that date, so the row order in the
		// tests depends on this.
		SystemClock.sleep(1000);
		DCProfile p = manager().createProfile();
		p.name = name;
		manager().saveAllProfiles();
		return p;
	}

	private void launch() {
		// setup() runs the activity through create, start and resume; the idle then runs anything
		// it posted while doing so.
		activity = Robolectric.buildActivity(FruitProfileViewActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.ui_profile_listview);
	}

	private View row(int position) {
		// Turns an adapter position into a child index, since the list only holds the visible rows
		// as children.
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	/**
	 * Joins the names of the visible rows, each followed by '|'. For example, two profiles and the
	 * create row give "Bob|Ann|Create New Profile|".
	 */
	private String rows() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list().getChildCount(); i++)
			s.append(((TextView) list().getChildAt(i).findViewById(R.id.ui_profilecell_name)).getText()).append('|');
		return s.toString();
	}

	private void tapRow(int position) {
		list().performItemClick(row(position), position, list().getItemIdAtPosition(position));
		idle();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private boolean enabled(int id) {
		return activity.findViewById(id).isEnabled();
	}

	/** Taps the create row (last) and waits for the rename dialog opened 200 ms later. */
	private AlertDialog createRow() throws InterruptedException {
		// The create row is always the last adapter position, after every profile.
		tapRow(list().getCount() - 1);
		assertFalse(enabled(R.id.ui_profile_select_button));
		// Waits in real time past the 200 ms delay, then idles the main looper so the rename
		// dialog is shown before it is fetched.
		Thread.sleep(300);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(AlertDialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.ui_profile_edit_text)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Must stay public with this exact name: the rename test registers it with
	 * NSNotificationCenter by its name as a string.
	 */
	public void currentProfileChanged() {
		notified++;
	}

	@Test
	public void listShowsProfilesOldestFirstThenCreateRowWithYellowBarOnCurrent() {
		DCProfile ann = store("Ann");
		store("Bob");
		SystemClock.sleep(1000);
		ann.setLastUpdatedDateNow();
		// Makes Ann current, so her row is expected to carry the GradientDrawable background.
		manager().setCurrentProfileIndex(ann.index);
		launch();

		// Bob comes first because Ann's date was updated after his, so the list runs from the
		// oldest last-updated date to the newest.
		assertEquals("Bob|Ann|Create New Profile|", rows());
		assertTrue(row(1).getBackground() instanceof GradientDrawable);
		assertFalse(row(0).getBackground() instanceof GradientDrawable);
		assertEquals("Rename", ((TextView) activity.findViewById(R.id.ui_profile_rename_button)).getText().toString());
		assertTrue(enabled(R.id.ui_profile_rename_button) && enabled(R.id.ui_profile_delete_button) && enabled(R.id.ui_profile_select_button));
	}

	@Test
	public void createRowStoresProfileAndNamesItThroughTheDialog() throws Exception {
		launch();
		// With no profiles stored, there is nothing to rename.
		assertFalse(enabled(R.id.ui_profile_rename_button));
		AlertDialog dialog = createRow();
		// Tapping the create row has already stored a profile before any name is entered.
		assertEquals(1, manager().getAllProfilesSortByLastUpdatedDate().size());
		assertEquals("Enter a new name", shadowOf(dialog).getMessage().toString());

		answer(dialog, "Zoe");
		assertEquals("Zoe|Create New Profile|", rows());
		assertEquals("Zoe", manager().getAllProfilesSortByLastUpdatedDate().get(0).name);
		assertTrue(enabled(R.id.ui_profile_select_button));
	}

	@Test
	public void createWithEmptyNameShowsToastAndDropsTheProfile() throws Exception {
		launch();
		answer(createRow(), "");

		assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
		assertEquals("Create New Profile|", rows());
		// Resetting and relaunching reloads from storage, which shows that the dropped profile was
		// never saved.
		Reset.all();
		launch();
		assertEquals("Create New Profile|", rows());

		// Enter is sent to the dialog instead of the positive button; after a relaunch there must
		// still be no profile.
		createRow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		Reset.all();
		launch();
		assertEquals("Create New Profile|", rows());
	}

	@Test
	public void renameCurrentProfileSavesAndNotifies() {
		DCProfile ann = store("Ann");
		manager().setCurrentProfileIndex(ann.index);
		// The selector string "currentProfileChanged" names the method above.
		NSNotificationCenter.defaultCenter().addObserver(this, "CurrentProfileDidChange", "currentProfileChanged", null);
		launch();

		tap(R.id.ui_profile_rename_button);
		answer(ShadowAlertDialog.getLatestAlertDialog(), "Amy");
		assertEquals("Amy|Create New Profile|", rows());
		assertEquals("Amy", ann.name);
		assertEquals(1, notified);
	}

	@Test
	public void deleteAsksThenCancelKeepsAndEraseRemovesCurrent() {
		DCProfile ann = store("Ann");
		store("Bob");
		manager().setCurrentProfileIndex(ann.index);
		launch();
		// The delete view is only added to the layout when delete is tapped, and cancel removes it
		// again.
		assertNull(activity.findViewById(R.id.ui_profile_deleteview));

		tap(R.id.ui_profile_delete_button);
		assertEquals("Erase the profile Ann?", ((TextView) activity.findViewById(R.id.ui_profile_delete_label)).getText().toString());
		tap(R.id.ui_profile_cancel_button);
		assertNull(activity.findViewById(R.id.ui_profile_deleteview));
		assertEquals("Ann|Bob|Create New Profile|", rows());

		tap(R.id.ui_profile_delete_button);
		tap(R.id.ui_profile_erase_button);
		assertNull(activity.findViewById(R.id.ui_profile_deleteview));
		assertEquals("Bob|Create New Profile|", rows());
		// Erasing the current profile leaves no profile current, which is why select becomes
		// disabled.
		assertEquals(-1, manager().getCurrentProfileIndex());
		assertFalse(enabled(R.id.ui_profile_select_button));
	}

	@Test
	public void selectMakesProfileCurrentAndFinishes() {
		store("Ann");
		DCProfile bob = store("Bob");
		launch();
		assertFalse(enabled(R.id.ui_profile_select_button));

		// Row 1 is Bob, since Ann was stored first and so sorts first.
		tapRow(1);
		tap(R.id.ui_profile_select_button);
		assertEquals(bob.index, manager().getCurrentProfileIndex());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void profilesAndCurrentIndexSurviveRelaunch() throws Exception {
		store("Ann");
		// The dict change counts only once saveAllProfiles runs again.
		store("Bob").dict().put("lastRewardDay", 3);
		manager().saveAllProfiles();
		launch();
		tapRow(0);
		tap(R.id.ui_profile_select_button);

		// Dropping the in-memory manager makes the relaunch read everything back from storage.
		// Ann, chosen at row 0, is then expected after Bob and still current.
		Reset.all();
		launch();
		assertEquals("Bob|Ann|Create New Profile|", rows());
		assertTrue(row(1).getBackground() instanceof GradientDrawable);
		Vector<DCProfile> profiles = manager().getAllProfilesSortByLastUpdatedDate();
		assertEquals(profiles.get(1).index, manager().getCurrentProfileIndex());
		assertEquals(3, profiles.get(0).dict().getInt("lastRewardDay"));
	}
}
