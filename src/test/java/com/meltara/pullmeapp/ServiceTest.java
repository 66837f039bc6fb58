/*
 * Exercises the overlay service's touch strips and panel. Tests feed MotionEvents through
 * Host.touch and advance the main looper by set times, because gestures depend on how long the
 * finger rests. Each test stores a list, then start() brings the service up and records the screen
 * height that the gesture helpers measure from. Strips are read from the static
 * PullMeAppService.touchViews: index 1 is the bottom strip, and 0 and 2 are the side strips the
 * nobottom setting brings. The open panel is the static Prefs.launcherView, which is null once
 * closed. Items are found by name in Prefs.appslist, whose x, y, width and height give where each
 * one was laid out.
 */
package com.meltara.pullmeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The strips, the panel and what a finger does on them, from the service started as
 * MainActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	PullMeAppService service;
	/**
	 * Display height in pixels, taken once in start(); every strip gesture is placed against it.
	 */
	int height;

	@Before
	public void setUp() {
		Host.reset();
		Host.installApp("org.example.mail", "Mail");
		// Two apps are installed. Lists may still name packages that are not installed, such as
		// org.example.gone, to test the not-found path.
		Host.installApp("org.example.maps", "Maps");
	}

	void start() {
		service = Host.startService();
		height = service.displaysize.y;
	}

	void strip(int action, float x, float y) {
		// Always touches the bottom strip, so these helpers do not work once nobottom has removed
		// it.
		Host.touch(PullMeAppService.touchViews[1], action, x, y);
	}

	/** A swipe up from the bottom strip that goes on past the panel's top, which opens it. */
	void openPanel(float x) {
		// Starts 4 px above the bottom edge, inside the bottom strip, and rests 200 ms before
		// moving.
		strip(MotionEvent.ACTION_DOWN, x, height - 4);
		Host.idleFor(200);
		strip(MotionEvent.ACTION_MOVE, x, height - 100);
		// Jumps to y 150, past the panel's top, then idles a second so the panel opens and lays
		// out its items.
		strip(MotionEvent.ACTION_MOVE, x, 150);
		Host.idleFor(1000);
	}

	/** The finger goes on to the item, rests there and lifts. */
	void releaseOn(String name) {
		OneApp item = Find(name);
		// Aims at the item's centre in float, so an item at x 100 with width 81 gives 140.5.
		float x = item.x + item.width / 2f;
		float y = item.y + item.height / 2f;
		strip(MotionEvent.ACTION_MOVE, x, y);
		// Rests 300 ms on the item, then repeats the move at the same point before lifting.
		Host.idleFor(300);
		strip(MotionEvent.ACTION_MOVE, x, y);
		strip(MotionEvent.ACTION_UP, x, y);
		Host.idleFor(1000);
	}

	static OneApp Find(String name) {
		// Returns the first item with that name, or null when none matches.
		for (OneApp item : Prefs.appslist) if (item.name.equals(name)) return item;
		return null;
	}

	static void Send(String action) {
		Host.app().sendBroadcast(new Intent(action));
		// Broadcasts reach the service's receivers only when the looper runs, hence the one-second
		// idle after each send.
		Host.idleFor(1000);
	}

	static boolean Shown(int strip) {
		// A strip counts as shown only while it is attached to a window; a removed strip may still
		// sit in the array, so a null check alone is not enough.
		return PullMeAppService.touchViews[strip] != null && PullMeAppService.touchViews[strip].isAttachedToWindow();
	}

	@Test
	public void stripsAreAddedRemovedAndRestored() {
		Host.storeList("Mail|org.example.mail|0|0");
		start();
		assertTrue(Shown(1));
		// With default settings, a stored list shows the bottom strip and no side strips.
		assertFalse(Shown(0) || Shown(2));

		Send("PULLMEAPP_HIDEOVERLAY");
		assertFalse(Shown(1));
		// PULLMEAPP brings hidden strips back, as PULLMEAPP_SHOWOVERLAY also does below.
		Send("PULLMEAPP");
		assertTrue(Shown(1));
		Send("PULLMEAPP_HIDEOVERLAY");
		Send("PULLMEAPP_SHOWOVERLAY");
		assertTrue(Shown(1));

		// side strips instead of the bottom one
		PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("nobottom", true).commit();
		// The nobottom setting takes effect only when RESETOVERLAYS rebuilds the strips.
		Send("PULLMEAPP_RESETOVERLAYS");
		assertTrue(Shown(0) && Shown(2));
		assertFalse(Shown(1));
	}

	@Test
	@Config(qualifiers = "w160dp-h400dp-xxxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stripHintIsCutToTheStripsWidth() {
		start();
		// on a narrow screen, the strips as the list editor asks for them: with the hint text
		Host.app().sendBroadcast(new Intent("PULLMEAPP_RESETOVERLAYS").putExtra("NOCOLOR", true).putExtra("SHOWTEXT", true));
		Host.idle();
		SMTouchView strip = PullMeAppService.touchViews[1];
		final List<String> drawn = new ArrayList<String>();
		// The Canvas subclass records each drawText string without drawing it, so the test sees
		// the exact text the strip chose.
		strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		// The first drawn string, measured with the strip's own paint, must be narrower than the
		// strip, which shows the hint was cut to fit.
		assertTrue(strip.paint.measureText(drawn.get(0)) < strip.getWidth());
	}

	@Test
	public void portraitOnlyAndRingingCallRemoveTheStrips() {
		Host.storeList("Mail|org.example.mail|0|0");
		start();
		// A copy of the current configuration with only the orientation changed is passed straight
		// to onConfigurationChanged.
		Configuration landscape = new Configuration(service.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		service.onConfigurationChanged(landscape);
		Host.idle();
		assertFalse(Shown(1));
		Configuration portrait = new Configuration(landscape);
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		service.onConfigurationChanged(portrait);
		Host.idle();
		assertTrue(Shown(1));

		TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// Robolectric passes the ringing state to registered call-state listeners; "123" is only
		// the incoming number.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		Host.idle();
		assertFalse(Shown(1));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		Host.idle();
		assertTrue(Shown(1));
	}

	@Test
	public void swipeUpOpensTheListUnderTheFingerAndScreenOffClosesIt() {
		// The two records differ only in their third field, 0 and 1.
		Host.storeList("Mail|org.example.mail|0|0", "Maps|org.example.maps|1|0");
		start();
		// A swipe 10 px in from the right edge opens list 1. Only Maps is then laid out with a
		// width, and Mail keeps width 0.
		openPanel(service.displaysize.x - 10);
		assertNotNull(Prefs.launcherView);
		assertEquals(1, Prefs.launcherView.GetItemPosition());
		assertTrue(Find("Maps").width > 0);
		assertEquals(0, Find("Mail").width);

		Send(Intent.ACTION_SCREEN_OFF);
		assertNull(Prefs.launcherView);
	}

	@Test
	public void flingUpOpensAndDragDownCloses() {
		Host.storeList("Mail|org.example.mail|0|0");
		start();
		// Three 60 px moves with no idle between them make a fast upward swipe. The lift at height
		// - 180 stays far below openPanel's y 150, yet the panel is expected to open.
		strip(MotionEvent.ACTION_DOWN, 50, height - 4);
		strip(MotionEvent.ACTION_MOVE, 50, height - 60);
		strip(MotionEvent.ACTION_MOVE, 50, height - 120);
		strip(MotionEvent.ACTION_MOVE, 50, height - 180);
		strip(MotionEvent.ACTION_UP, 50, height - 180);
		Host.idleFor(1000);
		LauncherView panel = Prefs.launcherView;
		assertEquals(0, panel.position);

		// drag the open panel by its top edge down to the bottom
		Host.touch(panel, MotionEvent.ACTION_DOWN, 50, panel.toplimit - 2);
		Host.touch(panel, MotionEvent.ACTION_MOVE, 50, panel.toplimit + 60);
		Host.touch(panel, MotionEvent.ACTION_MOVE, 50, height - 1);
		assertNull(Prefs.launcherView);
	}

	@Test
	public void releaseOnItemsStartsThem() {
		// The records cover each case the release path tells apart: an installed app, a missing
		// package, built-in settings and Wi-Fi entries, a link whose fourth field is 2, and a
		// contact whose sixth field, 7, comes back as the person extra.
		Host.storeList("Mail|org.example.mail|0|0", "Gone|org.example.gone|0|0", "Settings|com.pullmeapp.settings|0|0",
				"Wi-Fi|com.pullmeapp.wifi|0|0", "Web|http://example.org/|0|2", "Ann|com.meltara.pullmeapp.contact|0|0|7");
		start();
		// The panel is opened again before each release.
		openPanel(10);
		releaseOn("Mail");
		assertEquals("org.example.mail", Host.nextActivity().getComponent().getPackageName());

		openPanel(10);
		releaseOn("Gone");
		assertEquals("Gone was not found", ShadowToast.getTextOfLatestToast());

		openPanel(10);
		releaseOn("Settings");
		assertEquals(Preferences.class.getName(), Host.nextActivity().getComponent().getClassName());

		openPanel(10);
		releaseOn("Wi-Fi");
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", Host.nextActivity().getAction());

		openPanel(10);
		releaseOn("Web");
		Intent link = Host.nextActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.org/", link.getDataString());

		openPanel(10);
		releaseOn("Ann");
		Intent contact = Host.nextActivity();
		// A contact entry starts a dialog in another package, named by class name.
		assertEquals("com.meltara.smartnotify.SMSorCallDialog", contact.getComponent().getClassName());
		assertEquals(7, contact.getIntExtra("person", 0));
	}

	@Test
	public void freeVersionStartsOnlyTheFirstSixItemsOfAList() {
		String[] list = new String[8];
		// Eight entries, App0 to App7, all pointing at the installed mail app.
		for (int i = 0; i < list.length; i++) list[i] = "App" + i + "|org.example.mail|0|0";
		Host.storeList(list);
		start();
		assertFalse(Prefs.fullversion);
		openPanel(10);
		// App6 sits at index 6, past the free limit of six, so it gets a toast and no start. App5,
		// at index 5, starts.
		releaseOn("App6");
		assertEquals("The free version starts the first six items of a list only", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextActivity());

		openPanel(10);
		releaseOn("App5");
		assertNotNull(Host.nextActivity());
	}

	@Test
	public void longPressEditsTheListAndATapSavesIt() {
		Host.storeList("Mail|org.example.mail|0|0", "Maps|org.example.maps|0|0", "Web|http://example.org/|0|2");
		start();
		// The home-swipe broadcast opens the panel without a strip gesture, so the panel's own
		// touch handling can be driven directly.
		Host.app().sendBroadcast(new Intent("PULLMEAPP_HOMESWIPE"));
		Host.idleFor(1000);
		LauncherView panel = Prefs.launcherView;

		OneApp web = Find("Web");
		OneApp mail = Find("Mail");
		Host.touch(panel, MotionEvent.ACTION_DOWN, web.x + 5, web.y + 5);
		// Resting 1100 ms on one item without moving counts as a long press and turns on edit
		// mode.
		Host.idleFor(1100);
		assertTrue(panel.editmode);
		assertEquals("Edit mode: drag to move, drag above the menu to delete", ShadowToast.getTextOfLatestToast());

		// drag Web on to Mail's place: Web moves to the front
		Host.touch(panel, MotionEvent.ACTION_MOVE, web.x + 20, web.y + 20);
		Host.touch(panel, MotionEvent.ACTION_MOVE, mail.x + 10, mail.y + 10);
		Host.touch(panel, MotionEvent.ACTION_UP, mail.x + 10, mail.y + 10);
		assertEquals("Web", Prefs.appslist.get(0).name);

		// drag Maps above the panel: it is deleted
		OneApp maps = Find("Maps");
		Host.touch(panel, MotionEvent.ACTION_DOWN, maps.x + 5, maps.y + 5);
		Host.touch(panel, MotionEvent.ACTION_MOVE, maps.x + 20, maps.y + 20);
		// 40 px above toplimit lies above the panel, where a drop deletes the item.
		Host.touch(panel, MotionEvent.ACTION_MOVE, maps.x + 20, panel.toplimit - 40);
		Host.touch(panel, MotionEvent.ACTION_UP, maps.x + 20, panel.toplimit - 40);

		// a tap ends edit mode and saves
		OneApp first = Prefs.appslist.get(0);
		Host.touch(panel, MotionEvent.ACTION_DOWN, first.x + 5, first.y + 5);
		Host.touch(panel, MotionEvent.ACTION_UP, first.x + 5, first.y + 5);
		Host.idle();
		assertFalse(panel.editmode);
		assertEquals("Edit mode off", ShadowToast.getTextOfLatestToast());
		// Clearing the list before ReadPrefs makes the assertions read what was saved, not the
		// edited list still in memory. Maps is gone, and Web comes first.
		Prefs.appslist = null;
		Prefs.ReadPrefs(service);
		assertEquals(2, Prefs.appslist.size());
		assertEquals("Web", Prefs.appslist.get(0).name);
		assertEquals("Mail", Prefs.appslist.get(1).name);
	}

	@Test
	public void swipeToTheTopHidesToTheNotificationWhichBringsTheStripsBack() {
		Host.storeList("Mail|org.example.mail|0|0");
		start();
		strip(MotionEvent.ACTION_DOWN, 50, height - 4);
		Host.idleFor(200);
		strip(MotionEvent.ACTION_MOVE, 50, height / 2);
		// The swipe ends 5 px from the top and rests there before lifting. This hides the strips
		// and posts notification 0 instead of opening the panel.
		strip(MotionEvent.ACTION_MOVE, 50, 5);
		Host.idleFor(300);
		strip(MotionEvent.ACTION_MOVE, 50, 5);
		strip(MotionEvent.ACTION_UP, 50, 5);
		Host.idleFor(1000);
		assertFalse(Shown(1));
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getNotification(0);
		assertEquals("Tap to show the touch areas again", shadowOf(note).getContentText());

		// the notification's tap
		Host.app().sendBroadcast(shadowOf(note.contentIntent).getSavedIntent());
		Host.idle();
		assertTrue(Shown(1));
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void flashlightToolTurnsTheTorchOnAndItsNotificationOff() throws Exception {
		Host.storeList("Flashlight|com.pullmeapp.light|0|0");
		// The Flashlight tool needs the camera-flash feature and a camera registered as "0" before
		// the service starts.
		shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CameraManager cameras = (CameraManager) Host.app().getSystemService(Context.CAMERA_SERVICE);
		shadowOf(cameras).addCamera("0", CameraCharacteristicsBuilder());
		start();
		openPanel(10);
		releaseOn("Flashlight");
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Turning the torch on also posts notification 1, which FLASHLIGHTOFF removes below.
		assertNotNull(shadowOf(nm).getNotification(1));

		Send("PULLMEAPP_FLASHLIGHTOFF");
		assertFalse(shadowOf(cameras).getTorchMode("0"));
		assertNull(shadowOf(nm).getNotification(1));
	}

	static CameraCharacteristics CameraCharacteristicsBuilder() {
		// Robolectric builds a CameraCharacteristics with no keys set; the torch test needs none.
		return org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
	}
}
