package com.meltara.pullmeapp;

import java.util.Comparator;

/**
 * Orders menu rows by label; order 1 is ascending, -1 descending. A missing label sorts as empty.
 */
public class ShortcutComparator implements Comparator<ShortcutItem> {

	int order;

	public ShortcutComparator(int order) {
		this.order = order;
	}

	@Override
	public int compare(ShortcutItem item1, ShortcutItem item2) {
		String label1 = item1.label == null ? "" : item1.label;
		String label2 = item2.label == null ? "" : item2.label;
		return order * label1.compareToIgnoreCase(label2);
	}
}
