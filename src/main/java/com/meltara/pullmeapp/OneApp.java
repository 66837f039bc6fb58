/*
 * Holds one entry's display and layout state; GetList stores the contact id in person.
 */
package com.meltara.pullmeapp;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class OneApp {
	String packagename;
	int person;
	Drawable icon;
	Bitmap bmp;
	float offsetx;
	float offsety;
	int position;
	int x;
	int y;
	int width;
	int height;
	int badgecount;
	int size;
	int color;
	int movex;
	int movey;
	int type; 
	boolean selected;
	String name;

	/**
	 * Equality compares only person, so entries with the same person id are equal whatever their
	 * other fields.
	 */
	public boolean equals(Object obj) {
		boolean ret = false;
		OneApp x = (OneApp) obj;
		if (person == x.person)
			ret = true;
		return ret;
	};
}
