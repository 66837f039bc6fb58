/*
 * Lists recent tasks as rows with a label and an icon, preferring the launched activity's own
 * label and icon over the application's. For each row, getView resolves the task's base component
 * through PackageManager. It falls back to the application label and icon when the activity is not
 * found or declares none. It shows "?" with no icon when the package cannot be found. Text color
 * is Prefs.textcolor as read at construction.
 */
package com.meltara.pullmeapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {

	private Context context;
	private int itemresource;
	int normalcolor;
	PackageManager pm;

	ArrayList<ActivityManager.RecentTaskInfo> apps;

	public MainAdapter(Context c, ArrayList<ActivityManager.RecentTaskInfo> _apps, int _itemresource) {
		context = c;
		apps = _apps;
		pm = context.getPackageManager();
		itemresource = _itemresource;
		normalcolor = Prefs.textcolor;
	}

	/**
	 * Keeps the existing text when name is null or empty, but always applies the color; a null
	 * view or a missing TextView changes nothing.
	 */
	public static void SetItemText(View view, int id, String name, int color) {
		if (view != null) {
			TextView tv = view.findViewById(id);
			if (tv != null) {
				if (name != null && name.length() > 0)
					tv.setText(name);
				tv.setTextColor(color);
			}
		}
	}

	/**
	 * Finds the package's declared activity whose name exactly equals classname; returns null when
	 * classname is null or nothing matches, and throws when the package is not installed.
	 */
	ActivityInfo getActivityInfo(String packagename,String classname) throws PackageManager.NameNotFoundException
	{
		ActivityInfo ret = null;
		if(classname != null)
		{
			PackageInfo packageinfo = pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
			ActivityInfo[] list = packageinfo.activities;
			for(int j = 0 ; j < list.length;j++)
			{
				if(list[j].name.compareTo(classname) == 0)
					return list[j];
			}
		}
		return ret;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// Recycled rows keep their old content; both branches below overwrite the icon.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(itemresource, null);
		}
		ApplicationInfo ai = null;
		ActivityManager.RecentTaskInfo item = apps.get(position);
		if(item != null)
		{
			try
			{
				ai = pm.getApplicationInfo(item.baseIntent.getComponent().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		String text;
		// ai is null when the task entry is null or its package was not found.
		if(ai != null)
		{
			
			text = null;		
			Drawable icon = null;
			try
			{
				ActivityInfo activityinfo = getActivityInfo(item.baseIntent.getComponent().getPackageName(), item.baseIntent.getComponent().getClassName());
				if(activityinfo != null)
				{
					Resources appresources = pm.getResourcesForApplication(item.baseIntent.getComponent().getPackageName());
					if(appresources != null)
					{
						// A zero resource id means the activity declares none, so the
						// application-level label or icon is used below.
						if(activityinfo.labelRes != 0)
							text = appresources.getString(activityinfo.labelRes);
						if(activityinfo.icon != 0)
							icon = appresources.getDrawable(activityinfo.icon);
					}
				}
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			if(text == null)
			{
				text = pm.getApplicationLabel(ai).toString();
			}
			if(icon == null)
			{
				icon = pm.getApplicationIcon(ai);
			}

			ImageView im = vi.findViewById(R.id.itemImage);
			if (im != null)
				im.setImageDrawable(icon);
		
		}
		else
		{
			text = "?";
			ImageView im = vi.findViewById(R.id.itemImage);
			if (im != null)
				im.setImageDrawable(null);
		}
		SetItemText(vi, R.id.itemName, text, normalcolor);
		return vi;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; getItemId returns the position itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
