/*
 * Drives the settings activity through Robolectric. Each test first sets up MainActivity, then
 * builds Preferences from the intent that Host.nextActivity returns. The click helper finds an
 * entry by key in the root adapter, clicks that list position, and idles the main looper so
 * dialogs and launches are in place before the asserts. StartedForResult drains Robolectric's
 * record of activities started for a result, so each call sees only launches since the previous
 * call.
 */
package com.meltara.pullmeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.FolderDocumentsProvider;

/**
 * The settings screen, opened as MainActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * JUnit gives each test a new directory and deletes it afterwards; the backup test serves it
	 * as a document tree through FolderDocumentsProvider.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The activity under test, built again in setUp for every test.
	 */
	Preferences prefs;

	@Before
	public void setUp() {
		Host.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Preferences is built from the intent MainActivity started, so any extras MainActivity
		// puts on it reach the screen as they would in the app.
		prefs = Robolectric.buildActivity(Preferences.class, Host.nextActivity()).setup().get();
		// Runs work posted during setup before any test body, so launches made at start-up are
		// already recorded when a test checks them.
		Host.idle();
	}

	/** A tap on the entry with this key in the screen's list. */
	void click(String key) {
		// Uses the adapter index as both the list position and the row id. A key that is not on
		// the screen clicks nothing, and if two entries share a key, each is clicked.
		PreferenceScreen screen = prefs.getPreferenceScreen();
		ListView list = prefs.getListView();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
		}
		// Lets the dialog, activity start or preference change caused by the click happen before
		// the caller checks it.
		Host.idle();
	}

	/** The actions of the activities started for a result since the last call. */
	List<String> StartedForResult() {
		List<String> actions = new ArrayList<String>();
		// Each getNextStartedActivityForResult call takes one recorded launch off the queue, so
		// the loop leaves the queue empty for the next call.
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(prefs).getNextStartedActivityForResult()) != null) actions.add(started.intent.getAction());
		return actions;
	}

	@Test
	public void screenShowsItsEntriesAndAsksForThePermissions() {
		assertEquals("Automatic", prefs.findPreference("language").getSummary());
		assertEquals("35 %", prefs.findPreference("slidelauncherheight").getSummary());
		assertEquals("9 px", Prefs.GetKeysText(prefs, "roundcorners", "9"));
		// The overlay permission screen is launched for a result at start-up, without any click,
		// so the queue holds it right after setUp.
		assertTrue(StartedForResult().contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
		// Only checks that some runtime permission was requested, not which one.
		assertTrue(shadowOf(prefs).getLastRequestedPermission().requestedPermissions.length > 0);

		click("smartlauncher");
		assertEquals(ApplicationsList.class.getName(), Host.nextActivity().getComponent().getClassName());
		// This entry's key is itself a market link, and a click is expected to start an intent
		// whose data is that same URI.
		click("market://details?id=com.meltara.pullmeappunlock");
		assertEquals("market://details?id=com.meltara.pullmeappunlock", Host.nextActivity().getDataString());
	}

	@Test
	public void choosingALanguageRebuildsTheScreen() {
		// Keeps the old screen object to prove that the language choice builds a new
		// PreferenceScreen rather than only changing summaries.
		PreferenceScreen before = prefs.getPreferenceScreen();
		click("language");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 1 of the dialog's list is the one this test expects to store "en".
		dialog.getListView().performItemClick(null, 1, 1);
		Host.idle();
		assertEquals("en", Prefs.language);
		assertNotSame(before, prefs.getPreferenceScreen());
		assertEquals("English", prefs.findPreference("language").getSummary());
	}

	@Test
	public void sliderAndColourEntriesStoreTheirInts() {
		click("slidelauncherheight");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is the SeekBar itself, so the cast fails if the layout ever wraps it
		// in another view.
		SeekBar bar = (SeekBar) shadowOf(dialog).getView();
		bar.setProgress(30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Progress 30 shows as 40 % and reads back as 40, so the stored value is the bar's
		// progress plus 10.
		assertEquals("40 %", prefs.findPreference("slidelauncherheight").getSummary());

		click("menucolor");
		Dialog picker = ShadowDialog.getLatestDialog();
		ColorPickerView view = (ColorPickerView) picker.findViewById(R.id.color_picker_view);
		// down in the square, then on past its bottom left corner, which is black
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The move goes 10 px past the view's left and bottom edges; the black result asserted
		// below means the point is held inside the square rather than ignored.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -10, view.getHeight() + 10, 0));
		picker.findViewById(R.id.new_color_panel).performClick();
		Host.idle();

		// Loads the stored values into the static Prefs fields that the assertions read.
		Prefs.ReadPrefs(prefs);
		assertEquals(40, Prefs.slidelauncherheight);
		// The colour is checked in two parts. The RGB part must be 0, from the black corner, and
		// the top byte must be 0xC8 (200), not the 0xFF of an opaque pick: 0xC8000000 >>> 24 gives
		// 200.
		assertEquals(0, Prefs.menucolor & 0x00ffffff);
		assertEquals(0xC8, Prefs.menucolor >>> 24);
	}

	@Test
	public void backupSaveWritesTheSettingsToThePickedFolder() throws Exception {
		// Registers the provider over the temporary folder and returns the tree URI that the
		// picker result hands back below.
		Uri tree = FolderDocumentsProvider.install(folder.getRoot());
		// Writes a value other than the default straight into the default shared preferences, so
		// the backup can be told apart from a fresh one.
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putInt("slidelauncherheight", 55).commit();
		click("backupsave");
		Intent picker = shadowOf(prefs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
		// Answers the picker by hand, with RESULT_OK and the tree URI as data, as a folder picker
		// returns it.
		shadowOf(prefs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
		Host.idle();

		File backup = new File(folder.getRoot(), "pullmeapp.bak");
		try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(backup))) {
			// The backup is one Java-serialised Map of the preferences. The stored int comes back
			// as an Integer and compares equal to the boxed 55.
			Map<?, ?> map = (Map<?, ?>) input.readObject();
			assertEquals(55, map.get("slidelauncherheight"));
		}
		assertEquals("Saved to pullmeapp.bak", ShadowToast.getTextOfLatestToast());

		// a folder that is gone by then: nothing is saved, and nothing says so
		int toasts = ShadowToast.shownToastCount();
		// The backup is deleted first because File.delete removes only an empty directory.
		backup.delete();
		folder.getRoot().delete();
		click("backupsave");
		shadowOf(prefs).receiveResult(shadowOf(prefs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(tree));
		Host.idle();
		// Compares toast counts rather than text, because the latest toast would still read the
		// earlier "Saved" message.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void backupReadIsOnlyInTheFullVersion() {
		Preference read = prefs.findPreference("backupread");
		assertEquals("Only in the full version", read.getSummary());
		assertFalse(read.isEnabled());
		// Drains the launches left from start-up, so the check after the click sees only what the
		// click started.
		StartedForResult();
		click("backupread");
		assertTrue(StartedForResult().isEmpty());
	}
}
