/*
 * Checks what taps on a placed widget and system broadcasts lead to, on the seeded sample data.
 * Each test places a widget through WidgetHost, clicks a view or sends a broadcast, and then
 * checks two things: the activity intents queued on the application shadow, read one at a time
 * through nextStarted, and the redrawn rows, read through rows. A preference write only shows on
 * screen after an APPWIDGET_UPDATE broadcast and a refresh, so the tests keep that order. Alarms
 * are read from the AlarmManager shadow and fired by sending their pending intents.
 */
package net.ixsaza.pi3widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import net.ixsaza.launcher.WidgetHost;
import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3widget.configure.NewItemSelector;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.shared.UtilsDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * What the user's taps on a placed widget and the system's broadcasts do.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetActionsTest extends WidgetTestBase {
	/**
	 * Widget id the host places widgets under; every per-widget preference read or written here,
	 * and the completion URI, are keyed by it.
	 */
	private static final int ID = WidgetHost.WIDGET_ID;

	/**
	 * JUnit 4 runs the superclass's setUpWidget before this method, so the provider is installed
	 * and the caches are emptied before the sample goes in.
	 */
	@Before
	public void seed() throws Exception {
		seedSample();
	}

	/**
	 * Pops the oldest activity intent recorded by the application shadow, or null when none is
	 * left; every call consumes one, so it must follow the action whose start it checks.
	 */
	private Intent nextStarted() {
		return shadowOf((Application) mContext).getNextStartedActivity();
	}

	/**
	 * Redraws the widget and joins its described lines into one string, so a contains check can
	 * match any row.
	 */
	private String rows() throws Exception {
		return WidgetHost.describe(WidgetHost.refresh(mContext)).toString();
	}

	@Test
	public void newItemButtonOpensTheEditorOfTheChosenType() throws Exception {
		View widget = WidgetHost.place(mContext, "4x4", 0);
		widget.findViewById(R.id.header_new_item_button).performClick();
		Intent selector = nextStarted();
		assertEquals(NewItemSelector.class.getName(), selector.getComponent().getClassName());

		NewItemSelector chooser = Robolectric.buildActivity(NewItemSelector.class, selector).setup().get();
		// The chooser's list is taken as the first child of the content frame, which holds only
		// while the activity sets the ListView as its whole content.
		ListView list = (ListView) ((android.view.ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).populateItems();
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the second entry; with all three types shown, the assertions below show it
		// maps to the tasks editor.
		shadowOf(list).performItemClick(1);
		Intent editor = nextStarted();
		assertEquals(Intent.ACTION_EDIT, editor.getAction());
		assertEquals("content://net.ixsaza.informant/tasks", editor.getDataString());
		assertTrue(chooser.isFinishing());

		// One item type: its editor opens at once.
		mPrefs.setBoolean("showTasks", ID, false);
		// With tasks and events off, only notes remain, so the selector skips its list during
		// setup, starts the notes editor and finishes itself.
		mPrefs.setBoolean("showEvents", ID, false);
		NewItemSelector direct = Robolectric.buildActivity(NewItemSelector.class, selector).setup().get();
		assertEquals("content://net.ixsaza.informant/notes", nextStarted().getDataString());
		assertTrue(direct.isFinishing());
	}

	@Test
	public void completingARowsTaskRemovesItAndRefreshesTheWidgets() throws Exception {
		View widget = WidgetHost.place(mContext, "4x4", 0);
		assertTrue(rows().contains("Pay rent"));
		// Row index 2 holds the "Pay rent" task; the URI below carries the task id 1 and then the
		// widget id.
		WidgetHost.tapRow(widget, 2, R.id.checkButton);
		Intent completion = nextStarted();
		assertEquals("content://net.ixsaza.pi3widget/taskCompletion/1/" + ID, completion.getDataString());
		// The system resolves it to the completion activity through the manifest.
		assertEquals(ItemCompletionService.class.getName(),
				mContext.getPackageManager().resolveActivity(completion, 0).activityInfo.name);
		// Building the activity to its resumed state runs the completion; rows() then redraws from
		// the provider.
		Robolectric.buildActivity(ItemCompletionService.class, completion).setup();
		String after = rows();
		assertFalse(after, after.contains("Pay rent"));
		assertTrue(after.contains("Clean garage"));

		// The view is refreshed first because rows shift after a completion; row 0 is then the
		// "Shopping list" note, so this checks that completing a note also takes it off the
		// widget.
		WidgetHost.tapRow(WidgetHost.refresh(mContext), 0, R.id.checkButton);
		Robolectric.buildActivity(ItemCompletionService.class, nextStarted()).setup();
		assertFalse(rows().contains("Shopping list"));
	}

	@Test
	public void rowsCellsAndHeaderOpenWhatTheyShow() throws Exception {
		View widget = WidgetHost.place(mContext, "4x4", 0);
		WidgetHost.tapRow(widget, 2, R.id.task_container);
		assertEquals("content://net.ixsaza.informant/tasks/1", nextStarted().getDataString());
		WidgetHost.tapRow(widget, 0, R.id.note_container);
		assertEquals("content://net.ixsaza.informant/notes/1", nextStarted().getDataString());
		// Row index 4 is an event; its intent carries the event id 2 in the calendar URI and a
		// positive beginTime extra.
		WidgetHost.tapRow(widget, 4, R.id.event_container);
		Intent event = nextStarted();
		assertEquals("content://com.android.calendar/events/2", event.getDataString());
		assertTrue(event.getLongExtra("beginTime", 0) > 0);
		widget.findViewById(R.id.header_button).performClick();
		assertEquals("content://com.android.calendar/time/" + UtilsDate.julianDayToDate(UtilsDate.getTodayJulianDay()), nextStarted().getDataString());

		// Mode 2 is the task list; the update broadcast redraws under the new mode before the
		// header is clicked.
		mPrefs.setInt("mode", ID, 2);
		mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".APPWIDGET_UPDATE"));
		widget = WidgetHost.refresh(mContext);
		widget.findViewById(R.id.header_button).performClick();
		Intent tasks = nextStarted();
		assertEquals("content://net.ixsaza.informant/tasks", tasks.getDataString());
		// This is the filter string sent when no taskFilter has been written for this widget.
		assertEquals("20:0:", tasks.getStringExtra("taskFilter"));
		// A changed filter is the one that the header opens.
		String folder = new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_FOLDER, 1).toString();
		mPrefs.setString("taskFilter", ID, folder);
		mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".APPWIDGET_UPDATE"));
		WidgetHost.refresh(mContext).findViewById(R.id.header_button).performClick();
		assertEquals(folder, nextStarted().getStringExtra("taskFilter"));

		mPrefs.setInt("mode", ID, 3);
		mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".APPWIDGET_UPDATE"));
		widget = WidgetHost.refresh(mContext);
		// The first id in the grid's layout-id table belongs to a day cell; clicking it opens the
		// calendar's time view.
		widget.findViewById(InformantWidget.mLayoutIds[0][0]).performClick();
		assertTrue(nextStarted().getDataString().startsWith("content://com.android.calendar/time/"));
	}

	@Test
	public void broadcastsReloadTheWidgetAndRemovingTheLastCancelsItsAlarm() throws Exception {
		WidgetHost.place(mContext, "4x4", 0);
		String[] actions = { "net.ixsaza.informant.provider.ACTION_DATA_CHANGED", Intent.ACTION_DATE_CHANGED };
		// Each pass inserts a note pinned to today and titled with the action, then sends that
		// action; the note can only show if the broadcast made the widget reload.
		for (String action : actions) {
			ContentValues note = new ContentValues();
			note.put("title", action);
			note.put("pinDay", UtilsDate.getTodayJulianDay());
			note.put("completedDay", 0);
			mContext.getContentResolver().insert(PIContract.PINotes.CONTENT_URI, note);
			mContext.sendBroadcast(new Intent(action));
			assertTrue(action, rows().contains(action));
		}

		// The daily alarm at midnight moves the day back to today.
		mPrefs.setInt("dayModeSelectedDay", ID, UtilsDate.getTodayJulianDay() + 3);
		AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// The daily alarm is found by its one-day repeat interval; if several match, the last one
		// is kept.
		ShadowAlarmManager.ScheduledAlarm daily = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (alarm.interval == AlarmManager.INTERVAL_DAY)
				daily = alarm;
		assertTrue(daily.triggerAtTime > System.currentTimeMillis());
		// Firing the pending intent has the same effect as midnight: the selected day set three
		// days ahead goes back to today and the header reads "Today".
		daily.operation.send();
		assertTrue(rows().contains("Header: Today"));
		assertEquals(UtilsDate.getTodayJulianDay(), mPrefs.getInt("dayModeSelectedDay", ID));

		// The next refresh is set; removing the last widget cancels it and drops the id.
		assertTrue(hasScheduledUpdate(alarms));
		ComponentName provider = new ComponentName(mContext, PIWidgetProvider4x4.class);
		// Deleting and then disabling the only 4x4 widget; idling the main looper runs the
		// receiver work these broadcasts queue.
		mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
		mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mPrefs.getIntArrayList("allWidgetIds4").contains(ID));
		assertFalse(hasScheduledUpdate(alarms));
	}

	/**
	 * An update alarm is recognised by the MIME type of the intent saved in its pending intent,
	 * not by its time or interval.
	 */
	private boolean hasScheduledUpdate(AlarmManager alarms) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if ("vnd.pi3.data/update".equals(shadowOf(alarm.operation).getSavedIntent().getType()))
				return true;
		return false;
	}
}
