package net.ixsaza.pi3widget;

import android.content.Context;

import java.util.ArrayList;

import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.prefs.ThemePrefs;
import net.ixsaza.pi3widget.shared.UtilsDate;

/**
 * One widget's display settings, read once per load: its own prefs (opacity, font size, tasks
 * logic) and the Informant app's theme colors and preferences for the widget's source.
 */
public class WidgetDataSettings implements Cloneable {
	/** ARGB masks ANDed into background colors: the widget's opacity, and half of it. */
	public int mOpacity;
	public int mInactiveOpacity;

	public int mTextColor;
	public int mBgColor;
	public float mHeaderTextSize;
	public float mItemTextSize;

	/** How items take their color, Informant's ...Color preferences (see Prefs). */
	public int mEventDayColor;
	public int mEventRegColor;
	public int mTaskDayColor;
	public int mTaskRegColor;
	public int mNoteColor;

	/** Index 0 is Sunday. */
	public ArrayList<Boolean> mWorkdays = new ArrayList<Boolean>();

	// month grid
	public int mWorkDayBgColor;
	public int mHolidayBgColor;
	public int mWorkDayBgColorInactive;
	public int mHolidayBgColorInactive;
	public int mBgTodayColor;
	public int mBgTodayWorkColor;
	public int mMonthDayTextColor;
	public int mHeaderTodayColor;
	public int mHeaderWorkColor;
	public int mHeaderHolidayColor;

	public int mTasksLogic;
	/** When false, events of the calendars in mHiddenCalendars (comma separated ids) are left out. */
	public boolean mACalVisibility;
	public String mHiddenCalendars;

	/**
	 * The widget's loads pass false as the third argument; nothing reads it.
	 */
	public void createSettings(Context ctx, int appWidgetId, boolean unused) {
		Prefs prefs = Prefs.getInstance(ctx);
		int source = prefs.getInt("source", appWidgetId);

		int alpha = 255 * prefs.getInt("opacity", appWidgetId) / 100;
		mOpacity = (alpha << 24) | 0xffffff;
		mInactiveOpacity = ((alpha / 2) << 24) | 0xffffff;

		int fontSize = prefs.getInt("fontSize", appWidgetId);
		mHeaderTextSize = fontSize * 13 / 100;
		mItemTextSize = fontSize * 10 / 100;

		mTextColor = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_TEXT);
		mBgColor = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_BG_MAIN);
		mMonthDayTextColor = mTextColor;
		mWorkDayBgColor = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_BG_WORK);
		mHolidayBgColor = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_BG_HOLIDAY);
		mWorkDayBgColorInactive = ThemePrefs.DEFAULT_BG_COLOR_WORK_DAY_INACTIVE;
		mHolidayBgColorInactive = ThemePrefs.DEFAULT_BG_COLOR_HOLIDAY_INACTIVE;
		mBgTodayColor = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_BG_TODAY);
		mBgTodayWorkColor = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_BG_TODAY_WORK);
		mHeaderTodayColor = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_HEADER_TODAY);
		mHeaderWorkColor = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_HEADER_WORK);
		mHeaderHolidayColor = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_HEADER_HOLIDAY);

		mEventDayColor = InformantWidgetProvider.getIntPref(ctx, source, Prefs.EVENT_DAY_COLOR);
		mEventRegColor = InformantWidgetProvider.getIntPref(ctx, source, Prefs.EVENT_REG_COLOR);
		mTaskDayColor = InformantWidgetProvider.getIntPref(ctx, source, Prefs.TASK_DAY_COLOR);
		mTaskRegColor = InformantWidgetProvider.getIntPref(ctx, source, Prefs.TASK_REG_COLOR);
		mNoteColor = InformantWidgetProvider.getIntPref(ctx, source, Prefs.NOTE_COLOR);

		mWorkdays.clear();
		for (int weekday = 0; weekday < 7; weekday++) {
			mWorkdays.add(UtilsDate.isWorking(ctx, source, weekday));
		}

		mTasksLogic = prefs.getInt("tasksLogic", appWidgetId);
		mACalVisibility = InformantWidgetProvider.getBooleanPref(ctx, source, Prefs.APP_USE_ACAL_VISIBILITY);
		mHiddenCalendars = InformantWidgetProvider.getStringPref(ctx, source, Prefs.APP_HIDDEN_CALENDARS);
	}

	/**
	 * The month grid's header color for a weekday (0 is Sunday): today's, a working day's or a
	 * holiday's.
	 */
	public int getDayHeaderColor(int weekday) {
		if (weekday == UtilsDate.julianDayToWeekday(UtilsDate.getTodayJulianDay())) {
			return mHeaderTodayColor;
		}
		return mWorkdays.get(weekday) ? mHeaderWorkColor : mHeaderHolidayColor;
	}

	public WidgetDataSettings copy() {
		try {
			WidgetDataSettings copy = (WidgetDataSettings) clone();
			copy.mWorkdays = new ArrayList<Boolean>(mWorkdays);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}
}
