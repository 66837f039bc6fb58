/*
 * Keeps every home-screen widget of this provider showing a layout whose button sends PMA.SHOWMENU
 * to PullMeAppReceiver. A WIDGET_UPDATE broadcast runs the same refresh as a system update.
 * onUpdate stores the context in mContext, which MakeWidget needs, and then rebuilds the views for
 * all widget ids.
 */
package com.meltara.pullmeapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class PMAWidgetProvider extends AppWidgetProvider {

	Context mContext;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action goes to the standard provider handling, which dispatches the update,
		// enable and delete callbacks.
		if (action != null && action.equals("WIDGET_UPDATE")) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			ComponentName widget = new ComponentName(context.getPackageName(),
					PMAWidgetProvider.class.getName());

			int[] widgetIds = manager.getAppWidgetIds(widget);
			this.onUpdate(context, manager, widgetIds);
		} else
			super.onReceive(context, intent);
	}

	void SetClickIntent(Context context, RemoteViews remoteViews, String action,
			int id) {
		Intent intent = new Intent(context, PullMeAppReceiver.class);
		intent.setAction(action);

		// Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent per action,
		// replaced in place on each call.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(id, pi);
	}

	RemoteViews MakeWidget() {

		RemoteViews remoteviews;
		remoteviews = new RemoteViews(mContext.getPackageName(),
				R.layout.widget);
		// showMenu
		SetClickIntent(mContext, remoteviews, "PMA.SHOWMENU",
				R.id.button);
		return remoteviews;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Get all ids
		ComponentName thisWidget = new ComponentName(context,
				PMAWidgetProvider.class);
		// mContext must be set before MakeWidget runs.
		this.mContext = context;

		// The ids passed in are not used; every widget of this provider is updated.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {
			appWidgetManager.updateAppWidget(widgetId, MakeWidget());
		}
	}

}
