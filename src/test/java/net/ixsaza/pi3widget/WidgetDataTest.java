/*
 * Checks WidgetData's loaders directly, with no widget placed, on JSON seeds built from small
 * string helpers. The helpers write single-quoted JSON, which seed turns into double quotes, with
 * "@day" and "@time" markers and signed offsets that the day-index checks show are counted from
 * today. Each test sets per-widget preferences, calls a loader, and reads the day lists or the
 * task list it leaves behind; the grid loader runs asynchronously and is polled with idleUntil
 * until mHasNewData is set.
 */
package net.ixsaza.pi3widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;

import net.ixsaza.pi3widget.configure.CalendarHelper;
import net.ixsaza.pi3widget.model.BaseModel;
import net.ixsaza.pi3widget.model.ModelInstance;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.shared.UtilsDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetDataTest extends WidgetTestBase {
	/**
	 * Seed keys are one of these prefixes followed by a table name, such as "instances" or
	 * "tasks".
	 */
	private static final String CAL = "content://net.ixsaza.informant.provider.calendar/";
	private static final String DATA = "content://net.ixsaza.informant.data/";

	private static String event(String title, long calendar, int fromDay, int toDay, int attendee) {
		return "{'title':'" + title + "','event_id':" + title.length() + ",'calendar_id':" + calendar + ",'visible':1,'allDay':0,"
				+ "'selfAttendeeStatus':" + attendee + ",'begin':'@time" + sign(fromDay) + " 10:00','end':'@time" + sign(toDay) + " 11:00',"
				+ "'startDay':'@day" + sign(fromDay) + "','endDay':'@day" + sign(toDay) + "','startMinute':600,'endMinute':660}";
	}

	private static String task(String title, String startDay, String endDay, int completed) {
		return "{'title':'" + title + "','visible':1,'completed':" + completed + ",'completedDay':0,"
				+ "'startDay':" + startDay + ",'startDate':" + (startDay.equals("0") ? "0" : startDay.replace("day", "time")) + ","
				+ "'endDay':" + endDay + ",'endDate':" + (endDay.equals("0") ? "0" : endDay.replace("day", "time")) + "}";
	}

	/**
	 * Always writes a sign so the marker reads as an offset: 0 gives "+0", 3 gives "+3" and -2
	 * gives "-2".
	 */
	private static String sign(int days) {
		return days < 0 ? "" + days : "+" + days;
	}

	/**
	 * Today this seed has Dentist, a declined event, Office on calendar 2, Pay rent, the completed
	 * Paid, and two notes, one of them completed; Gym and Later fall on the next day, Trip on days
	 * 2 to 4, and Project on days 5 to 7.
	 */
	private void seedWeek() throws Exception {
		seed("{'" + CAL + "calendars':[{'calendar_displayName':'Home'},{'calendar_displayName':'Work'}],"
				+ "'" + CAL + "instances':[" + event("Dentist", 1, 0, 0, 0) + "," + event("Gym", 1, 1, 1, 0) + ","
				+ event("Declined", 1, 0, 0, 2) + "," + event("Office", 2, 0, 0, 0) + "," + event("Trip", 1, 2, 4, 0) + "],"
				+ "'" + DATA + "tasks':[" + task("Pay rent", "0", "'@day'", 0) + "," + task("Later", "0", "'@day+1'", 0) + ","
				+ task("Paid", "0", "'@day'", 123) + "," + task("Project", "'@day+5'", "'@day+7'", 0) + "],"
				+ "'" + DATA + "notes':[{'title':'Idea','pinDay':'@day','completedDay':0},{'title':'Done note','pinDay':'@day','completedDay':'@day'}]}");
		// The second calendar is hidden for this widget.
		mPrefs.setBoolean(CalendarHelper.getHiddenCalendarKey("2"), WIDGET, true);
	}

	@Test
	public void dayModeLoadsTheChosenDaysOpenItemsOfVisibleCalendars() throws Exception {
		seedWeek();
		mPrefs.setInt("dayModeSelectedDay", WIDGET, UtilsDate.getTodayJulianDay());
		WidgetData data = new WidgetData();
		data.loadDayDataSync(mContext, WIDGET);

		ArrayList<BaseModel> day = data.getModelDayList().get(0);
		// The other items seeded for today are left out: the declined event, Office on the hidden
		// calendar, the completed task and the completed note.
		assertEquals(new HashSet<String>(Arrays.asList("Idea", "Dentist", "Pay rent")), new HashSet<String>(titles(day)));
		// Notes come first.
		assertEquals("Idea", titles(day).get(0));

		// An event kept in another zone than the device's has its time in that zone.
		String zone = TimeZone.getDefault().getRawOffset() == 0 ? "Asia/Kolkata" : "UTC";
		// Replacing the only "{" in the event string adds an eventTimezone field at the start of
		// the object.
		seed("{'" + CAL + "instances':[" + event("Phone call", 1, 0, 0, 0).replace("{", "{'eventTimezone':'" + zone + "',") + "]}");
		data.loadDayDataSync(mContext, WIDGET);
		day = data.getModelDayList().get(0);
		ModelInstance call = (ModelInstance) day.get(titles(day).indexOf("Phone call"));
		assertTrue(call.getStartAbsoluteTime() != call.startTime);

		mPrefs.setInt("dayModeSelectedDay", WIDGET, UtilsDate.getTodayJulianDay() + 1);
		data.loadDayDataSync(mContext, WIDGET);
		assertEquals(new HashSet<String>(Arrays.asList("Gym", "Later")), new HashSet<String>(titles(data.getModelDayList().get(0))));
	}

	@Test
	public void agendaPutsItemsUnderTheirDaysAndFollowsTheTasksLogic() throws Exception {
		seedWeek();
		mPrefs.setInt("mode", WIDGET, 1);
		mPrefs.setInt("tasksLogic", WIDGET, 1);
		WidgetData data = new WidgetData();
		// In agenda mode, index i of the day list is today plus i days, which gives MAX_DAYS + 1
		// lists in all.
		data.loadAgendaDataSync(mContext, WIDGET);

		ArrayList<ArrayList<BaseModel>> days = data.getModelDayList();
		assertEquals(UtilsDate.getTodayJulianDay(), data.mFirstJulianDay);
		assertEquals(WidgetData.MAX_DAYS + 1, days.size());
		assertTrue(titles(days.get(0)).containsAll(Arrays.asList("Dentist", "Pay rent", "Idea")));
		assertFalse(titles(days.get(0)).contains("Office"));
		assertTrue(titles(days.get(1)).containsAll(Arrays.asList("Gym", "Later")));
		for (int i = 2; i <= 4; i++)
			assertTrue(titles(days.get(i)).contains("Trip"));
		assertFalse(titles(days.get(5)).contains("Trip"));
		// In progress: a task shows on each day from its start to its due day.
		for (int i = 5; i <= 7; i++)
			assertTrue(titles(days.get(i)).contains("Project"));

		// Due only: just on its due day.
		mPrefs.setInt("tasksLogic", WIDGET, 0);
		data.loadAgendaDataSync(mContext, WIDGET);
		assertFalse(titles(data.getModelDayList().get(5)).contains("Project"));
		assertTrue(titles(data.getModelDayList().get(7)).contains("Project"));
	}

	@Test
	public void oneWeekGridStartsAtTheChosenDaysFirstWeekday() throws Exception {
		seedWeek();
		// The week-start value is seeded as an app preference through the prefInt table, not
		// written to the widget's own prefs.
		seed("{'" + DATA + "prefInt':[{'key':'calendarWeekStart','value':1}]}");
		mPrefs.setInt("mode", WIDGET, 3);
		final WidgetData data = new WidgetData();
		int today = UtilsDate.getTodayJulianDay();
		data.loadGridViewData(mContext, WIDGET, today, true);
		// loadGridViewData returns before its data is ready, so the main looper is idled until the
		// flag is set.
		idleUntil(() -> data.mHasNewData);
		assertTrue(data.getModelDayList().size() >= 7);
		assertEquals(1, UtilsDate.julianDayToWeekday(data.mFirstJulianDay));
		assertTrue(today - data.mFirstJulianDay < 7);
		// today - mFirstJulianDay is today's index within the grid, which the previous check keeps
		// below 7.
		assertTrue(titles(data.getModelDayList().get(today - data.mFirstJulianDay)).contains("Dentist"));
	}

	@Test
	public void completedAndTodayTomorrowFiltersListTheirTasksInDueOrder() throws Exception {
		// Only the three tasks with an endDay on the next day can match the today/tomorrow filter;
		// Buy milk and Call mom have no due day.
		seed("{'" + DATA + "prefString':[{'key':'appTaskSortOrder1','value':'2:true'}],'" + DATA + "tasks':["
				+ "{'title':'Buy milk','visible':1,'completed':0,'folderId':3},"
				+ "{'title':'Bought bread','visible':1,'completed':99,'folderId':3},"
				+ "{'title':'Call mom','visible':1,'completed':0,'folderId':4},"
				+ "{'title':'Hidden','visible':0,'completed':0,'folderId':3},"
				+ "{'title':'At ten','visible':1,'completed':0,'endDay':'@day+1','endDate':'@time+1 10:00','endDateWithTime':1},"
				+ "{'title':'Any time','visible':1,'completed':0,'endDay':'@day+1','endDate':'@time+1','endDateWithTime':0},"
				+ "{'title':'At nine','visible':1,'completed':0,'endDay':'@day+1','endDate':'@time+1 09:00','endDateWithTime':1}]}");
		mPrefs.setString("taskFilter", WIDGET, new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_COMPLETED).toString());
		WidgetData data = new WidgetData();
		data.loadTasksListSync(mContext, WIDGET);
		// Only the task with a non-zero completed is listed; the unfinished ones and the hidden
		// one are not.
		assertEquals(Arrays.asList("Bought bread"), titles(data.getTasksList()));

		// A new load replaces the list. On one day a task without a time comes first.
		mPrefs.setString("taskFilter", WIDGET, new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_TODAY_TOMORROW).toString());
		data.loadTasksListSync(mContext, WIDGET);
		assertEquals(1, data.getModelDayList().size());
		// All three tasks fall on one day; the one without a time comes first, then the timed ones
		// by time, 09:00 before 10:00.
		assertEquals(Arrays.asList("Any time", "At nine", "At ten"), titles(data.getTasksList()));
	}
}
