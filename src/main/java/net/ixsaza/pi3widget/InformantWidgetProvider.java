/*
 * Drives a home-screen widget that shows an agenda, a single day, a task list or a month/week
 * grid, with colours, preferences and launch targets taken from the content providers of either a
 * full or a demo data source. Framework callbacks and the nested UpdateReceiver all lead into
 * loadData. For list modes it calls updateView directly; for grid mode it hands off to the
 * widget's WidgetData, and a later DATA_LOADED_UPDATE broadcast redraws that widget through
 * updateView. Per-widget state lives in Prefs keyed by widget id: mode, source, opacity, selected
 * Julian days and the one-week flag. The id list "allWidgetIds4" lets the receiver reach every
 * widget, and a daily midnight alarm resets the selected days to today.
 */
package net.ixsaza.pi3widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3contract.provider.PIOwnCalendarContract;
import net.ixsaza.pi3widget.configure.MainActivity;
import net.ixsaza.pi3widget.configure.NewItemSelector;
import net.ixsaza.pi3widget.model.BaseModel;
import net.ixsaza.pi3widget.model.BaseTimedModel;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;
import net.ixsaza.pi3widget.prefs.ThemePrefs;

@SuppressLint({ "InlinedApi", "NewApi" })
public class InformantWidgetProvider extends AppWidgetProvider {
	// Gates the debug and info logging in updateView and UpdateReceiver.
	final static boolean LOGD = true;
	static final String TAG = "InformantWidgetProvider";

	// Broadcast actions from the full and demo data sources; UpdateReceiver reloads every widget
	// when either arrives.
	static final String ACTION_PI3_DATA_CHANGED = "net.ixsaza.informant.provider.ACTION_DATA_CHANGED";
	static final String ACTION_PI3_DEMO_DATA_CHANGED = "net.ixsaza.informantdemo.provider.ACTION_DATA_CHANGED";

	// Suffixes only: each is prefixed with the package name where an intent is built and where
	// UpdateReceiver compares actions, so both sides must use the same prefix.
	static final String ACTION_NEXT_DAY_APPWIDGET_UPDATE = ".NEXT_DAY_APPWIDGET_UPDATE";
	static final String ACTION_PREV_DAY_APPWIDGET_UPDATE = ".PREV_DAY_APPWIDGET_UPDATE";
	static final String ACTION_NEXT_GRID_APPWIDGET_UPDATE = ".NEXT_GRID_APPWIDGET_UPDATE";
	static final String ACTION_PREV_GRID_APPWIDGET_UPDATE = ".PREV_GRID_APPWIDGET_UPDATE";
	static final String ACTION_NEW_DAY_STARTER = ".ACTION_NEW_DAY_STARTER";

	static final String DATA_LOADED_UPDATE = ".DATA_LOADED_UPDATE";
	
	// Upper bounds, in dp of widget minimum height, at or below which a month grid widget switches
	// to one-week mode; see onAppWidgetOptionsChanged.
	public static int TWO_ROWS_HEIGHT_TABLET = 250;
	public static int TWO_ROWS_HEIGHT_PHONE = 150;

	// Per-process cache of grid data keyed by widget id, filled lazily by getWidgetDataInstance;
	// it starts empty again whenever the process is recreated.
	static SparseArray<WidgetData> mWidgetsData = new SparseArray<WidgetData>();

	// Base of the data URIs on the broadcast intents; appending the widget id makes each widget's
	// navigation intents distinct, and getIdFromDataUri reads the id back.
	public static final String SCHEME_URI = "content://net.ixsaza.pi3widget/";

	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Merges the given ids into the stored id list without duplicates and writes it back only
		// when something was added.
		Prefs prefs = Prefs.getInstance(context);
		ArrayList<Integer> list = prefs.getIntArrayList("allWidgetIds4");
		boolean changes = false;
		for(int id: appWidgetIds) {
			if (!list.contains(id)) {
				changes = true;
				list.add(id);
			}
		}
		if (changes) prefs.setIntArrayList("allWidgetIds4", list);
		
		// Rescheduling is harmless on every update because an alarm set with an equal
		// PendingIntent replaces the earlier one instead of adding a second.
		initDaySwitchUpdate(context);
		
