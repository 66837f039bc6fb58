package com.meltara.pullmeapp;

import android.graphics.drawable.Drawable;

/**
 * One row of the item menu. Type 0 is a shortcut from the app's manifest; 5 app info, 6 edit
 * items, 7 edit link and 8 contacts are the menu's own rows.
 */
public class ShortcutItem {
	int type;
	String action;
	String targetPackage;
	String targetClass;
	String name;
	String value;
	String label;
	Drawable icon;
	String packageName;
	int position;
}
