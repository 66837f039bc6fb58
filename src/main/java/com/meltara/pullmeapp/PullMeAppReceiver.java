package com.meltara.pullmeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the explicit broadcasts of the alarm (CHECKSERVICE), of RunAppBroadcast
 * (PULLMEAPP.RUNAPP), of the widget button (PMA.SHOWMENU) and of the instant start notification
 * (PMA.SHOWFROMAOD).
 */
public class PullMeAppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) return;

		// keeps the service alive
		if (action.equals("CHECKSERVICE")) {
			Prefs.RunPMAService(context, null);
		}

		if (action.equals("PULLMEAPP.RUNAPP")) {
			StaticFunctions.RunApp(context, intent.getStringExtra("PACKAGENAME"), intent.getStringExtra("APPNAME"));
		}

		// the service opens the menu by itself, as from HomeSwipe
		if (action.equals("PMA.SHOWMENU") || action.equals("PMA.SHOWFROMAOD")) {
			Prefs.RunPMAService(context, "PMA.SHOWMENU");
		}
	}
}
