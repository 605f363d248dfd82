/*
 * Drives the widget's configure screens as a user would, through Robolectric activities and
 * alert-dialog shadows. MainActivity gathers the general settings and starts a mode screen for a
 * result; the preferences are stored only when that screen returns RESULT_OK. The mode screens
 * check the chosen item types and visible calendars when Finish is tapped, and return their
 * settings as result extras. choose and dialogMessage act on whichever alert dialog was shown
 * last, so each must follow the click that opened the dialog it is meant for.
 */
package net.ixsaza.pi3widget.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

import net.ixsaza.launcher.WidgetHost;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.WidgetData;
import net.ixsaza.pi3widget.WidgetTestBase;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.shared.UtilsDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The configure screens as the user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest extends WidgetTestBase {
	private static final int ID = WidgetHost.WIDGET_ID;

	@Before
	public void seed() throws Exception {
		seedSample();
	}

	/**
	 * Clicks an entry by position in the most recently shown alert dialog.
	 */
	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Starts the activity with only the widget id extra and takes it to resumed; there is no
	 * configure action and no result caller.
	 */
	private <T extends Activity> T open(Class<T> type, int id) {
		Intent intent = new Intent(mContext, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Finds the view whose text is exactly the localized string and clicks it; if none is found,
	 * withText returns null and this throws a NullPointerException.
	 */
	private static void tap(Activity activity, int textId) {
		withText(activity.getWindow().getDecorView(), activity.getString(textId)).performClick();
	}

	@Test
	public void configureSavesWhenTheModeScreenFinishesAndBackKeepsThePrefs() throws Exception {
		WidgetHost.place(mContext, "4x4", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(mContext, MainActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
		main.mModeView.performClick();
		// Entry 1 is agenda mode, which is why ModeAgendaActivity is started next.
		choose(1);
		main.mOpacityView.performClick();
		// Entry 5 of the opacity list shows "50%", checked below.
		choose(5);
		main.mFontSizeView.performClick();
		choose(0);
		main.mShowSettingsView.performClick();
		// The label shows the choice right away, while the stored opacity stays 100 until the mode
		// screen returns OK.
		assertEquals("50%", main.mOpacityView.getRightTextView().getText().toString());
		tap(main, R.string.button_next);
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ModeAgendaActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1001, next.requestCode);

		// Back from the mode screen: nothing is stored.
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, mPrefs.getInt("mode", ID));
		assertEquals(100, mPrefs.getInt("opacity", ID));
		assertFalse(main.isFinishing());

		ModeAgendaActivity agenda = Robolectric.buildActivity(ModeAgendaActivity.class, next.intent).setup().get();
		tap(agenda, R.string.button_finish);
		assertEquals(Activity.RESULT_OK, shadowOf(agenda).getResultCode());
		// Only with RESULT_OK does MainActivity write mode, opacity, font size and show-settings,
		// then return the widget id and finish.
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(agenda).getResultIntent());
		assertEquals(1, mPrefs.getInt("mode", ID));
		assertEquals(50, mPrefs.getInt("opacity", ID));
		assertEquals(50, mPrefs.getInt("fontSize", ID));
		assertFalse(mPrefs.getBoolean("showSettings", ID));
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals(ID, shadowOf(main).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(main.isFinishing());
		// The widget redraws as an agenda.
		List<String> lines = WidgetHost.describe(WidgetHost.refresh(mContext));
		assertTrue(lines.toString(), lines.get(1).startsWith("Row 1: Today, "));
	}

	@Test
	public void modeScreensRefuseNoItemTypesAndEventsWithoutACalendar() {
		// Turning off all three item types and tapping Finish brings up the no-items dialog and
		// keeps the screen open.
		ModeDayActivity day = open(ModeDayActivity.class, ID);
		day.mShowTasksView.performClick();
		day.mShowEventsView.performClick();
		day.mShowNotesView.performClick();
		tap(day, R.string.button_finish);
		assertEquals(day.getString(R.string.message_no_selected_items), dialogMessage());
		assertFalse(day.isFinishing());

		day.mShowEventsView.performClick();
		// Both calendars are hidden after the screen is open; the check runs on Finish, so it
		// reads these prefs then.
		mPrefs.setBoolean(CalendarHelper.getHiddenCalendarKey("1"), ID, true);
		mPrefs.setBoolean(CalendarHelper.getHiddenCalendarKey("2"), ID, true);
		tap(day, R.string.button_finish);
		assertEquals(day.getString(R.string.message_enable_calendar), dialogMessage());

		// The grid screen refuses in the same way, because the hidden-calendar prefs are keyed by
		// the widget id, not by the screen.
		ModeMonthGridActivity grid = open(ModeMonthGridActivity.class, ID);
		tap(grid, R.string.button_finish);
		assertEquals(grid.getString(R.string.message_enable_calendar), dialogMessage());

		ModeAgendaActivity agenda = open(ModeAgendaActivity.class, ID);
		// With one calendar visible again, Finish succeeds and returns showEvents in its result.
		mPrefs.setBoolean(CalendarHelper.getHiddenCalendarKey("2"), ID, false);
		tap(agenda, R.string.button_finish);
		assertEquals(Activity.RESULT_OK, shadowOf(agenda).getResultCode());
		assertTrue(shadowOf(agenda).getResultIntent().getBooleanExtra("showEvents", false));
	}

	@Test
	public void aRecreatedModeScreenKeepsItsWidget() {
		mPrefs.setBoolean(CalendarHelper.getHiddenCalendarKey("1"), ID, true);
		mPrefs.setBoolean(CalendarHelper.getHiddenCalendarKey("2"), ID, true);
		Intent intent = new Intent(mContext, ModeMonthGridActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
		// recreate destroys the activity and builds it again; the new one must still read this
		// widget's hidden calendars to refuse.
		ModeMonthGridActivity grid = Robolectric.buildActivity(ModeMonthGridActivity.class, intent).setup().recreate().get();
		tap(grid, R.string.button_finish);
		assertEquals(grid.getString(R.string.message_enable_calendar), dialogMessage());
	}

	@Test
	public void taskListPickersListTheInformantRowsAndStoreTheFilter() {
		Intent intent = new Intent(mContext, ModeTaskListActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID).putExtra("source", 0);
		ModeTaskListActivity tasks = Robolectric.buildActivity(ModeTaskListActivity.class, intent).setup().get();
		tasks.mFilterView.performClick();
		// Entry 3 opens a second dialog listing the folders, so choose(0) after it picks Home.
		choose(3); // > Folder...
		AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Home", shadowOf(folders).getItems()[0].toString());
		choose(0);
		assertEquals("Folder: Home", tasks.mFilterView.getRightTextView().getText().toString());

		tasks.mFilterView.performClick();
		// Entry 14 opens the smart-group dialog; choosing its first group gives an FILTER_SG
		// filter whose extras hold that group's condition.
		choose(14); // > Smart group...
		assertEquals("Important", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		choose(0);
		tasks.mCompactModeView.performClick();
		tap(tasks, R.string.button_finish);
		Intent result = shadowOf(tasks).getResultIntent();
		// The result carries the filter as a string, which is parsed back to check its type and
		// extras.
		ModelTask.TaskFilter filter = new ModelTask.TaskFilter(result.getStringExtra("taskFilter"));
		assertEquals(ModelTask.TaskFilter.FILTER_SG, filter.getType());
		assertEquals("(importance>=3)", filter.getExtras());
		assertTrue(result.getBooleanExtra("compactModeKey", false));
	}

	@Test
	public void calendarSelectorHidesACalendarFromThatWidgetOnly() throws Exception {
		ModeDayActivity day = open(ModeDayActivity.class, ID);
		day.mCalendarSelector.performClick();
		ShadowActivity.IntentForResult started = shadowOf(day).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		CalendarSelector selector = Robolectric.buildActivity(CalendarSelector.class, started.intent).setup().get();
		ListView list = selector.getListView();
		shadowOf(list).populateItems();
		// Each calendar row has a CheckBox labelled with the calendar's name; every calendar
		// starts out checked.
		CheckBox work = (CheckBox) withText(list, "Work");
		assertNotNull(work);
		assertTrue(work.isChecked());
		work.performClick();
		withText(list, selector.getString(R.string.label_done)).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// The result is passed back with no data, and the screen relabels itself from the stored
		// prefs; only Home stays listed.
		shadowOf(day).receiveResult(started.intent, Activity.RESULT_OK, null);
		String label = day.mCalendarSelector.getLeftTextView().getText().toString();
		assertTrue(label, label.endsWith("\nHome"));

		// Another widget still shows it.
		mPrefs.setInt("dayModeSelectedDay", ID + 1, UtilsDate.getTodayJulianDay());
		mPrefs.setBoolean("showEvents", ID + 1, true);
		WidgetData data = new WidgetData();
		data.loadDayDataSync(mContext, ID + 1);
		assertTrue(titles(data.getModelDayList().get(0)).contains("Standup"));
	}
}
