/*
 * Asks the service to show its menu, then finishes at once without showing any screen.
 */
package com.meltara.pullmeapp;

import android.app.Activity;
import android.os.Bundle;

public class HomeSwipe extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Prefs.RunPMAService(this, "PMA.SHOWMENU");
		finish();
	}
}