		loadData(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// This resize broadcast does not reach the framework's options callback, so it is
		// translated first; super still runs for the standard widget actions.
		if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
			handleTouchWiz(context, intent);
		}
		super.onReceive(context, intent);
	}
	
	private void handleTouchWiz(Context context, Intent intent) {
		AppWidgetManager wm = AppWidgetManager.getInstance(context);
		int widgetId = intent.getIntExtra("widgetId", 0);
		int spanX = intent.getIntExtra("widgetspanx", 0);
		int spanY = intent.getIntExtra("widgetspany", 0);
		// Missing extras read as 0, and such broadcasts are ignored.
		if (widgetId > 0 && spanX > 0 && spanY > 0) {
			Bundle b = new Bundle();
			// Spans are converted to dp by multiplying by 74: a 4 x 2 span gives a minimum width
			// of 296 and a minimum height of 148, which on a phone is within TWO_ROWS_HEIGHT_PHONE
			// and so selects one-week grid mode.
			final int dp = 74;
			// These keys are the string values of AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT and
			// OPTION_APPWIDGET_MIN_WIDTH, so onAppWidgetOptionsChanged reads them like a framework
			// bundle.
			b.putInt("appWidgetMinHeight", dp * spanY);
			b.putInt("appWidgetMinWidth", dp * spanX);
			onAppWidgetOptionsChanged(context, wm, widgetId, b);
		}
		
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		initDaySwitchUpdate(context);
	}

	public void initDaySwitchUpdate(Context context) {
		// Schedules the broadcast that UpdateReceiver handles by resetting selected days and
		// reloading; onDisabled must build an equal intent to cancel it.
		Intent i = new Intent(context.getPackageName() + ACTION_NEW_DAY_STARTER);
		i.setData(Uri.parse(SCHEME_URI));
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// The alarm is anchored at the coming midnight and repeats every day. RTC does not
		// wake the device, so a missed midnight is delivered when the device next wakes.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		// Example: a call at 15:20 on the 10th moves the first trigger to 00:00:00 on the 11th;
		// adding a day after zeroing the time also rolls months and years correctly.
		c.add(Calendar.DAY_OF_MONTH, 1);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, c.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);
	}

	
	/**
	 * Called when the last AppWidget is deleted
	 */
	@Override
	public void onDisabled(Context context) {
		 AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		 // getUpdateIntent rebuilds the same action, data and type, so the cancel matches the
		 // scheduled-update alarm.
		 PendingIntent pendingUpdate = getUpdateIntent(context);
		 am.cancel(pendingUpdate);
		 // The new-day alarm is cancelled by the same intent that initDaySwitchUpdate sets.
		 am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context.getPackageName() + ACTION_NEW_DAY_STARTER)
				 .setData(Uri.parse(SCHEME_URI)), PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Removes deleted ids from the stored list so UpdateReceiver stops loading data for them.
		if (appWidgetIds.length==0) return;
		Prefs prefs = Prefs.getInstance(context);
		ArrayList<Integer> list = prefs.getIntArrayList("allWidgetIds4");
		for(int id: appWidgetIds) {
			// Boxing makes this remove the matching value; remove(int) would treat the id as a
			// list index.
			list.remove(Integer.valueOf(id));			
		}
		prefs.setIntArrayList("allWidgetIds4", list);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

		Prefs prefs = Prefs.getInstance(context);	
		// month grid mode
		if (prefs.getInt("mode", appWidgetId) == InformantWidget.MODE_MONTH_GRID) {
			// Only month grid widgets react to resizing. Example on a phone: 140 dp is at most
			// 150, so one-week mode; 220 dp is above it, so full month.
			float newHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
			boolean shouldBeOneWeek = newHeight <= (Utils.isTablet(context)? TWO_ROWS_HEIGHT_TABLET : TWO_ROWS_HEIGHT_PHONE); 
			// Reloads only when the one-week flag actually flips, so repeated resize events within
			// the same band cost nothing.
			if (shouldBeOneWeek != prefs.getBoolean("monthGridOneWeekMode", appWidgetId)) {
				prefs.setBoolean("monthGridOneWeekMode", appWidgetId, shouldBeOneWeek);
				loadData(context, appWidgetManager, appWidgetId);
			}
		}
	}
	
	
	static ComponentName getComponentName(Context context) {
		return new ComponentName(context, InformantWidgetProvider.class);
	}

	private static void updateDay(int[] appWidgetIds, Context context) {
		for (int appWidgetId : appWidgetIds) {
			// Every widget's three selected-day settings are reset to today, whatever its mode, so
			// any mode the widget is later switched to starts on the current day.
			int julianDay = UtilsDate.getTodayJulianDay();
			Prefs prefs = Prefs.getInstance(context);
			prefs.setInt("gridOneWeekSelectedDay", appWidgetId, julianDay);
			prefs.setInt("gridMonthSelectedDay", appWidgetId, julianDay);
			prefs.setInt("dayModeSelectedDay", appWidgetId, julianDay);
		}
	}

	/**
	 * Extracts widget id from intent's data URI 
	 */
	private static int getIdFromDataUri(Uri data) {
		String s = data.toString();
		int i = s.lastIndexOf("/");
		return Integer.parseInt(s.substring(i+1));
	}

	private static void setGridModeDay(boolean next, int appWidgetId, Context context) {
		Prefs prefs = Prefs.getInstance(context);
		boolean monthGridOneWeekMode = prefs.getBoolean("monthGridOneWeekMode", appWidgetId);
		// Month mode and one-week mode keep separate selected days, so switching between them
		// keeps each position.
		String settingName = monthGridOneWeekMode ? "gridOneWeekSelectedDay" : "gridMonthSelectedDay";
		int julianDay = prefs.getInt(settingName, appWidgetId);
		// One-week mode steps exactly 7 Julian days. Month mode steps from the month's 1st, so that
		// a step from the 29th to 31st does not roll over past the next month.
		if (monthGridOneWeekMode) {
			if (next) julianDay += 7;
			else julianDay -= 7;
		} else {
			// Example: 31 January has day-of-month 31, so julianDay - 31 + 1 is 1 January; adding
			// one month gives 1 February, stored as the new selected day.
			long time = UtilsDate.julianDayToDate(julianDay);
			time = UtilsDate.julianDayToDate(julianDay - UtilsDate.dateToDayOfTheMonth(time) + 1);
			long newTime = UtilsDate.addMonthsToDate(time, next ? 1 : -1);
			julianDay = UtilsDate.getJulianDay(newTime);
		}
		prefs.setInt(settingName, appWidgetId, julianDay);
	}

	private static void setDayModeDay(int val, int appWidgetId, Context context) {
		Prefs prefs = Prefs.getInstance(context);
		String settingName = "dayModeSelectedDay";
		int julianDay = prefs.getInt(settingName, appWidgetId);
		// Day mode moves by whole Julian days, so a step of -1 from the 1st lands on the last day
		// of the previous month with no special case.
		julianDay += val;
		prefs.setInt(settingName, appWidgetId, julianDay);
	}
	
	
	// Reloads widgets one at a time; an empty array does nothing.
	private static void loadData(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for(int widgetId: appWidgetIds)
			loadData(context, appWidgetManager, widgetId);
	}
	
	
	// Creates and caches a WidgetData on first use, so later calls for the same id share one
	// instance and the data it holds.
	public static WidgetData getWidgetDataInstance(int appWidgetId) {
		WidgetData wd = mWidgetsData.get(appWidgetId);
		if (wd == null) {
			wd = new WidgetData();
			mWidgetsData.put(appWidgetId, wd);
		}
		return wd;
	}
	
	static private void loadData(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		Prefs prefs = Prefs.getInstance(context);	
		int displayMode = prefs.getInt("mode", appWidgetId);
		WidgetData wd = getWidgetDataInstance(appWidgetId);
		

		// Agenda, day and task-list modes redraw right away because their rows come from
		// remote-adapter services. Grid mode only starts a load here and is drawn when
		// DATA_LOADED_UPDATE arrives.
		if (displayMode == InformantWidget.MODE_AGENDA) {
			updateView(context, appWidgetManager, appWidgetId);
		} else if (displayMode == InformantWidget.MODE_DAY) {
			updateView(context, appWidgetManager, appWidgetId);
		} else if (displayMode == InformantWidget.MODE_TASK_LIST) {
			updateView(context, appWidgetManager, appWidgetId);
		} else if (displayMode == InformantWidget.MODE_MONTH_GRID) {
			boolean monthGridOneWeekMode = prefs.getBoolean("monthGridOneWeekMode", appWidgetId);
			String prefName = monthGridOneWeekMode ? "gridOneWeekSelectedDay" : "gridMonthSelectedDay";
			int jDay = prefs.getInt(prefName, appWidgetId);
			// Zero means no day has been chosen yet; it is replaced by today and saved so header
			// and grid agree on the same day.
			if (jDay == 0) {
				jDay = UtilsDate.getTodayJulianDay();
				prefs.setInt(prefName, appWidgetId, jDay);
			}
			wd.loadGridViewData(context, appWidgetId, jDay, monthGridOneWeekMode);
		}
	}
	
	
	/**
	 * Updates the appropriate view and populates it with data
	 */
	static private void updateView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		if (LOGD) Log.d(TAG, "Building widget update...");

		int viewId = R.layout.appwidget;

		RemoteViews views = new RemoteViews(context.getPackageName(), viewId);

		Prefs prefs = Prefs.getInstance(context);	
		int displayMode = prefs.getInt("mode", appWidgetId);
		int src = prefs.getInt("source", appWidgetId);

		int mainColor = getColor(context, src, ThemePrefs.COLOR_BG_HEADER_SCREEN);
		int mainTextColor = getColor(context, src, ThemePrefs.COLOR_HEADER_ICONS);
		
		// Builds an alpha mask from a 0 to 100 percentage. Example: 50 gives 127, shifted to
		// 0x7F000000 and ORed to 0x7FFFFFFF, so ANDing keeps RGB and caps alpha at 0x7F. 100 gives
		// 0xFFFFFFFF and leaves the colour unchanged.
		int opacity = 255*prefs.getInt("opacity", appWidgetId)/100;
		opacity <<= 24;
		opacity |= 0xffffff;
		mainColor = mainColor & opacity;


		// Default header layout of weekday above date, bottom aligned; month grid mode without
		// one-week mode replaces it further down.
		views.setViewVisibility(R.id.month_name, View.GONE);
		views.setViewVisibility(R.id.day_of_week, View.VISIBLE);
		views.setViewVisibility(R.id.date, View.VISIBLE);
		views.setInt(R.id.header_button, "setGravity", Gravity.BOTTOM);

		
		Time time = new Time();
		time.setToNow();
		long millis = time.toMillis(true);


		// Text sizes are set only at API 16 and above; below that the layout's own sizes stay.
		if (Utils.isAPI(16)) {
			views.setTextViewTextSize(R.id.day_of_week, TypedValue.COMPLEX_UNIT_SP, 16);				
			views.setTextViewTextSize(R.id.month_name, TypedValue.COMPLEX_UNIT_SP, 18);
			views.setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_SP, 18);
		}

		
		views.setInt(R.id.header, "setBackgroundColor", mainColor);			
		views.setInt(R.id.header_button, "setBackgroundResource", R.drawable.widget_pushable_bg);			
		views.setInt(R.id.header_new_item_button, "setBackgroundResource", R.drawable.widget_pushable_bg);			
		views.setInt(R.id.header_settings_button, "setBackgroundResource", R.drawable.widget_pushable_bg);			
		views.setInt(R.id.day_back_button, "setBackgroundResource", R.drawable.widget_pushable_bg);			
		views.setInt(R.id.day_next_button, "setBackgroundResource", R.drawable.widget_pushable_bg);			
		views.setInt(R.id.header_bg, "setColorFilter", mainTextColor);			
		views.setTextColor(R.id.day_of_week, mainTextColor);			
		views.setTextColor(R.id.month_name, mainTextColor);			
		views.setTextColor(R.id.date, mainTextColor);			
		views.setInt(R.id.header_new_item_button, "setColorFilter", mainTextColor);			
		views.setInt(R.id.header_settings_button, "setColorFilter", mainTextColor);			
		views.setInt(R.id.day_back_button, "setColorFilter", mainTextColor);			
		views.setInt(R.id.day_next_button, "setColorFilter", mainTextColor);			

		views.setInt(R.id.header_settings_button, "setVisibility", prefs.getBoolean("showSettings", appWidgetId)? View.VISIBLE : View.GONE);
		
		// Navigation buttons start hidden, and only day mode and month grid mode show them again.
		views.setInt(R.id.day_back_button, "setVisibility", View.GONE);
		views.setInt(R.id.day_next_button, "setVisibility", View.GONE);

		
		if (displayMode == InformantWidget.MODE_DAY) {
			views.setInt(R.id.day_back_button, "setVisibility", View.VISIBLE);
			views.setInt(R.id.day_next_button, "setVisibility", View.VISIBLE);
			views.setOnClickPendingIntent(R.id.day_next_button, getNextDayUpdateIntent(context, appWidgetId));
			views.setOnClickPendingIntent(R.id.day_back_button, getPrevDayUpdateIntent(context, appWidgetId));

			updateButtons(views, context, src, appWidgetId);
			
			// Zero means unset, as in loadData; the fallback to today is saved so the next and
			// previous buttons step from a real day.
			int jDay = prefs.getInt("dayModeSelectedDay", appWidgetId);
			if (jDay == 0) {
				jDay = UtilsDate.getTodayJulianDay();
				prefs.setInt("dayModeSelectedDay", appWidgetId, jDay);				
			}
			
			// The special label, when getDayName gives one, is put before the weekday; a null
			// result leaves only the full weekday name.
			String larger = UtilsDate.getDayName(context, jDay, UtilsDate.getTodayJulianDay());
			String dayOfWeek = (larger!=null? larger + ", ":"") + UtilsDate.WEEKDAY_FULL[UtilsDate.julianDayToWeekday(jDay)];
			views.setTextViewText(R.id.day_of_week, dayOfWeek);
			views.setTextViewText(R.id.date, UtilsDate.dateToMediumString(context, UtilsDate.julianDayToDate(jDay)));

			
			// Tapping the header opens the calendar at the selected day, not at today.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, 
					getLaunchCalendar(UtilsDate.julianDayToDate(jDay), context), 0);

			
			views.setOnClickPendingIntent(R.id.header_button, pendingIntent);
			// Day mode's background colour depends on the selected day and source, still limited
			// by the opacity mask.
			views.setInt(R.id.main_background, "setBackgroundColor", Utils.getDayColor(context, jDay, src) & opacity);
			
		} else if (displayMode == InformantWidget.MODE_AGENDA || displayMode == InformantWidget.MODE_MONTH_GRID) {
			// Month grid mode sets no background or header text here; both follow in the grid
			// block below.
			if (displayMode == InformantWidget.MODE_AGENDA) {
				views.setInt(R.id.main_background, "setBackgroundColor", getColor(context, src, ThemePrefs.COLOR_BG_MAIN) & opacity);
				
				String dayOfWeek = UtilsDate.WEEKDAY_FULL[time.weekDay];
				views.setTextViewText(R.id.day_of_week, dayOfWeek);
				views.setTextViewText(R.id.date, UtilsDate.dateToMediumString(context, millis));
			}			

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, getLaunchCalendar(millis, context), 0);

			views.setOnClickPendingIntent(R.id.header_button, pendingIntent);
			updateButtons(views, context, src, appWidgetId);
			
		} else if (displayMode == InformantWidget.MODE_TASK_LIST) {
			views.setInt(R.id.main_background, "setBackgroundColor", getColor(context, src, ThemePrefs.COLOR_BG_MAIN) & opacity);
			
			ModelTask.TaskFilter filter = new ModelTask.TaskFilter(prefs.getString("taskFilter", appWidgetId));
			
			// Two-level filters fill both header lines from their two levels; other filters show a
			// fixed tasks title above the filter description.
			if (filter.isTwoLevelFilter()) {
				views.setTextViewText(R.id.day_of_week, filter.getDescLevelOne(context));
				views.setTextViewText(R.id.date, filter.getDescLevelTwo(context, src));
			} else {
				views.setTextViewText(R.id.day_of_week, context.getText(R.string.title_tasks));
				views.setTextViewText(R.id.date, filter.getDescription(context, src));
			}

			Intent intent = getLaunchTasksIntent(src, filter);

			// The filter travels in an extra, which an equal intent would not replace: each widget
			// has its own request code and its newest filter.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.header_button, pendingIntent);				
			updateButtons(views, context, src, appWidgetId);
		}

		if (displayMode == InformantWidget.MODE_MONTH_GRID) {
			// The grid and the list share the body: one is made invisible while the other is
			// shown.
			views.setViewVisibility(R.id.models_list, View.INVISIBLE);
			views.setViewVisibility(R.id.grid_view, View.VISIBLE);
			views.setInt(R.id.day_back_button, "setVisibility", View.VISIBLE);
			views.setInt(R.id.day_next_button, "setVisibility", View.VISIBLE);
			views.setOnClickPendingIntent(R.id.day_next_button, getNextGridUpdateIntent(context, appWidgetId));
			views.setOnClickPendingIntent(R.id.day_back_button, getPrevGridUpdateIntent(context, appWidgetId));

			boolean monthGridOneWeekMode = prefs.getBoolean("monthGridOneWeekMode", appWidgetId);
			String prefName = monthGridOneWeekMode ? "gridOneWeekSelectedDay" : "gridMonthSelectedDay";
			int jDay = prefs.getInt(prefName, appWidgetId);
			// Full month mode shows only a centred month name. One-week mode shows the first and
			// seventh day of the week, the first day found from jDay, the context and the source.
			if (!monthGridOneWeekMode) {
				views.setViewVisibility(R.id.day_of_week, View.GONE);
				views.setViewVisibility(R.id.date, View.GONE);
				views.setViewVisibility(R.id.month_name, View.VISIBLE);
				views.setTextViewText(R.id.month_name, UtilsDate.jDayToMonthName(jDay));
				views.setInt(R.id.header_button, "setGravity", Gravity.CENTER);	
			} else {
				int firstJDay = UtilsDate.getJulianFirstDayOfWeek(jDay, context, src);
				String st1 = UtilsDate.dateToMediumString(context, UtilsDate.julianDayToDate(firstJDay));
				String st2 = UtilsDate.dateToMediumString(context, UtilsDate.julianDayToDate(firstJDay + 6));
				views.setTextViewText(R.id.day_of_week, st1);
				views.setTextViewText(R.id.date, st2);
			}

			WidgetData wd = getWidgetDataInstance(appWidgetId);
			// The grid is drawn from the cached WidgetData, so it shows whatever loadGridViewData
			// last stored for this widget.
			InformantWidgetGridView.performUpdate(views, context, appWidgetId, wd, jDay, monthGridOneWeekMode);

		} else {
			final Intent updateIntent;
			// Agenda and task-list modes pick their own services; any other mode reaching this
			// branch uses the day service.
			updateIntent = new Intent(context,
					(displayMode == InformantWidget.MODE_AGENDA)? InformantWidgetAgendaService.class :
						(displayMode == InformantWidget.MODE_TASK_LIST)? InformantWidgetTaskListService.class
								: InformantWidgetDayService.class);

			if (LOGD) {
				if (displayMode == InformantWidget.MODE_AGENDA) Log.i(TAG, "MODE_AGENDA");
				else if (displayMode == InformantWidget.MODE_TASK_LIST) Log.i(TAG, "MODE_TASK_LIST");
				else if (displayMode == InformantWidget.MODE_DAY) Log.i(TAG, "MODE_DAY");
			}

			updateIntent.putExtra("appWidgetId", appWidgetId);
			// Intent equality ignores extras, so turning the whole intent, widget id extra
			// included, into its data URI makes each widget's adapter intent distinct and gives
			// each widget its own row factory.
			updateIntent.setData(Uri.parse(updateIntent.toUri(Intent.URI_INTENT_SCHEME)));
			views.setViewVisibility(R.id.models_list, View.VISIBLE);
			views.setViewVisibility(R.id.grid_view, View.INVISIBLE);
			views.setRemoteAdapter(R.id.models_list, updateIntent);

			// After a short delay the collection is told its data changed, so the list reloads its
			// rows even when the adapter intent equals the one already bound.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.models_list);					
				}
			}, 100);

			// Rows supply only a fill-in intent (see getLaunchFillInIntent); this shared template
			// adds the action and task flags when a row is tapped.
			final PendingIntent updateEventIntent = getLaunchPendingIntentTemplate(context);
			views.setPendingIntentTemplate(R.id.models_list, updateEventIntent);
		}

		views.setOnClickPendingIntent(R.id.header_settings_button, getSettingsPendingIntent(context, appWidgetId));

		// The RemoteViews pushed here replace the widget's whole view, so every view setting
		// needed must be made above on each call.
		appWidgetManager.updateAppWidget(appWidgetId, views);

		if (LOGD) Log.d(TAG, "Widget update completed.");
	}


	// Shows the new-item button and binds it to this widget's new-item intent.
	static void updateButtons(RemoteViews views, Context context, int src, int appWidgetId) {
		views.setInt(R.id.header_new_item_button, "setVisibility", View.VISIBLE);

		PendingIntent intent = getNewItemPendingIntent(context, src, appWidgetId);
		views.setOnClickPendingIntent(R.id.header_new_item_button, intent);
	}
	

	// Labels for one day: the weekday name and either the special label from getDayName or, when
	// that is null, the medium date string.
	static class DayInfo {
		final int mJulianDay;
		final String mWeekdayLabel;
		final String mDayLabel;

		DayInfo(Context context, int todayJulianDay, int julianDay, Time recycle) {
			// The recycled Time turns the Julian day into millis for the date string, sparing a
			// new Time per day.
			long time = recycle.setJulianDay(julianDay);

			String dayLabel = UtilsDate.getDayName(context, julianDay, todayJulianDay);
			if (dayLabel==null)
				dayLabel = UtilsDate.dateToMediumString(context, time);

			mJulianDay = julianDay;
			mWeekdayLabel = UtilsDate.WEEKDAY_FULL[UtilsDate.julianDayToWeekday(julianDay)];
			mDayLabel = dayLabel;
		}

		DayInfo(int julianDay, String weekdayLabel, String dayLabel) {
			mJulianDay = julianDay;
			mWeekdayLabel = weekdayLabel;
			mDayLabel = dayLabel;
		}
	}

	// Any src other than SOURCE_PI_FULL maps to the demo package.
	public static String getSourcePath(int src) {
		return (src==InformantWidget.SOURCE_PI_FULL? InformantWidget.PACKAGE_FULL: InformantWidget.PACKAGE_DEMO);
	}
	
	// Reads the colour with this id from the source's theme provider. No cursor or no row leaves
	// 0, which is still passed through Utils.optimiseColor. Only SOURCE_PI_DEMO selects the demo
	// URI.
	public static int getColor(Context ctx, int src, int id) {
		Cursor c = ctx.getContentResolver().query(Uri.withAppendedPath(src==InformantWidget.SOURCE_PI_DEMO?
				PIContract.PITheme.CONTENT_URI_DEMO : PIContract.PITheme.CONTENT_URI, "" + id), null, null, null, null);
		int color = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				color = c.getInt(c.getColumnIndexOrThrow("color"));
			}
			c.close();
		}
		return Utils.optimiseColor(color);
	}
	
	// Reads one preference by key from the source's preference provider, giving "" when there is
	// no cursor or no row; the cursor is always closed.
	public static String getStringPref(Context ctx, int src, String key) {
		Cursor c = ctx.getContentResolver().query(Uri.withAppendedPath(src==InformantWidget.SOURCE_PI_DEMO?
				PIContract.PIPref.CONTENT_STRING_URI_DEMO : PIContract.PIPref.CONTENT_STRING_URI, key), null, null, null, null);
		String value = "";
		if (c != null) {
			if (c.moveToFirst()) {
				value = c.getString(c.getColumnIndexOrThrow("value"));
			}
			c.close();
		}
		return value;
	}

	// Same lookup as getStringPref against the integer URI, giving 0 when nothing is found.
	public static int getIntPref(Context ctx, int src, String key) {
		Cursor c = ctx.getContentResolver().query(Uri.withAppendedPath(src==InformantWidget.SOURCE_PI_DEMO?
				PIContract.PIPref.CONTENT_INT_URI_DEMO : PIContract.PIPref.CONTENT_INT_URI, key), null, null, null, null);
		int value = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				value = c.getInt(c.getColumnIndexOrThrow("value"));
			}
			c.close();
		}
		return value;
	}

	// Same lookup against the boolean URI; any nonzero stored value reads as true, and a missing
	// row reads as false.
	public static boolean getBooleanPref(Context ctx, int src, String key) {
		Cursor c = ctx.getContentResolver().query(Uri.withAppendedPath(src==InformantWidget.SOURCE_PI_DEMO?
				PIContract.PIPref.CONTENT_BOOL_URI_DEMO : PIContract.PIPref.CONTENT_BOOL_URI, key), null, null, null, null);
		boolean value = false;
		if (c != null) {
			if (c.moveToFirst()) {
				value = c.getInt(c.getColumnIndexOrThrow("value")) != 0;
			}
			c.close();
		}
		return value;
	}

	// ITEM_COLOR_TEXT derives the text colour from the background and item colours; ITEM_COLOR_BG
	// chooses using background, text and item colours. Any other setting returns textColor
	// unchanged.
	public static int getTextColor(int setting, int bgColor, int itemColor, int textColor) {
		if (setting == Prefs.ITEM_COLOR_TEXT) {
			textColor = Utils.makeColorContrast(bgColor, itemColor);
		}
		else if (setting == Prefs.ITEM_COLOR_BG) {
			textColor = Utils.pickContrastColor(bgColor, textColor, itemColor);
		}
		return textColor;
	}	

	public static Intent getLaunchCalendar(long time, Context context){
		Intent i = new Intent(Intent.ACTION_VIEW);

		// The calendar provider's time URI carries epoch millis, so a viewer opens at that moment.
		i.setData(Uri.parse("content://com.android.calendar/time/" + time));

		return i;
	}
	
	private static Intent getLaunchTasksIntent(int src, ModelTask.TaskFilter filter) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The tasks URI's authority is the source package name, so full and demo sources open
		// their own task screens.
		Uri uri = Uri.parse("content://" + getSourcePath(src) + "/tasks");
		intent.setData(uri);
		// The filter is sent in its string form, the same form the widget reads from its
		// "taskFilter" preference.
		intent.putExtra("taskFilter", filter.toString());
		return intent;
	}
	
	
	// Finds the next moment the widget needs a refresh: the earliest of the next midnight, any
	// future event start and the end of any ongoing event. Example at 10:00: an event from 11:00
	// to 12:00 gives 11:00, one from 09:00 to 10:30 gives 10:30, and past events are skipped.
	// Every model must be a BaseTimedModel.
	public static long calculateUpdateTime(ArrayList<ArrayList<BaseModel>> data, long now, String timezone) {
		long minUpdateTime = getNextMidnightTimeMillis(timezone);

		for (ArrayList<BaseModel> items: data) {
			for(BaseModel model: items) {
				long start = ((BaseTimedModel)model).getStartMillis();
				long end = ((BaseTimedModel)model).getEndMillis();
				if (now < start) {
					minUpdateTime = Math.min(minUpdateTime, start);
				} else if (now < end) {
					minUpdateTime = Math.min(minUpdateTime, end);
				}
			}
		}
		return minUpdateTime;
	}

	/**
     * Determines the next-closest upcoming midnight across local timezone and home timezone.
     */
    private static long getNextMidnightTimeMillis(String timezone) {
        // First midnight in the device zone: the day is bumped past its month's end if needed, and
        // normalize rolls it into the next month.
        Time time = new Time();
        time.setToNow();
        time.monthDay++;
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        long midnightDeviceTz = time.normalize(true);

        // The zone is set before setToNow so the second reading and midnight are in the home zone;
        // the earlier of the two midnights is returned.
        time.timezone = timezone;
        time.setToNow();
        time.monthDay++;
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        long midnightHomeTz = time.normalize(true);

        return Math.min(midnightDeviceTz, midnightHomeTz);
    }

    /**
     * Formats timestamp for information/debug purposes.
     */
    static public String formatDebugTime(long millis, long now) {
        Time time = new Time();
        time.set(millis);

        // Deltas above one minute are shown in whole minutes and all others in seconds, negatives
        // included, with integer division truncating. Example: 90 s ahead gives "+1 mins", 30 s
        // gives "+30 secs", and 5 minutes ago gives "-300 secs".
        long delta = millis - now;
        String s;
        if (delta > DateUtils.MINUTE_IN_MILLIS) {
            delta /= DateUtils.MINUTE_IN_MILLIS;
            s = String.format("[%d] %s (%+d mins)", millis, time.format("%H:%M:%S"), delta);
        } else {
            delta /= 1000;
            s = String.format("[%d] %s (%+d secs)", millis, time.format("%H:%M:%S"), delta);
        }
        return s;
    }

    static PendingIntent getNewItemPendingIntent(Context context, int src, int appWidgetId) {
		Intent intent = new Intent(context, NewItemSelector.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		// With request code 0 and extras ignored by intent equality, this per-widget data URI
		// keeps each widget's PendingIntent separate so it carries its own widget id.
		intent.setData(Uri.parse("content://" + AppWidgetManager.ACTION_APPWIDGET_CONFIGURE + "/" + appWidgetId));

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getActivity(context, 0 /* no requestCode */, intent, 0 /* no flags */);
    }
	
    static PendingIntent getLaunchPendingIntentTemplate(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setAction(Intent.ACTION_VIEW);
		// The template only sets action and flags; the data, begin and end come from each row's
		// fill-in intent.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent launchPendingIntentTemplate =
            PendingIntent.getActivity(context, 0 /* no requestCode */, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        return launchPendingIntentTemplate;
    }

	public static Intent getLaunchFillInIntent(Context context, long id, long begin, long end, int src) {
		Uri uri;
		String uriString = "content://com.android.calendar/events";
		// An id of 0 opens the events collection instead of one event; begin and end go along as
		// extras either way.
		if (id!=0) uriString += "/" + id;
		uri = Uri.parse(uriString);

		
		Intent fillInIntent = new Intent();
		fillInIntent.setData(uri);
		fillInIntent.putExtra("beginTime", begin);
		fillInIntent.putExtra("endTime", end);
		fillInIntent.setAction(Intent.ACTION_VIEW);
		return fillInIntent;
	}
	

	static PendingIntent getSettingsPendingIntent(Context context, int appWidgetId) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		// Same per-widget data URI trick as getNewItemPendingIntent, so each widget's settings
		// button opens the configuration of that widget.
		intent.setData(Uri.parse("content://" + AppWidgetManager.ACTION_APPWIDGET_CONFIGURE + "/" + appWidgetId));

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getActivity(context, 0 /* no requestCode */, intent, 0 /* no flags */);
    }

	/**
	 * Builds and returns the {@link PendingIntent} broadcasting the scheduled
	 * update action for all widget instances.
	 */
	static PendingIntent getUpdateIntent(Context context) {
		// Action, data and type must stay equal to those used when the alarm was scheduled, or the
		// cancel in onDisabled would not match it.
		Intent updateIntent = new Intent(Utils.getWidgetScheduledUpdateAction(context));
		updateIntent.setDataAndType(PIOwnCalendarContract.CONTENT_URI, InformantWidget.APPWIDGET_DATA_TYPE);

		return PendingIntent.getBroadcast(context, 0 /* no requestCode */, updateIntent, 0 /* no flags */);
	}

	/**
	 * Builds the broadcast that moves the given day mode widget to the next day.
	 */
	static PendingIntent getNextDayUpdateIntent(Context context, int appWidgetId) {
		Intent updateIntent = new Intent(context.getPackageName() + ACTION_NEXT_DAY_APPWIDGET_UPDATE);
		// The widget id in the data URI keeps each widget's PendingIntent distinct, and
		// UpdateReceiver reads it back with getIdFromDataUri.
		updateIntent.setData(Uri.parse(SCHEME_URI + appWidgetId));
		return PendingIntent.getBroadcast(context, 0, updateIntent, 0 /* no flags */);
	}

	/**
	 * Builds the broadcast that moves the given day mode widget to the previous day.
	 */
	static PendingIntent getPrevDayUpdateIntent(Context context, int appWidgetId) {
		Intent updateIntent = new Intent(context.getPackageName()
				+ ACTION_PREV_DAY_APPWIDGET_UPDATE);
		updateIntent.setData(Uri.parse(SCHEME_URI + appWidgetId));
		return PendingIntent.getBroadcast(context, 0, updateIntent, 0 /* no flags */);
	}
	
	/**
	 * Builds the broadcast that moves the given grid widget forward.
	 */
	static PendingIntent getNextGridUpdateIntent(Context context, int appWidgetId) {
		Intent updateIntent = new Intent(context.getPackageName() + ACTION_NEXT_GRID_APPWIDGET_UPDATE);
		updateIntent.setData(Uri.parse(SCHEME_URI + appWidgetId));
		return PendingIntent.getBroadcast(context, 0, updateIntent, 0 /* no flags */);
	}

	/**
	 * Builds the broadcast that moves the given grid widget back.
	 */
	static PendingIntent getPrevGridUpdateIntent(Context context, int appWidgetId) {
		Intent updateIntent = new Intent(context.getPackageName()
				+ ACTION_PREV_GRID_APPWIDGET_UPDATE);
		updateIntent.setData(Uri.parse(SCHEME_URI + appWidgetId));
		return PendingIntent.getBroadcast(context, 0, updateIntent, 0 /* no flags */);
	}	

	public static class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AppWidgetManager wm = AppWidgetManager.getInstance(context);
			// The id list kept by onUpdate and onDeleted; broadcast-wide actions reach every
			// widget in it.
			int[] ids = Prefs.getInstance(context).getIntArray("allWidgetIds4");
			if (LOGD)
				Log.d(TAG, "AppWidgetProvider got the intent: " + intent.toString());
			if (Utils.getWidgetUpdateAction(context).equals(action)
					|| action.equals(ACTION_PI3_DATA_CHANGED)
					|| action.equals(ACTION_PI3_DEMO_DATA_CHANGED)
					) {
				// Data-change broadcasts from either source reload every widget without changing
				// selected days.
				loadData(context, wm, ids);
			} else if (action.equals(context.getPackageName() + ACTION_NEW_DAY_STARTER)) {
				// The midnight alarm first resets every widget's selected days to today, then
				// reloads, so the new day is drawn.
				updateDay(ids, context);
				loadData(context, wm, ids);
			}  else if (action.equals(Intent.ACTION_PROVIDER_CHANGED)
					|| action.equals(Intent.ACTION_TIME_CHANGED)
					|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)
					|| action.equals(Intent.ACTION_DATE_CHANGED)
					|| action.equals(Utils.getWidgetScheduledUpdateAction(context))) {
				// Provider, clock, zone and date changes, and the scheduled update, reload every
				// widget while keeping their selected days.
				loadData(context, wm, ids);
			} else if(action.equals(context.getPackageName() + ACTION_NEXT_DAY_APPWIDGET_UPDATE)
					|| action.equals(context.getPackageName() + ACTION_PREV_DAY_APPWIDGET_UPDATE)) {
				// Navigation broadcasts affect only the widget named by their data URI: the stored
				// day is shifted first and then that widget alone is reloaded.
				int appWidgetId = getIdFromDataUri(intent.getData());
				if(action.equals(context.getPackageName() + ACTION_NEXT_DAY_APPWIDGET_UPDATE))
					setDayModeDay(1, appWidgetId, context);
				else 
					setDayModeDay(-1, appWidgetId, context);							
				loadData(context, wm, appWidgetId);
			} else if(action.equals(context.getPackageName() + ACTION_NEXT_GRID_APPWIDGET_UPDATE)
					|| action.equals(context.getPackageName() + ACTION_PREV_GRID_APPWIDGET_UPDATE)) {
				// Grid navigation picks week or month steps from the widget's one-week flag inside
				// setGridModeDay.
				boolean next = action.equals(context.getPackageName() + ACTION_NEXT_GRID_APPWIDGET_UPDATE);
				int appWidgetId = getIdFromDataUri(intent.getData());
				setGridModeDay(next, appWidgetId, context);
				loadData(context, wm, appWidgetId);
			} else if (action.equals(context.getPackageName() + DATA_LOADED_UPDATE)) {
				// Sent once grid data is ready; the widget id comes from the extras, not the data
				// URI, and only that widget is redrawn.
				int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				updateView(context, wm, appWidgetId);
			}
		}
	}
}
