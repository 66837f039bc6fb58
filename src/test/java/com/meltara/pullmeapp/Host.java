package com.meltara.pullmeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part for the tests: it hands recorded starts on, installs other apps, stores a list
 * and touches views. Prefs and the service keep static state, which each test starts without.
 */
class Host {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void reset() {
		Prefs.appslist = null;
		Prefs.launcherView = null;
		Prefs.appishidden = false;
		Prefs.fullversion = false;
		PullMeAppService.touchViews = null;
		PullMeAppService.isFlashlightOn = false;
		// The animation clock of the main thread outlives a test while the clock starts anew: one
		// read brings it to this test's time.
		AnimationUtils.currentAnimationTimeMillis();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		frame();
	}

	/** Lets the time pass with a frame drawn every 16 ms, as the host's renderer does. */
	static void idleFor(int millis) {
		for (int time = 0; time < millis; time += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			frame();
		}
	}

	static Bitmap screen;

	/** Draws the open panel as a frame of the screen. */
	static void frame() {
		frame(Prefs.launcherView);
	}

	static void frame(View view) {
		if (view == null || view.getWidth() == 0) return;
		if (screen == null || screen.getWidth() != view.getWidth() || screen.getHeight() != view.getHeight()) {
			screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		}
		view.draw(new Canvas(screen));
	}

	/** Stores a list as SavePrefs does: each entry is "name|package|position|type|person|colour". */
	static void storeList(String... entries) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		edit.putBoolean("firstrun", false);
		for (int i = 0; i < entries.length; i++) {
			String[] f = entries[i].split("\\|");
			edit.putString("APPNAME" + i, f[0]).putString("PACKAGENAME" + i, f[1]);
			edit.putInt("POSITION" + i, Integer.parseInt(f[2])).putInt("TYPE" + i, Integer.parseInt(f[3]));
			edit.putInt("PERSON" + i, f.length > 4 ? Integer.parseInt(f[4]) : 0);
			edit.putInt("COLOR" + i, f.length > 5 ? (int) Long.parseLong(f[5], 16) : 0);
		}
		edit.putString("APPNAME" + entries.length, "").commit();
	}

	static void installApp(String packagename, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packagename;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packagename;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.enabled = true;
		shadowOf(app().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packagename, packagename + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Starts the service as MainActivity starts it, with the recorded intent. */
	static PullMeAppService startService() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = shadowOf(app()).getNextStartedService();
		PullMeAppService service = Robolectric.buildService(PullMeAppService.class, intent).create().startCommand(0, 1).get();
		idle();
		shadowOf(app()).clearNextStartedActivities();
		return service;
	}

	static long downtime;

	/**
	 * One touch event, 50 ms after the one before, as a finger moves at a user's pace; x and y are
	 * screen coordinates, handed to the view in its own.
	 */
	static void touch(View view, int action, float x, float y) {
		idleFor(50);
		if (action == MotionEvent.ACTION_DOWN) downtime = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(downtime, SystemClock.uptimeMillis(), action, x, y, 0);
		if (view instanceof SMTouchView) event.offsetLocation(0, -(view.getResources().getDisplayMetrics().heightPixels - view.getHeight()));
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
		if (view != Prefs.launcherView) frame(view);
	}

	static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}
}
