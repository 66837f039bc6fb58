/*
 * Tests the item menu, opened for one item of a stored three-item list. Each test opens it with a
 * package and an item number, compares the row labels joined by commas, then taps a row and checks
 * the intent that was started. The mail app's shortcuts come from a packaged resource file,
 * reached through its launcher activity's metadata. A last test draws two rows of MainAdapter for
 * recent tasks, one of an installed app and one of a package that is not installed.
 */
package com.meltara.pullmeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

/**
 * The item menu, started by intent for an item of the loaded list, and MainAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.installApp("org.example.mail", "Mail");
		// Item 0 is an app, item 1 a link (type 2) and item 2 a contact with person id 7; the
		// contact is on list 1 and the other two on list 0.
		Host.storeList("Mail|org.example.mail|0|0", "Web|http://example.org/|0|2", "Ann|com.meltara.pullmeapp.contact|1|0|7");
		Prefs.ReadPrefs(Host.app());

		// the host hands over the other app's resources and its launcher activity's shortcuts
		AssetManager assets = new AssetManager();
		// The resource file holds the shortcuts of the mail app, which is installed only as
		// package data.
		assets.addAssetPath(getClass().getResource("/shortcuts.apk").getPath());
		Resources resources = new Resources(assets, null, null);
		ShadowPackageManager.resources.put("org.example.mail", resources);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "org.example.mail";
		launcher.activityInfo.name = "org.example.mail.Main";
		launcher.activityInfo.applicationInfo = Host.app().getPackageManager().getApplicationInfo("org.example.mail", 0);
		launcher.activityInfo.metaData = new Bundle();
		// The metadata key is the one under which Android looks for an app's shortcuts XML.
		launcher.activityInfo.metaData.putInt("android.app.shortcuts", resources.getIdentifier("shortcuts", "xml", "org.example.mail"));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.mail");
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(main, launcher);
	}

	SelectShortCuts menu;

	/** Opens the menu for an item and returns its rows' labels. */
	String open(String packagename, int itemnumber) {
		Intent intent = new Intent(Host.app(), SelectShortCuts.class).putExtra("PACKAGE", packagename)
				.putExtra("POSITION", 0).putExtra("ITEMNUMBER", itemnumber);
		menu = Robolectric.buildActivity(SelectShortCuts.class, intent).setup().get();
		StringBuilder labels = new StringBuilder();
		// A menu that finished while it was being built yields no labels, so the checks below
		// compare against an empty string.
		for (int i = 0; !menu.isFinishing() && i < menu.adapter.getCount(); i++) labels.append(((ShortcutItem) menu.items.get(i)).label).append(',');
		return labels.toString();
	}

	Intent tap(int row) {
		// The row is clicked with no view; the assertion requires each tapped row to close the
		// menu.
		menu.listView.performItemClick(null, row, row);
		assertTrue(menu.isFinishing());
		return Host.nextActivity();
	}

	@Test
	public void appItemListsItsShortcutsThenAppInfoAndEditItems() {
		// The app's own shortcuts come first, in their file's order, then the menu's rows; tapping
		// "Write" must carry its action, component and "to" extra.
		assertEquals("Inbox,Write,App info,Edit the items,", open("org.example.mail", 0));
		Intent write = tap(1);
		assertEquals(Intent.ACTION_SEND, write.getAction());
		assertEquals(new ComponentName("org.example.mail", "org.example.mail.Write"), write.getComponent());
		assertEquals("ann@example.org", write.getStringExtra("to"));

		open("org.example.mail", 0);
		Intent info = tap(2);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		assertEquals("package:org.example.mail", info.getDataString());
	}

	@Test
	public void linkAndContactItemsGetTheirRows() {
		// A link item has no shortcuts or app info, only the row that opens the list editor.
		assertEquals("Edit the link,Edit the items,", open("http://example.org/", 1));
		assertEquals(ApplicationsList.class.getName(), tap(0).getComponent().getClassName());

		assertEquals("Contacts,Edit the items,", open("com.meltara.pullmeapp.contact", 2));
		// Person id 7 from the stored entry ends the contacts URI.
		assertEquals("content://com.android.contacts/contacts/7", tap(0).getDataString());
	}

	@Test
	public void itemNumberOutsideTheListClosesTheMenu() {
		// With three items, number 3 is past the end and the menu closes at once.
		open("org.example.mail", 3);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void mainAdapterShowsTheBaseActivityOrAQuestionMark() {
		ArrayList<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		for (String packagename : new String[] { "org.example.mail", "org.example.gone" }) {
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			task.baseIntent = new Intent().setComponent(new ComponentName(packagename, packagename + ".Main"));
			tasks.add(task);
		}
		MainAdapter adapter = new MainAdapter(Host.app(), tasks, R.layout.selectapplicationsitem);
		ListView parent = new ListView(Host.app());
		View mail = adapter.getView(0, null, parent);
		assertEquals("Mail", ((TextView) mail.findViewById(R.id.itemName)).getText().toString());
		// The package "org.example.gone" is never installed, so its label falls back to "?".
		View gone = adapter.getView(1, null, parent);
		assertEquals("?", ((TextView) gone.findViewById(R.id.itemName)).getText().toString());
	}
}
