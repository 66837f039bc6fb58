/*
 * Runs the start as one scenario and prints what it finds. The service start that MainActivity
 * recorded is built into a PullMeAppService, and the activity it recorded is built as Preferences.
 * Native graphics let the settings window be drawn into a bitmap, which is saved as
 * target/preferences.png. The test passes if the bottom strip is attached and the smartlauncher
 * entry exists.
 */
package com.meltara.pullmeapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: MainActivity launched as the launcher does. The host's part is done by hand where
 * Robolectric only records it: the recorded service start and activity start are handed on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();

		Intent serviceintent = shadowOf(app).getNextStartedService();
		// Creates the service and runs onStartCommand on the recorded intent with flags 0 and
		// start id 1.
		PullMeAppService service = Robolectric.buildService(PullMeAppService.class, serviceintent).create().startCommand(0, 1).get();
		// Runs what the service posted before the strip is checked.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("service: " + serviceintent.getComponent().getShortClassName()
				+ ", bottom strip shown: " + (PullMeAppService.touchViews[1] != null && PullMeAppService.touchViews[1].isAttachedToWindow()));

		// Reading the next started activity expects MainActivity to have started Preferences.
		Intent prefsintent = shadowOf(app).getNextStartedActivity();
		Preferences prefs = Robolectric.buildActivity(Preferences.class, prefsintent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("open: " + prefsintent.getComponent().getShortClassName() + " with "
				+ prefs.getPreferenceScreen().getPreferenceCount() + " entries");

		View root = prefs.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size from setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the test run's working directory. The target folder must already
		// exist, or FileOutputStream throws FileNotFoundException.
		File png = new File("target/preferences.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		assertTrue(PullMeAppService.touchViews[1].isAttachedToWindow());
		assertTrue(prefs.findPreference("smartlauncher") != null);
	}
}
