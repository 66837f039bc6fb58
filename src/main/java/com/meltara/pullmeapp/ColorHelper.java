package com.meltara.pullmeapp;

import android.app.Activity;
import android.content.Context;

public class ColorHelper {

	/**
	 * Dark only when automatic dark mode is on and the system is in night mode, as the launcher
	 * view decides it.
	 */
	public static boolean isDarkMode(Context context) {
		Prefs.getCurrentNightMode(context);
		return Prefs.autodarkmode && Prefs.forcedarktheme;
	}

	/**
	 * The flags are the decor view's system UI flags.
	 */
	public static void setWindowFlags(Activity activity, int flags) {
		activity.getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	public static boolean isSet(String text) {
		return text != null && text.length() > 0;
	}
}
