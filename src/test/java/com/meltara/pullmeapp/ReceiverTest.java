/*
 * Checks each way into the panel from outside the service: the HomeSwipe activity, a widget
 * button, the alarm that MainActivity schedules, and the run-app broadcast. Robolectric only
 * records a service start. HandOnServiceStart therefore takes the recorded intent and calls
 * onStartCommand on a service the test started earlier. It then advances the looper one second so
 * the panel can open.
 */
package com.meltara.pullmeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * HomeSwipe, the widget, the alarm and the run-app broadcast, each through
 * PullMeAppReceiver or the service as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

	@Before
	public void setUp() {
		Host.reset();
		Host.installApp("org.example.mail", "Mail");
		// A single stored list holding the installed Mail app, in the same |-separated record form
		// that ServiceTest uses.
		Host.storeList("Mail|org.example.mail|0|0");
	}

	/** The host's part: a recorded service start reaches the running service. */
	static void HandOnServiceStart(PullMeAppService service) {
		Intent intent = shadowOf(Host.app()).getNextStartedService();
		// Fails if the recorded start names any other component, so a trigger that starts nothing,
		// or something else, is caught here.
		assertEquals(PullMeAppService.class.getName(), intent.getComponent().getClassName());
		// Delivers the intent with flags 0 and start id 2.
		service.onStartCommand(intent, 0, 2);
		Host.idleFor(1000);
	}

	@Test
	public void homeSwipeOpensThePanel() {
		// The service is running before the trigger fires, so the start that the trigger records
		// can be handed to it.
		PullMeAppService service = Host.startService();
		Robolectric.buildActivity(HomeSwipe.class).setup();
		HandOnServiceStart(service);
		assertNotNull(Prefs.launcherView);
		assertEquals(0, Prefs.launcherView.position);
	}

	@Test
	public void widgetButtonOpensThePanelAndWidgetUpdateRedraws() {
		PullMeAppService service = Host.startService();
		AppWidgetManager widgets = AppWidgetManager.getInstance(Host.app());
		// Robolectric inflates R.layout.widget and runs the provider's update for the new id, so
		// the button already has the click handler the provider sets.
		int id = shadowOf(widgets).createWidget(PMAWidgetProvider.class, R.layout.widget);
		View widget = shadowOf(widgets).getViewFor(id);
		widget.findViewById(R.id.button).performClick();
		Host.idle();
		HandOnServiceStart(service);
		assertNotNull(Prefs.launcherView);

		// Without this, Robolectric reapplies an update to the existing view, and assertNotSame
		// could not see the redraw.
		shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
		// WIDGET_UPDATE is sent as a plain app broadcast with no extras, so it reaches whatever
		// receiver is registered for that action.
		Host.app().sendBroadcast(new Intent("WIDGET_UPDATE"));
		Host.idle();
		assertNotSame(widget, shadowOf(widgets).getViewFor(id));
	}

	@Test
	public void checkServiceAlarmStartsTheService() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Clears the start MainActivity made itself, so the start found after the alarm can only
		// come from the alarm.
		shadowOf(Host.app()).clearStartedServices();
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The alarm must be set more than 170 seconds ahead. A trigger 180000 ms away passes, and
		// one due at once fails.
		assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 170000);
		// Robolectric does not fire alarms by itself, so the test sends the alarm's PendingIntent
		// directly.
		alarm.operation.send();
		Host.idle();
		assertEquals(PullMeAppService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void runAppBroadcastStartsTheAppOrSaysItIsGone() {
		StaticFunctions.RunAppBroadcast(Host.app(), "org.example.mail", "Mail");
		Host.idle();
		assertEquals("org.example.mail", Host.nextActivity().getComponent().getPackageName());

		// The package is not installed, so no activity starts and the toast is built from the
		// label passed in.
		StaticFunctions.RunAppBroadcast(Host.app(), "org.example.gone", "Gone");
		Host.idle();
		assertNull(Host.nextActivity());
		assertEquals("Gone was not found", ShadowToast.getTextOfLatestToast());
	}
}
