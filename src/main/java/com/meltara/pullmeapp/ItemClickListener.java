/*
 * Turns the tapped row of the item menu into an intent by the row's type. Shortcuts from another
 * app get the action, target and extra that the row carries. App info, list editing and contacts
 * rows get fixed targets. The intent starts in a new task, and in mode 1 the menu activity
 * finishes afterwards.
 */
package com.meltara.pullmeapp;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

/**
 * Runs a row of the item menu. Mode 1 closes the menu once the row has run.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

	SelectShortCuts activity;
	int mode;

	public ItemClickListener(SelectShortCuts activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the activity's items list, so it must hold the same rows in the
		// same order as the adapter.
		ShortcutItem item = activity.items.get(position);
		Intent intent = null;
		switch (item.type) {
		case 0: // the app's own shortcut
			intent = new Intent(item.action);
			// A class name fixes the exact component; a package alone only narrows which
			// activities may answer.
			if (item.targetClass != null) intent.setClassName(item.targetPackage, item.targetClass);
			else if (item.targetPackage != null) intent.setPackage(item.targetPackage);
			if (item.name != null) intent.putExtra(item.name, item.value);
			break;
		case 5: // app info
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + item.packageName));
			break;
		case 6: // items and links are edited in the list editor
		case 7:
			intent = new Intent(activity, ApplicationsList.class);
			break;
		case 8: // contacts
			// The contact row opens the person stored with the item the menu was opened for, as a
			// contacts URI ending in that id.
			intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, activity.selectedApp.person));
			break;
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// When no activity matches, the start is dropped, and the menu still closes in mode 1.
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
		if (mode == 1) activity.finish();
	}
}
