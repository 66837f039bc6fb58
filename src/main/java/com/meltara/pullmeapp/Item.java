/*
 * Plain data holder for one stored item; it has no behavior.
 */
package com.meltara.pullmeapp;

public class Item {
	int id;
	int type;
	String data;
	int size;
	long date;
	int orientation;
}
