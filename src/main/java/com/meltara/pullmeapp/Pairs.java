/*
 * A string key and its string value, both public and mutable.
 */
package com.meltara.pullmeapp;

public class Pairs {

	public static class KeyValuePair {
		public String key;
		public String value;
	}
}
