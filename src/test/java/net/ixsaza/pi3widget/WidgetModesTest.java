/*
 * Places the widget in each of its four modes (0 day, 1 agenda, 2 task list, 3 month grid) on the
 * sample data and checks the text that WidgetHost.describe reads back. describe gives one string
 * per shown line, such as "Header: ...", "Row n: ...", "Weekdays: ..." or "Cell r.c: ...", so list
 * sizes count the header together with rows or cells. A button click changes stored state, and its
 * effect is read from a fresh WidgetHost.refresh, not from the clicked view.
 */
package net.ixsaza.pi3widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.ixsaza.launcher.WidgetHost;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.shared.UtilsDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The four modes as the launcher's stand-in places and draws them, on the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetModesTest extends WidgetTestBase {

	@Before
	public void seed() throws Exception {
		seedSample();
	}

	/**
	 * describe puts the header first, so index 0 is always the header line.
	 */
	private static String header(List<String> lines) {
		return lines.get(0);
	}

	@Test
	public void dayModeShowsTheDaysItemsAndItsButtonsMoveTheDay() throws Exception {
		View widget = WidgetHost.place(mContext, "4x4", 0);
		List<String> lines = WidgetHost.describe(widget);
		assertTrue(header(lines), header(lines).startsWith("Header: Today"));
		assertEquals("Row 1: Shopping list", lines.get(1));
		assertTrue(lines.get(2).startsWith("Row 2: Clean garage"));
		assertTrue(lines.get(3).startsWith("Row 3: Pay rent | Today | Home | Urgent"));
		assertTrue(lines.get(4).endsWith("Standup"));
		assertTrue(lines.get(5).endsWith("Dentist (Main St)"));
		// Six lines: the header and five rows, with two notes first, then the task, then the two
		// events.
		assertEquals(6, lines.size());

		// The next button moves the selected day forward by one; the redraw only shows after a
		// refresh.
		widget.findViewById(R.id.day_next_button).performClick();
		lines = WidgetHost.describe(WidgetHost.refresh(mContext));
		assertTrue(header(lines), header(lines).startsWith("Header: Tomorrow"));
		assertTrue(lines.toString().contains("Gift ideas"));
		assertTrue(lines.toString().contains("Anna's birthday"));
		assertFalse(lines.toString().contains("Dentist"));

		widget = WidgetHost.refresh(mContext);
		// Two back clicks on one refreshed view go from tomorrow to today and then to yesterday,
		// so the stored day is today - 1.
		widget.findViewById(R.id.day_back_button).performClick();
		widget.findViewById(R.id.day_back_button).performClick();
		lines = WidgetHost.describe(WidgetHost.refresh(mContext));
		assertTrue(header(lines), header(lines).startsWith("Header: Yesterday"));
		assertEquals(UtilsDate.getTodayJulianDay() - 1, mPrefs.getInt("dayModeSelectedDay", WidgetHost.WIDGET_ID));
	}

	@Test
	public void agendaShowsTheComingDaysUnderTheirHeaders() throws Exception {
		List<String> lines = WidgetHost.describe(WidgetHost.place(mContext, "4x3", 1));
		String rows = String.join("\n", lines);
		assertTrue(rows, rows.contains("Row 1: Today, "));
		assertTrue(rows.indexOf("Tomorrow, ") > rows.indexOf("Dentist"));
		assertTrue(rows.indexOf("Gift ideas") > rows.indexOf("Tomorrow, "));
		// The conference spans two days, so it shows under both.
		assertEquals(2, rows.split("Conference", -1).length - 1);
		// Five days have items; the days without are left out.
		assertEquals(1 + 5 + 10, lines.size());
	}

	@Test
	public void taskListShowsTheStoredFilterNormalOrCompact() throws Exception {
		// The folder filter with id 1 is the one whose header reads "Folder | Home".
		mPrefs.setString("taskFilter", WidgetHost.WIDGET_ID, new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_FOLDER, 1).toString());
		List<String> lines = WidgetHost.describe(WidgetHost.place(mContext, "2x2", 2));
		assertEquals("Header: Folder | Home", header(lines));
		assertEquals(3, lines.size());
		assertTrue(lines.get(1).startsWith("Row 1: Pay rent | Today | Home | Urgent"));
		assertTrue(lines.get(2).startsWith("Row 2: Clean garage | Home"));

		// Compact mode leaves only the title in each row and drops the " | " fields.
		mPrefs.setBoolean("compactModeKey", WidgetHost.WIDGET_ID, true);
		lines = WidgetHost.describe(WidgetHost.refresh(mContext));
		assertEquals("Row 1: Pay rent", lines.get(1));
		assertEquals("Row 2: Clean garage", lines.get(2));
	}

	@Test
	public void monthGridShowsTheMonthMovesAndTurnsToOneWeekWhenLow() throws Exception {
		View widget = WidgetHost.place(mContext, "4x4", 3);
		List<String> lines = WidgetHost.describe(widget);
		String month = header(lines);
		// Weeks here start on Monday, and a month always needs at least 28 cells below the header
		// and weekday lines.
		assertEquals("Weekdays: Mon | Tue | Wed | Thu | Fri | Sat | Sun", lines.get(1));
		assertTrue(lines.size() >= 2 + 28);
		String today = "" + UtilsDate.getMonthDay(System.currentTimeMillis());
		boolean found = false;
		for (String line : lines)
			found |= line.matches("Cell \\d\\.\\d: " + today + " \\| .*Dentist.*");
		assertTrue(lines.toString(), found);

		widget.findViewById(R.id.day_next_button).performClick();
		widget = WidgetHost.refresh(mContext);
		assertFalse(month.equals(header(WidgetHost.describe(widget))));
		widget.findViewById(R.id.day_back_button).performClick();
		widget = WidgetHost.refresh(mContext);
		assertEquals(month, header(WidgetHost.describe(widget)));

		// The launcher makes the widget low: one week.
		Bundle options = new Bundle();
		// The low minimum height makes the grid drop to one week: header, weekdays and seven
		// cells.
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
		mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
				.setComponent(new ComponentName(mContext, PIWidgetProvider4x4.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetHost.WIDGET_ID).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
		lines = WidgetHost.describe(WidgetHost.refresh(mContext));
		assertEquals(2 + 7, lines.size());

		// The vendor's resize broadcast makes it tall again.
		mContext.sendBroadcast(new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE")
				.setComponent(new ComponentName(mContext, PIWidgetProvider4x4.class))
				.putExtra("widgetId", WidgetHost.WIDGET_ID).putExtra("widgetspanx", 4).putExtra("widgetspany", 4));
		lines = WidgetHost.describe(WidgetHost.refresh(mContext));
		assertTrue(lines.size() >= 2 + 28);
	}

	@Test
	public void monthGridNextFromAMonthsEndLandsInTheNextMonth() throws Exception {
		WidgetHost.place(mContext, "4x4", 3);
		// Month index 0 is January; starting from the 31st, a plain one-month step would overrun
		// February, and the check pins the result to February.
		mPrefs.setInt("gridMonthSelectedDay", WidgetHost.WIDGET_ID, UtilsDate.getJDFromYearMonthDay(2027, 0, 31));
		WidgetHost.refresh(mContext).findViewById(R.id.day_next_button).performClick();
		assertEquals("Header: February", header(WidgetHost.describe(WidgetHost.refresh(mContext))));
	}
}
