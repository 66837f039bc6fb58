/*
 * Entry activity that does all its work in onCreate and finishes without showing a layout. It
 * starts the service, checks the full version, reads preferences, sends the PULLMEAPP broadcast,
 * registers the update intent, and opens the Preferences screen. The other helpers open market or
 * mailto links and set check boxes.
 */
package com.meltara.pullmeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class MainActivity extends Activity {

	Context context;

	final String DONATELINK = "market://details?id=com.meltara.autocamstartdonate";
	final String APPSLINK = "market://search?q=pub:Sample+Developer";

	void GotoLink(String myurl) {
		// Only market: and mailto: links are opened and any other scheme is ignored; a missing
		// handler app is caught and ignored.
		if (myurl.startsWith("market:") || myurl.startsWith("mailto:")) {
			if (myurl != null) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(myurl));
				try {
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
				}
			}
		}

	}

	private CompoundButton.OnCheckedChangeListener oncheckedchange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		}
	};

	/**
	 * The value is set before the listener is attached, so the initial value does not trigger it.
	 */
	void SetCheckBox(int id, boolean value) {
		CheckBox chb = findViewById(id);
		if (chb != null) {
			chb.setChecked(value);
			chb.setOnCheckedChangeListener(oncheckedchange);

		}
	}

	private View.OnClickListener buttonlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	void RunPrefs(Context context) {
		Intent intent = new Intent(context, Preferences.class);
		// NEW_TASK lets the call start the activity from any Context, not only an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;

		Prefs.RunPMAService(this, null);
		Prefs.CheckFullVersion(this);
		Prefs.ReadPrefs(this);

		Intent i = new Intent("PULLMEAPP");
		sendBroadcast(i);

		Prefs.SetUpdateIntent(context, false, 180);

		RunPrefs(context);

		// Finishing at once leaves only the Preferences screen open.
		finish();
	}

}
