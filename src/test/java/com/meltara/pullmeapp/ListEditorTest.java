/*
 * Tests the list editor, reached as a user would: the main activity starts the settings, whose
 * "smartlauncher" entry starts the editor. Four items are stored, three on list 0 and Maps on list
 * 1. Each picker is started from an editor button and run as its own activity, and its result is
 * handed back to the editor by hand. Saves are checked by reading the preferences back after the
 * editor has closed.
 */
package com.meltara.pullmeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.ContactsStandIn;

/**
 * The list editor, opened from the settings entry, and its pickers, whose results
 * come back through the editor's onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDialogActivity.class)
public class ListEditorTest {

	ActivityController<ApplicationsList> controller;
	ApplicationsList editor;

	@Before
	public void setUp() {
		Host.reset();
		Host.installApp("org.example.mail", "Mail");
		Host.installApp("org.example.maps", "Maps");
		Host.installApp("org.example.chat", "Chat");
		// Mail carries the colour ff336699, and Ann is a contact with person id 1.
		Host.storeList("Mail|org.example.mail|0|0|0|ff336699", "Settings|com.pullmeapp.settings|0|0", "Ann|com.meltara.pullmeapp.contact|0|0|1",
				"Maps|org.example.maps|1|0");
		Robolectric.buildActivity(MainActivity.class).setup();
		Preferences prefs = Robolectric.buildActivity(Preferences.class, Host.nextActivity()).setup().get();
		// The click goes straight to the preference's click handler, whose started activity is the
		// editor.
		prefs.overrider.onPreferenceClick(prefs.findPreference("smartlauncher"));
		controller = Robolectric.buildActivity(ApplicationsList.class, Host.nextActivity()).setup();
		editor = controller.get();
		Host.idle();
	}

	/** Taps the button; the activity it starts for a result runs, and its result comes back. */
	<T extends Activity> T open(int button, Class<T> picker) {
		editor.findViewById(button).performClick();
		// The button must start the picker for a result; the request is kept so that handBack can
		// answer it.
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		last = started;
		T activity = Robolectric.buildActivity(picker, started.intent).setup().get();
		Host.idle();
		return activity;
	}

	ShadowActivity.IntentForResult last;

	void handBack(Activity picker) {
		Host.idle();
		assertTrue(picker.isFinishing());
		// The picker's own result code and data go back under the original request, as if the host
		// returned them.
		shadowOf(editor).receiveResult(last.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Host.idle();
	}

	/**
	 * Lists the names of the items on one list, in list order, each followed by a comma.
	 */
	static String Names(int position) {
		StringBuilder names = new StringBuilder();
		for (OneApp item : Prefs.appslist) if (item.position == position) names.append(item.name).append(',');
		return names.toString();
	}

	@Test
	public void editorSwitchesListsSetsItsSlidersAndSavesOnOk() {
		// The editor opens on list 0, with the button for the left list disabled since it is
		// already shown.
		assertEquals(0, editor.launcherView.GetItemPosition());
		assertFalse(editor.findViewById(R.id.leftlist).isEnabled());
		editor.findViewById(R.id.rightlist).performClick();
		assertEquals(1, editor.launcherView.GetItemPosition());
		assertEquals(1, Prefs.position);
		assertTrue(editor.findViewById(R.id.leftlist).isEnabled());

		((SeekBar) editor.findViewById(R.id.launcherheight)).setProgress(40);
		((SeekBar) editor.findViewById(R.id.toucharea)).setProgress(6);
		((SeekBar) editor.findViewById(R.id.sidetouchareaheight)).setProgress(20);
		((SeekBar) editor.findViewById(R.id.sidetouchareawidth)).setProgress(8);
		((SeekBar) editor.findViewById(R.id.roundcorners)).setProgress(5);
		((SeekBar) editor.findViewById(R.id.itemtransp)).setProgress(49);
		((SeekBar) editor.findViewById(R.id.bottombordersize)).setProgress(7);
		((SeekBar) editor.findViewById(R.id.sidebordersize)).setProgress(9);
		((CheckBox) editor.findViewById(R.id.nobottom)).setChecked(true);
		((CheckBox) editor.findViewById(R.id.bottom)).setChecked(false);
		// The values expected after the reread are the progress set above plus each slider's
		// offset: 40 to 50, 6 to 10, 20 to 24, 8 to 12 and 49 to 50, while corners and both
		// borders keep theirs.
		editor.findViewById(R.id.okbutton).performClick();
		assertTrue(editor.isFinishing());
		// the host ends the finished activity
		controller.pause().stop().destroy();

		// The list is cleared before the reread so that the checks below see what was stored.
		Prefs.appslist = null;
		Prefs.ReadPrefs(Host.app());
		assertEquals(50, Prefs.slidelauncherheight);
		assertEquals(10, Prefs.toucharea);
		assertEquals(24, Prefs.sidetouchareaheight);
		assertEquals(12, Prefs.sidetouchareawidth);
		assertEquals(5, Prefs.roundcorners);
		assertEquals(50, Prefs.itemtransp);
		assertEquals(7, Prefs.bottombordersize);
		assertEquals(9, Prefs.sidebordersize);
		assertTrue(Prefs.nobottom);
		assertFalse(Prefs.bottom);
	}

	@Test
	public void tapOnAnItemInThePreviewRecoloursIt() {
		LauncherView preview = editor.launcherView;
		Host.frame(preview);
		OneApp mail = Prefs.appslist.get(0);
		// Item coordinates are in screen space, and 5 px in from the corner lands on Mail.
		Host.touch(preview, MotionEvent.ACTION_DOWN, mail.x + 5, mail.y + 5);
		Host.touch(preview, MotionEvent.ACTION_UP, mail.x + 5, mail.y + 5);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		ColorPickerView view = (ColorPickerView) picker.findViewById(R.id.color_picker_view);
		assertEquals(0xff336699, view.getColor());

		// the top of the hue bar is red; the square keeps the saturation and value
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.huerect.centerX(), 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, view.huerect.centerX(), -5, 0));
		int picked = view.getColor();
		// Tapping the new panel hands the colour to the item and closes the dialog.
		picker.findViewById(R.id.new_color_panel).performClick();
		assertEquals(picked, Prefs.appslist.get(0).color);
		assertFalse(picker.isShowing());

		// the editor saves it when it closes
		editor.findViewById(R.id.okbutton).performClick();
		controller.pause().stop().destroy();
		Prefs.appslist = null;
		Prefs.ReadPrefs(Host.app());
		assertEquals(picked, Prefs.appslist.get(0).color);
	}

	@Test
	public void addAppsListsTheMissingOnesToolsFirstAndAppendsTheChosen() throws Exception {
		SelectApplications picker = open(R.id.addapplicationbutton, SelectApplications.class);
		// The picker loads its rows in the background; the loop waits up to 100 × 50 ms for row 0
		// to turn enabled.
		for (int wait = 0; wait < 100 && !picker.lv.getAdapter().isEnabled(0); wait++) {
			Thread.sleep(50);
			Host.idle();
		}
		StringBuilder names = new StringBuilder();
		for (OneApp item : picker.filteredapps) names.append(item.name).append(',');
		// Tools come before apps, and Maps is offered because it is only on list 1, not on the
		// list being edited.
		assertEquals("Flashlight,Airplane mode,Battery saver,Home,NFC,Bluetooth on/off,Bluetooth,Wi-Fi,Chat,Maps,PullMeApp,", names.toString());

		// Row 8 is Chat and row 0 Flashlight; the expected names show that they are appended in
		// the picker's order, not in tap order.
		picker.lv.performItemClick(null, 8, 8);
		picker.lv.performItemClick(null, 0, 0);
		picker.findViewById(R.id.addapplicationbutton).performClick();
		handBack(picker);
		assertEquals("Mail,Settings,Ann,Flashlight,Chat,", Names(0));
	}

	@Test
	public void addContactsListsTheOnesNotAddedFiltersAndAppendsTheChecked() {
		ContactsStandIn.install();
		for (String name : new String[] { "Ann", "Bob", "Bea", "Carl" }) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
			values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
			Host.app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
		}
		ContactPicker picker = open(R.id.addcontactsbutton, ContactPicker.class);
		ListView list = (ListView) picker.findViewById(R.id.contactslist);
		// Ann, with id 1, is already in the list, so three of the four contacts are offered.
		assertEquals(3, list.getAdapter().getCount());

		((EditText) picker.findViewById(R.id.search)).setText("b");
		Host.idle();
		// "b" matches Bob and Bea.
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 of the filtered rows is Bob, the second insert, hence person id 2 below.
		list.getAdapter().getView(1, null, list).findViewById(R.id.itemback).performClick();
		picker.findViewById(R.id.addcontactsbutton).performClick();
		handBack(picker);
		assertEquals("Mail,Settings,Ann,Bob,", Names(0));
		assertEquals(2, Prefs.appslist.get(Prefs.appslist.size() - 1).person);
	}

	@Test
	public void addLinkAppendsALinkItemButNotAnEmptyOne() {
		editor.findViewById(R.id.rightlist).performClick();
		// The link is added while list 1 is shown, so the new item's position is 1.
		InsertLink link = open(R.id.addlinkbutton, InsertLink.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name)).setText("News");
		((EditText) dialog.findViewById(R.id.text)).setText("http://example.org/news");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		handBack(link);
		OneApp item = Prefs.appslist.get(Prefs.appslist.size() - 1);
		assertEquals("News", item.name);
		assertEquals("http://example.org/news", item.packagename);
		assertEquals(2, item.type);
		assertEquals(1, item.position);

		link = open(R.id.addlinkbutton, InsertLink.class);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name)).setText("Empty");
		// The name is set but the address left empty, and no item must be added.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		handBack(link);
		// Only the first link joined list 1, after Maps.
		assertEquals("Maps,News,", Names(1));
	}
}
