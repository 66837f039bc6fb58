/*
 * Shows a dialog-styled list of actions for one entry of Prefs.appslist, chosen by the ITEMNUMBER
 * extra. For an entry of type 0, onCreate reads the android.app.shortcuts metadata of the
 * package's launcher activities. It turns each shortcut element, via parseShortcuts and findValue,
 * into a ShortcutItem whose label and icon come from that app's own resources, then sorts these
 * items. Fixed entries are appended after them: edit-link, app-info or contacts, and edit-items.
 * The activity finishes on pause, or when no entry matches.
 */
package com.meltara.pullmeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectShortCuts extends Activity {
	/**
	 * Set to this at the start of onCreate and passed to the adapter and helpers as their context.
	 */
	public SelectShortCuts activity;
	public ListView listView;
	public ArrayList<ShortcutItem> items;
	public String packageName;
	/**
	 * Copied unchanged into every item built here; it is 0 when the extra is absent.
	 */
	public int position;
	/**
	 * Index into Prefs.appslist; it is -1 when the extra is missing, which the bounds check below
	 * rejects.
	 */
	public int itemNumber;
	public View rootView;
	public ShortcutAdapter adapter;
	public OneApp selectedApp;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		activity = this;
		this.overridePendingTransition(R.anim.fadeon, 0);
		// Window feature and theme are set before super.onCreate and setContentView, so they take
		// effect on this window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(ColorHelper.isDarkMode(this) ?
				R.style.Theme_Dialog_Dark :
				R.style.Theme_Dialog_Light);
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		if (intent != null) {
			packageName = intent.getStringExtra("PACKAGE");
			position = intent.getIntExtra("POSITION", 0);
			itemNumber = intent.getIntExtra("ITEMNUMBER", -1);
		}

		final LayoutInflater layoutInflater
				= (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		rootView = layoutInflater.inflate(R.layout.window_selectshortcuts, null);
		if (rootView != null) {

			listView = rootView.findViewById(R.id.appsList);
			listView.setCacheColorHint(Color.TRANSPARENT);
			items = new ArrayList<ShortcutItem>();
			adapter = new ShortcutAdapter(activity, items);
			listView.setAdapter(adapter);
			adapter.isHeaderEnabled = true;
			listView.bringToFront();
			if (itemNumber >= 0
					&& Prefs.appslist != null
					&& Prefs.appslist.size()> itemNumber) {
				selectedApp = Prefs.appslist.get(itemNumber);
			}
			// Close without showing the dialog when itemNumber does not index
			// Prefs.appslist; the return keeps the rest of setup from touching a null
			// selectedApp.
			if (selectedApp == null) {
				finish();
				return;
			}
			listView.setOnItemClickListener(new ItemClickListener(this, 1));

			setContentView(rootView);
			adapter.notifyDataSetInvalidated();
			if (selectedApp != null
				&& selectedApp.type == 0) {
				final PackageManager packageManager = getPackageManager();
				Resources otherAppResources = null;
				try {
					// A missing package leaves otherAppResources null, which skips metadata
					// parsing; the fixed entries are still added.
					otherAppResources = packageManager.getResourcesForApplication(packageName);
				} catch (PackageManager.NameNotFoundException e) {
				}

				if (otherAppResources != null) {
					Intent mainIntent = new Intent(Intent.ACTION_MAIN);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					mainIntent.setPackage(packageName);

					// GET_META_DATA is needed so loadXmlMetaData can find the shortcuts resource
					// on each launcher activity.
					List<ResolveInfo> resList = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
					Pairs.KeyValuePair[] resolvedShortcuts;
					XmlResourceParser parser;
					for (ResolveInfo res : resList) {
						parser = res.activityInfo.loadXmlMetaData(
								packageManager, "android.app.shortcuts");

						if (parser != null) {
							// parseShortcuts resumes from wherever the parser stopped, so each
							// call yields the next shortcut element, and null ends the loop.
							do {
								resolvedShortcuts = parseShortcuts(parser);
								if (resolvedShortcuts != null) {
									ShortcutItem newItem = new ShortcutItem();
									newItem.action = findValue(resolvedShortcuts, "action");
									newItem.targetPackage = findValue(resolvedShortcuts, "targetPackage");
									newItem.targetClass = findValue(resolvedShortcuts, "targetClass");
									newItem.name = findValue(resolvedShortcuts, "name");
									newItem.value = findValue(resolvedShortcuts, "value");

									// A resource reference arrives as @ followed by a decimal id,
									// e.g. "@100" parses to 100 and is looked up in the other
									// app's resources; a plain string or absent attribute leaves
									// the label null.
									String labelString = findValue(resolvedShortcuts, "shortcutShortLabel");
									String label = null;
									int labelValue;
									if (labelString != null
											&& labelString.startsWith("@")
											&& (labelValue = (int) Long.parseLong(labelString.substring(1))) > 0) {
										label = otherAppResources.getString(labelValue);
									}
									newItem.label = label;
									// Same reference parsing as the label, loading the drawable
									// from the other app without a theme.
									String iconString = findValue(resolvedShortcuts, "icon");
									Drawable icon = null;
									int iconValue;
									if (iconString != null
											&& iconString.startsWith("@")
											&& (iconValue = (int) Long.parseLong(iconString.substring(1))) > 0) {
										icon = otherAppResources.getDrawable(iconValue, null);
									}
									newItem.icon = icon;
									newItem.packageName = packageName;
									newItem.position = position;
									items.add(newItem);
								}
							} while (resolvedShortcuts != null);
							parser.close();
						}
					}
					// Sorting happens before the fixed entries are added, so those always stay at
					// the end in the order added below.
					Collections.sort(items, new ShortcutComparator(1));
				}
			}

			if (selectedApp != null) {
				ColorHelper.setWindowFlags(activity, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				if (selectedApp.type == 2) {
					ShortcutItem newItem = new ShortcutItem();
					newItem.type = 7;
					newItem.label = StaticFunctions.GetString(activity, R.string.editlink);
					newItem.icon = activity.getResources().getDrawable(
							R.drawable.baseline_link_24, getTheme() );
					newItem.packageName = activity.getPackageName();
					newItem.position = position;
					items.add(newItem);
				}
				// App info is offered for type 0 apps outside the com.pullmeapp. prefix; the
				// contact package gets a contacts entry instead, whatever its type.
				if ((selectedApp.type == 0
						&& (!packageName.startsWith("com.pullmeapp.")))
					|| packageName.equalsIgnoreCase("com.meltara.pullmeapp.contact")) {
					ShortcutItem newItem = new ShortcutItem();
					if (packageName.equalsIgnoreCase("com.meltara.pullmeapp.contact")) {
						newItem.type = 8;
						newItem.label = StaticFunctions.GetString(activity, R.string.contacts);
						newItem.icon = getResources().getDrawable(R.drawable.baseline_contacts_24, getTheme());
					} else {
						newItem.type = 5;
						newItem.label = StaticFunctions.GetString(activity, R.string.shortcutappinfo);
						newItem.icon = getResources().getDrawable(R.drawable.baseline_info_outline_24, getTheme());
					}
					newItem.packageName = packageName;
					newItem.position = position;
					items.add(newItem);
				}
				// The edit-items entry is added for every selected app, so the list is never empty
				// past this point.
				ShortcutItem newItem = new ShortcutItem();
				newItem.type = 6;
				newItem.label = StaticFunctions.GetString(activity, R.string.edititems);
				newItem.icon = activity.getResources().getDrawable(
						R.drawable.baseline_edit_24, getTheme() );
				newItem.packageName = activity.getPackageName();
				newItem.position = position;
				items.add(newItem);
			}

			// Fired once the whole list is built, replacing the earlier invalidate that ran while
			// it was still empty.
			adapter.notifyDataSetChanged();
			Prefs.SetViewVisibility(rootView, R.id.reading, View.GONE);
			adapter.isFooterEnabled = true;
			if (items.size() == 0) {
				finish();
			}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Finishing on pause means the dialog closes whenever it leaves the foreground and is
		// rebuilt fresh next time.
		finish();
	}

	/**
	 * Case-insensitive linear search returning the first match; null both when no key matches and
	 * when the attribute was never found.
	 */
	public static String findValue(final Pairs.KeyValuePair[] pairs, final String keyToFind) {
		for (Pairs.KeyValuePair p : pairs) {
			if (p.key.equalsIgnoreCase(keyToFind)) {
				return p.value;
			}
		}
		return null;
	}

	// Collects the attributes of the next <shortcut> element, or returns null when none is left.
	private static Pairs.KeyValuePair[] parseShortcuts(XmlResourceParser parser) {
		String[] validAttrs = {
				"action",
				"targetPackage",
				"shortcutShortLabel",
				"targetClass",
				"name",
				"value",
				"icon"
		};
		// A fresh array per call keeps one shortcut's values from carrying into the next; keys
		// follow validAttrs order.
		Pairs.KeyValuePair[] vals = new Pairs.KeyValuePair[validAttrs.length];
		for(int i = 0; i < vals.length; i++) {
			Pairs.KeyValuePair pair = new Pairs.KeyValuePair();
			pair.key = validAttrs[i];
			vals[i] = pair;
		}
		try {
			for(int eventType = parser.getEventType();
				eventType != XmlResourceParser.END_DOCUMENT;
				eventType = parser.getEventType()) {
				if(eventType == XmlResourceParser.START_TAG) {
					String tag = parser.getName();
					if(tag != null && tag.equals("shortcut")) {
						// Attributes are read on every event until the shortcut's end tag, so
						// attributes on nested child elements merge into the same pairs; a key
						// seen twice is joined with "|".
						while(true) {
							for(int i = 0; i < vals.length; i++) {
								Pairs.KeyValuePair kv = vals[i];

								// The android namespace is tried first, then attributes with no
								// namespace.
								String v = parser.getAttributeValue(
										"http://schemas.android.com/apk/res/android",
										kv.key);

								if (v == null) {
									v = parser.getAttributeValue(null, kv.key);
								}

								if (v != null) {
									kv.value = ColorHelper.isSet(kv.value)
											? kv.value + "|" + v : v;
								}
							}

							parser.next();

							final String shortcutTypeName = parser.getName();
							eventType = parser.getEventType();
							// Returning here leaves the parser on the shortcut end tag; the next
							// call sees an END_TAG, not a START_TAG, and steps past it with
							// parser.next.
							if(shortcutTypeName.equals("shortcut")
									&& eventType == XmlResourceParser.END_TAG) {
								return vals;
							}
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
		}
		// Reaching the document end, or any exception while parsing, yields null, which stops the
		// caller's do-while.
		return null;
	}
}
