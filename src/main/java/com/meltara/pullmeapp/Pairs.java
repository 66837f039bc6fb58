package com.meltara.pullmeapp;

public class Pairs {

	public static class KeyValuePair {
		public Object key;
		public Object value;
	}
}
