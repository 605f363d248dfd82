/*
 * Loads notes, tasks and calendar event instances for one app widget from content providers,
 * filters them by that widget's preferences, and publishes them in mModelList. Each entry point
 * first creates a fresh settings object, then chooses real or demo URIs from the "source"
 * preference and queries the providers. The results go to setModels, which builds one list per day
 * starting at mFirstJulianDay, to setModelsDayMode, which builds a single list for the selected
 * day, or to setTaskModels, which builds a single sorted task list. Grid loading runs the query on
 * an AsyncTask; when it finishes it sets mHasNewData and broadcasts a DATA_LOADED_UPDATE intent
 * carrying the widget id. Each load builds a new outer list and assigns it to mModelList rather
 * than editing the old one, and copy() deep-clones that list together with the settings and tag
 * helpers.
 */
package net.ixsaza.pi3widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3contract.provider.PIOwnCalendarContract;
import net.ixsaza.pi3widget.model.BaseModel;
import net.ixsaza.pi3widget.model.ItemTagDetail;
import net.ixsaza.pi3widget.model.ModelComparators;
import net.ixsaza.pi3widget.model.ModelInstance;
import net.ixsaza.pi3widget.model.ModelNote;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.model.TagsHelper;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.prefs.TaskSortOrderInfo;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;

public class WidgetData {
	/**
	 * Agenda loads cover today through today + MAX_DAYS inclusive, so there are 32 day buckets.
	 */
	static final int MAX_DAYS = 31; // max number of days to widget display

	/**
	 * The 31L literal makes the product a long; as an int, 2,678,400,000 would exceed
	 * Integer.MAX_VALUE.
	 */
	private static final long SEARCH_DURATION = 31L * 24 * 60 * 60 * 1000; // max search duration (milliseconds)

	/**
	 * Set only by loadCompleted at the end of an asynchronous grid load, and carried over by
	 * copy().
	 */
	public boolean mHasNewData = false; // true if loaded new data
	/**
	 * Filled by ItemTagDetail during each load that includes tasks; the object itself is replaced
	 * only in a copy.
	 */
	public TagsHelper mTaskTagsHelper = new TagsHelper();
	public TagsHelper mNotesTagsHelper = new TagsHelper();

	public WidgetDataSettings mSettings; // settings

	/**
	 * In agenda and grid modes, index i holds the models for julian day mFirstJulianDay + i, and
	 * one model may sit in several days. In day mode and in the task list it holds exactly one
	 * list.
	 */
	ArrayList<ArrayList<BaseModel>> mModelList = new ArrayList<ArrayList<BaseModel>>();

	/**
	 * Written only by setModels, so day-mode and task-list loads leave the previous value in
	 * place.
	 */
	public int mFirstJulianDay; // first julian day

	/**
	 * Used for day-range task loads only; the task list builds its own selection from the task
	 * filter.
	 */
	private static final String TASK_SELECTION = "visible=1 AND completed=0"; // task selection

	/**
	 * Chosen in loadDataSync: from API 11 up, this form is used when mACalVisibility is set,
	 * otherwise the _PI form; below API 11 the GINGERBREAD form is used. Each form drops rows with
	 * attendee status 2.
	 */
	private static final String EVENT_SELECTION_HIDE_DECLINED = "visible=1 AND selfAttendeeStatus!=2";
	private static final String EVENT_SELECTION_HIDE_DECLINED_GINGERBREAD = "selfAttendeeStatus!=2";
	/**
	 * %s is filled with mSettings.mHiddenCalendars as is, so that value must form a valid SQL IN
	 * list.
	 */
	private static final String EVENT_SELECTION_HIDE_DECLINED_PI = "calendar_id NOT IN (%s) AND selfAttendeeStatus!=2";

	/**
	 * The LIMIT is appended to the sort clause, which caps the rows the provider returns. It
	 * duplicates EVENT_MAX_COUNT, so both must be changed together.
	 */
	private static final String EVENT_SORT_ORDER = "startDay ASC, startMinute ASC, endDay ASC, endMinute ASC LIMIT 503";

	static final int EVENT_MAX_COUNT = 503; // max event count to load

	/**
	 * Both placeholders are bound to jFrom and jTo, giving an inclusive range of uncompleted
	 * notes.
	 */
	private static final String NOTE_SELECTION = "pinDay>=? AND pinDay<=? AND completedDay=0";

	/**
	 * Only the provider order; every load sorts again with ModelComparators afterwards.
	 */
	private static final String TASK_SORT_ORDER = "startDate ASC, endDate DESC, title ASC";

	/**
	 * Creates settings lazily, and afterwards returns the cached object even when called with a
	 * different appWidgetId.
	 */
	public WidgetDataSettings getSettings(Context context, int appWidgetId) {
		if (mSettings == null) {
			createSettings(context, appWidgetId);
		}

		return mSettings;
	}

	/** Returns all models */
	public ArrayList<ArrayList<BaseModel>> getModelDayList() {
		return mModelList;
	}

	/** Returns tasks list */
	public ArrayList<BaseModel> getTasksList() {
		// Null before the first load. In agenda mode the result is the first day's bucket, not a
		// task list.
		if (mModelList == null || mModelList.size() == 0)
			return null;

		return mModelList.get(0);
	}

	/** Create settings object */
	public void createSettings(Context context, int appWidgetId) {
		mSettings = new WidgetDataSettings();
		mSettings.createSettings(context, appWidgetId, false);
	}

	/** Load tasks list sync */
	public void loadTasksListSync(Context context, int appWidgetId) {
		// Settings are rebuilt on every load so that preference changes take effect.
		createSettings(context, appWidgetId);
		
		final Prefs prefs = Prefs.getInstance(context);
		int source = prefs.getInt("source", appWidgetId);
		boolean demo = source == InformantWidget.SOURCE_PI_DEMO;

		Uri tasksUri = demo ? PIContract.PITasks.CONTENT_URI_DEMO
				: PIContract.PITasks.CONTENT_URI;

		ArrayList<BaseModel> models = new ArrayList<BaseModel>();

		ModelTask.TaskFilter taskFilter = new ModelTask.TaskFilter(prefs.getString("taskFilter", appWidgetId));
		// Completed tasks are excluded only if the filter's selection excludes them;
		// TASK_SELECTION is not applied here.
		String selection = "visible=1 AND " + taskFilter.getFilterSelection();

		Cursor tasksCursor = context.getContentResolver().query(tasksUri, ModelTask.TASK_PROJECTION, selection, null, TASK_SORT_ORDER);
		ModelTask.buildTasksFromCursor(models, tasksCursor, context);
		// Parent tasks are loaded into the same list before the cursor is closed and before tag
		// details are read from the models.
		ModelTask.loadParentTasks(models, context);

		if (tasksCursor != null)
			tasksCursor.close();

		// Load tag details
		ItemTagDetail.loadTaskTagDetails(context, models, mTaskTagsHelper.getTags(), mTaskTagsHelper.getTagsDetails());

		setTaskModels(models, context, appWidgetId, source);
	}

	/** Set models dedicated for tasks list */
	public void setTaskModels(ArrayList<BaseModel> modelsList, Context context, int appWidgetId, int source) {
		// Every element must be a ModelTask; any other model type makes the cast throw
		// ClassCastException.
		ArrayList<ModelTask> newTasks = new ArrayList<ModelTask>();
		for (BaseModel item : modelsList) {
			newTasks.add((ModelTask) item);
		}
		
		ArrayList<TaskSortOrderInfo> sortInfo = TaskSortOrderInfo.stringToArray(InformantWidgetProvider.getStringPref(context, source, "appTaskSortOrder1"));

		final int jdToday = UtilsDate.getTodayJulianDay();
		// The comparator takes this as a boolean, whereas the day and agenda sorts pass the raw
		// importance preference.
		final boolean importantFinal = InformantWidgetProvider.getIntPref(context, source, "taskImportance") == Prefs.TASK_IMPORTANCE_FC;

		// Sorting comes first; sortTasksChildParentRelation then regroups the sorted list, so
		// running it last keeps children next to their parents.
		Collections.sort(newTasks, new Comparator<ModelTask>() {
			@Override
			public int compare(ModelTask s1, ModelTask s2) {
				return ModelComparators.compareTasks(s1, s2, sortInfo, jdToday, importantFinal);
			}
		});

		ArrayList<BaseModel> newTasksBase = new ArrayList<BaseModel>();
		for (ModelTask item : newTasks) {
			newTasksBase.add(item);
		}
		
		// Sort tasks by child / parent relation
		ModelTask.sortTasksChildParentRelation(newTasksBase);

		// The only list, at index 0 where getTasksList reads it; it replaces the previous load.
		ArrayList<ArrayList<BaseModel>> modelList = new ArrayList<ArrayList<BaseModel>>();
		modelList.add(newTasksBase);
		// Replaces any earlier list, including a per-day agenda list.
		mModelList = modelList;
	}

	/** Load day widget data sync */
	public void loadDayDataSync(Context context, int appWidgetId) {
		createSettings(context, appWidgetId);
		int jDay = Prefs.getInstance(context).getInt("dayModeSelectedDay", appWidgetId);
		// With jFrom equal to jTo the providers return one day, and loadDataSync then routes the
		// result through day mode or agenda bucketing according to the "mode" preference.
		loadDataSync(context, appWidgetId, jDay, jDay);
	}

	/** Load agenda widget data sync */
	public void loadAgendaDataSync(Context context, int appWidgetId) {
		createSettings(context, appWidgetId);
		int from = UtilsDate.getTodayJulianDay();
		// For example, today 2460000 loads 2460000..2460031.
		int to = from + MAX_DAYS;

		loadDataSync(context, appWidgetId, from, to);
	}

	/** Load grid widget data */
	public void loadGridViewData(Context context, int appWidgetId, int selectedJDay, boolean weekMode) {
		createSettings(context, appWidgetId);
		final Prefs prefs = Prefs.getInstance(context);
		int source = prefs.getInt("source", appWidgetId);

        Calendar cSelectedDate = Calendar.getInstance();
        final long lDate = UtilsDate.julianDayToDate(selectedJDay);
        cSelectedDate.setTimeInMillis(Utils.truncateDate(lDate));
        if (!weekMode) {
        	// Month mode starts from day 1 of the month; week mode starts from the selected day.
        	cSelectedDate.set(Calendar.DATE, 1);
	    }
        long lDateFrom = cSelectedDate.getTimeInMillis();
        long lDateTo = 0;
        
        if (weekMode)
        {
        	// lDateTo is exclusive here: seven days, or one month, after the start.
        	lDateTo = UtilsDate.addDays(lDateFrom, 7);
        }
        else
        {
        	lDateTo = UtilsDate.addMonthToDate(lDateFrom);
        }

        // Move back until first view day
        while (!UtilsDate.isFirstWeekDay(lDateFrom, context, source))
        {
        	// Widens the range backwards to the first weekday configured for this source, so the
        	// grid starts on a full week.
        	lDateFrom = UtilsDate.addDays(lDateFrom, -1);
        }
        
        // Move forward until last view day
        lDateTo =  UtilsDate.addDays(lDateTo, -1);
        // After stepping back one day, lDateTo is the last included day; it is then pushed forward
        // to the configured week end. For example, a 30-day month starting on a Wednesday with
        // Monday-first weeks runs from the Monday two days earlier to the Sunday on or after the
        // 30th.
        while (!UtilsDate.isLastWeekDay(lDateTo, context, source))
        {
        	lDateTo = UtilsDate.addDays(lDateTo, 1);
        }

		int firstJDay = UtilsDate.getJulianDay(lDateFrom);
		int lastJDay = UtilsDate.getJulianDay(lDateTo);
		loadData(context, appWidgetId, firstJDay, lastJDay);
	}
	
	/** Asynchronously loads data and calls loadCompleted() when done. */
	private void loadData(final Context context, final int appWidgetId, final int jFrom, final int jTo) {
		// loadDataSync runs on a background thread and writes mModelList there; onPostExecute runs
		// on the main thread and triggers the broadcast.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				loadDataSync(context, appWidgetId, jFrom, jTo);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean loadResult) {
				loadCompleted(context, appWidgetId);
			}

		}.execute();
	}

	/** Loads data sync */
	private void loadDataSync(Context context, int appWidgetId, int jFrom, int jTo) {
		// Requires mSettings to be set, because the event selection and setModels read it; every
		// caller calls createSettings first.
		final Prefs prefs = Prefs.getInstance(context);
		int source = prefs.getInt("source", appWidgetId);

		boolean demo = source == InformantWidget.SOURCE_PI_DEMO;
		Uri notesUri;
		Uri eventsUri;
		if (demo) {
			notesUri = PIContract.PINotes.CONTENT_URI_DEMO;
			eventsUri = PIOwnCalendarContract.Instances.CONTENT_URI_DEMO;
		} else {
			notesUri = PIContract.PINotes.CONTENT_URI;
			eventsUri = PIOwnCalendarContract.Instances.CONTENT_URI;
		}

		// Notes, tasks and events are appended to this single list in that order, and the day or
		// agenda step later sorts them.
		ArrayList<BaseModel> models = new ArrayList<BaseModel>();

		// Notes
		if (prefs.getBoolean("showNotes", appWidgetId)) {
			Cursor notesCursor = context.getContentResolver().query(notesUri, ModelNote.NOTE_PROJECTION, NOTE_SELECTION,
					new String[] { String.valueOf(jFrom), String.valueOf(jTo) }, null);

			ModelNote.buildNotesFromCursor(models, notesCursor, context);

			if (notesCursor != null)
				notesCursor.close();

			// Load tag details
			ItemTagDetail.loadNoteTagDetails(context, models, mNotesTagsHelper.getTags(), mNotesTagsHelper.getTagsDetails());
		}

		// Tasks
		if (prefs.getBoolean("showTasks", appWidgetId)) {
			// The day range travels in the URI path as "jFrom/jTo", not in the selection.
			Uri tasksByDayUri = Uri.withAppendedPath(demo ? PIContract.PITasks.CONTENT_BY_DAY_URI_DEMO : PIContract.PITasks.CONTENT_BY_DAY_URI, jFrom + "/" + jTo);
			Cursor tasksCursor = context.getContentResolver().query(tasksByDayUri, ModelTask.TASK_PROJECTION, TASK_SELECTION, null, TASK_SORT_ORDER);
			ModelTask.buildTasksFromCursor(models, prefs.getInt("source", appWidgetId), tasksCursor, context, jFrom, jTo);

			if (tasksCursor != null)
				tasksCursor.close();

			// Load tag details
			ItemTagDetail.loadTaskTagDetails(context, models, mTaskTagsHelper.getTags(), mTaskTagsHelper.getTagsDetails());
		}

		// Events
		if (prefs.getBoolean("showEvents", appWidgetId)) {

			String hideDeclined;
			if (Utils.isAPI(11)) {
				if (mSettings.mACalVisibility)
					hideDeclined = EVENT_SELECTION_HIDE_DECLINED;
				else
					hideDeclined = String.format(EVENT_SELECTION_HIDE_DECLINED_PI, mSettings.mHiddenCalendars);
			} else {
				hideDeclined = EVENT_SELECTION_HIDE_DECLINED_GINGERBREAD;
			}

			// The millisecond range runs from the start of jFrom to the start of jTo + 1, so the
			// whole last day is included; a day-mode load of day J queries [J, J+1).
			String start = Long.toString(UtilsDate.julianDayToDate(jFrom));
			String end = Long.toString(UtilsDate.julianDayToDate(jTo + 1));
			Uri instantEventsUri = Uri.withAppendedPath(eventsUri, start + "/" + end);
			Cursor eventsCursor = context.getContentResolver().query(instantEventsUri, ModelInstance.EVENT_PROJECTION, hideDeclined, null, EVENT_SORT_ORDER);

			ArrayList<BaseModel> events = new ArrayList<BaseModel>();

			boolean hidePassedEvents = prefs.getBoolean("hidePastEvents", appWidgetId);
			// The last argument is the inverse of the "hidePastEvents" preference.
			ModelInstance.buildEventsFromCursor(demo, events, eventsCursor, context, jFrom, jTo, !hidePassedEvents);
			ModelInstance.loadTagColors(context, events, demo);
			ModelInstance.loadEventInfo(context, events, demo);
			// filterCalendars returns a list that replaces the built one before it is merged in.
			events = ModelInstance.filterCalendars(events, context, appWidgetId);

			models.addAll(events);

			if (eventsCursor != null)
				eventsCursor.close();

		}

		if (isMode(InformantWidget.MODE_DAY, context, appWidgetId)) {
			setModelsDayMode(models, context, source, appWidgetId);
		} else {
			// dayCount is inclusive; for example, 100..131 gives 32 buckets.
			setModels(jFrom, jTo - jFrom + 1, models, context, appWidgetId);
		}
	}

	/** Loading completed */
	private void loadCompleted(Context context, int appWidgetId) {
		mHasNewData = true;

		// Send broadcast to force widget update
		Intent broadcastIntent = new Intent(context.getPackageName() + ".DATA_LOADED_UPDATE");
		broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		context.sendBroadcast(broadcastIntent);
	}

	/** Widget is in specific MODE */
	private boolean isMode(int mode, Context context, int appWidgetId) {
		return mode == Prefs.getInstance(context).getInt("mode", appWidgetId);
	}

	/** Build models with day mode setup */
	private void setModelsDayMode(ArrayList<BaseModel> models, Context context, int source, int appWidgetId) {
		ArrayList<ArrayList<BaseModel>> modelList = new ArrayList<ArrayList<BaseModel>>();
		ArrayList<BaseModel> list = new ArrayList<BaseModel>();

		Prefs prefs = Prefs.getInstance(context);
		// Day mode filters by the stored selected day, not by the jFrom that was queried.
		int julianDay = prefs.getInt("dayModeSelectedDay", appWidgetId);

		boolean showTasksUndated = false;
		boolean showTasksOverdue = false;
		boolean showTasksStarred = false;
		// A value of 0 means the flags below have not been read yet. It is filled in by the first
		// task not completed on the selected day and stays 0 if there is no such task, and in that
		// case the sort also receives 0.
		int jdToday = 0;
		boolean localTimes = InformantWidgetProvider.getBooleanPref(context, source, "calendarLocalTimezone");

		int taskLogic1Day = InformantWidgetProvider.getIntPref(context, source, "taskLogic1Day");
		
		for (BaseModel model : models) {
			// Events
			if (model instanceof ModelInstance) {
				ModelInstance instant = (ModelInstance) model;
				// With local times or all-day drawing, the stored julian days are compared;
				// otherwise the absolute start and end are converted to julian days.
				if (localTimes || instant.drawAsAllDay()) {
					if (instant.startDay <= julianDay && instant.endDay >= julianDay) {
						list.add(instant);
					}
				} else if (julianDay >= UtilsDate.getJulianDay(instant.getStartAbsoluteMillis()) && julianDay <= UtilsDate.getJulianDay(instant.getEndAbsoluteMillis())) {
					list.add(instant);
				}

			} else if (model instanceof ModelTask) {
				ModelTask task = (ModelTask) model;

				// A task completed on the selected day is shown without any of the date rules
				// below.
				if (task.mCompletedDay == julianDay) {
					list.add(task);
				} else {
					// Tasks
					if (jdToday == 0) {
						jdToday = UtilsDate.getTodayJulianDay();
						// The "Today" preferences count only when the selected day is today, while
						// the "Everyday" ones are OR'ed in for any day.
						if (jdToday == julianDay) {
							showTasksUndated = InformantWidgetProvider.getBooleanPref(context, source, "taskUndatedToday");
							showTasksOverdue = InformantWidgetProvider.getBooleanPref(context, source, "taskOverdueToday");
							showTasksStarred = InformantWidgetProvider.getBooleanPref(context, source, "taskStarredToday");
						}

						showTasksUndated |= InformantWidgetProvider.getBooleanPref(context, source, "taskUndated1DayEveryday");
						showTasksOverdue |= InformantWidgetProvider.getBooleanPref(context, source, "taskOverdue1DayEveryday");
						showTasksStarred |= InformantWidgetProvider.getBooleanPref(context, source, "taskStarred1DayEveryday");
					}

					// Starred, undated and overdue tasks are shown regardless of their dates
					boolean show = false;
					if (showTasksStarred && task.isStarred())
						show = true;

					if (!show && showTasksUndated && task.isUndated())
						show = true;

					if (!show && showTasksOverdue && task.isOverdue(julianDay))
						show = true;

					if (!show) {
						boolean hide;
						// For a task running from day 10 to day 12, viewed on day 11: in-progress
						// logic shows it, and due logic hides it because 12 != 11.
						if (taskLogic1Day == Prefs.TASK_LOGIC_IN_PROGRESS) {
							// logic 0 (start <= day <= end)
							hide = task.mStartDay > julianDay || (task.mEndDay != 0 && task.mEndDay < julianDay);
						} else {
							// logic 1 (end == day)
							hide = task.mEndDay != julianDay;
						}

						// A task with no start shows only on its end day, and one with no end
						// shows from its start day onward. For example, start 0 and end 15 viewed
						// on day 14 passes the in-progress test but is hidden here.
						hide = hide || (task.mStartDay == 0 && task.mEndDay != julianDay)
								|| (task.mEndDay == 0 && task.mStartDay > julianDay);
						show = !hide;
					}

					if (show) {
						list.add(task);
					}
				}
			} else if (model instanceof ModelNote) {
				ModelNote note = (ModelNote) model;
				if (note.getPinDay() == julianDay) {
					list.add(note);
				}
			}

		}

		// Parent tasks are loaded only for the filtered list, before sorting.
		ModelTask.loadParentTasks(list, context);

		// Sort
		ArrayList<TaskSortOrderInfo> sortInfo = TaskSortOrderInfo.stringToArray(InformantWidgetProvider.getStringPref(context, source, "appTaskSortOrder1"));
		int taskType = InformantWidgetProvider.getIntPref(context, source, "calendarTasks");
		int importanceType = InformantWidgetProvider.getIntPref(context, source, "taskImportance");
		// The child/parent regrouping must run after this sort.
		Collections.sort(list, ModelComparators.eventTaskComparator(sortInfo, jdToday, taskType, importanceType));
		
		// Sort tasks by child / parent relation
		ModelTask.sortTasksChildParentRelation(list);

		modelList.add(list);

		mModelList = modelList;
	}

	/** Build models with agenda setup */
	private void setModels(int firstJulianDay, int dayCount, ArrayList<BaseModel> models, Context context, int appWidgetId) {
		mFirstJulianDay = firstJulianDay;

		ArrayList<ArrayList<BaseModel>> modelList = new ArrayList<ArrayList<BaseModel>>();
		// One empty list is created for each day, so the index writes below stay in bounds even
		// when there are no models.
		for (int i = 0; i < dayCount; i++) {
			ArrayList<BaseModel> list = new ArrayList<BaseModel>();
			modelList.add(list);
		}

		if (models != null && models.size() != 0) {
			int source = Prefs.getInstance(context).getInt("source", appWidgetId);
			// Unlike day mode, only the "Today" preferences apply here, and such tasks go into
			// bucket 0.
			boolean taskUndated1Day = InformantWidgetProvider.getBooleanPref(context, source, "taskUndatedToday");
			boolean taskOverdue1Day = InformantWidgetProvider.getBooleanPref(context, source, "taskOverdueToday");

			for (BaseModel model : models) {

				if (!(model instanceof ModelInstance) && !(model instanceof ModelTask) && !(model instanceof ModelNote)) {
					continue;
				}

				int startIndex = 0;
				int endIndex = 0;

				if (model instanceof ModelInstance) {
					ModelInstance item = (ModelInstance) model;
					startIndex = item.startDay - firstJulianDay;
					// endIndex is exclusive. With first day 100 and an event on days 99..101, the
					// indexes are -1 and 3, which are clamped below to buckets 0, 1 and 2.
					endIndex = item.endDay - firstJulianDay + 1;

				} else if (model instanceof ModelNote) {
					ModelNote item = (ModelNote) model;
					startIndex = item.mPinDay - firstJulianDay;
					endIndex = startIndex + 1;

				} else {
					ModelTask item = (ModelTask) model;
					// Overdue is judged against the first displayed day, not against today.
					if (taskOverdue1Day && item.isOverdue(firstJulianDay)) {
						modelList.get(0).add(model);
						continue;
					} else if (taskUndated1Day && item.isUndated()) {
						modelList.get(0).add(model);
						continue;
					} else {
						// Tasks without dates are skipped unless the undated preference has
						// already placed them.
						if(item.mStartDay == 0 && item.mEndDay == 0)
							continue;
							
						startIndex = item.mStartDay == 0 ? item.mEndDay - firstJulianDay : item.mStartDay - firstJulianDay;
						// A missing start falls back to the end day; a missing end uses
						// Integer.MAX_VALUE, which is later clamped so the task runs to the last
						// bucket.
						endIndex = item.mEndDay == 0 ? Integer.MAX_VALUE : item.mEndDay - firstJulianDay + 1;
					}
				}

				if (startIndex >= dayCount && endIndex < 0) {
					continue;
				}

				// Put task on last day
				if (model instanceof ModelTask && mSettings.mTasksLogic == InformantWidget.TASKS_LOGIC_DUE) {
					// Under the due logic a task goes only into the bucket of its end day. For
					// example, an end day equal to the first day gives endIndex 1 and bucket 0,
					// and an open end (MAX_VALUE) is dropped.
					if (endIndex <= 0 || endIndex > dayCount) {
						continue;
					} else {
						modelList.get(endIndex - 1).add(model);
						continue;
					}
				}

				if (startIndex < 0) {
					startIndex = 0;
				}

				// A startIndex equal to dayCount passes this check, but the loop below then adds
				// nothing.
				if (startIndex > dayCount || endIndex < 0) {
					continue;
				}

				if (endIndex > dayCount) {
					endIndex = dayCount;
				}

				// The same model object is added to each day it spans.
				for (int i = startIndex; i < endIndex; i++) {
					modelList.get(i).add(model);
				}

			}

			// Sort
			ArrayList<TaskSortOrderInfo> sortInfo = TaskSortOrderInfo.stringToArray(InformantWidgetProvider.getStringPref(context, source, "appTaskSortOrder1"));
			int jdToday = UtilsDate.getTodayJulianDay();
			int taskType = InformantWidgetProvider.getIntPref(context, source, "calendarTasks");
			int importanceType = InformantWidgetProvider.getIntPref(context, source, "taskImportance");

			for (ArrayList<BaseModel> list : modelList) {
				// Each day's list is sorted separately, so a model shared between days is ordered
				// within each of them.
				ModelTask.loadParentTasks(list, context);
				Collections.sort(list, ModelComparators.eventTaskComparator(sortInfo, jdToday, taskType, importanceType));
				
				// Sort tasks by child / parent relation
				ModelTask.sortTasksChildParentRelation(list);
			}

			mModelList = modelList;
		} else {
			// The empty buckets are still published, so the list size always equals dayCount.
			mModelList = modelList;
		}
	}

	/** Return copy of widget data */
	public WidgetData copy() {
		WidgetData copy = new WidgetData();

		copy.mTaskTagsHelper = mTaskTagsHelper.copy();
		copy.mNotesTagsHelper = mNotesTagsHelper.copy();
		// Models are cloned per day, so a model shared by several days becomes a separate clone in
		// each day.
		copy.mModelList = copyModelList();

		if (mSettings != null) {
			copy.mSettings = mSettings.copy();
		}

		copy.mFirstJulianDay = mFirstJulianDay;
		copy.mHasNewData = mHasNewData;

		return copy;
	}

	/** Return copy of model list */
	private ArrayList<ArrayList<BaseModel>> copyModelList() {
		ArrayList<ArrayList<BaseModel>> copy = new ArrayList<ArrayList<BaseModel>>();

		for (ArrayList<BaseModel> baseModelsArray : mModelList) {
			copy.add(copyBaseModels(baseModelsArray));
		}

		return copy;
	}

	/** Return copy of BaseModels array list */
	private ArrayList<BaseModel> copyBaseModels(ArrayList<BaseModel> list) {
		ArrayList<BaseModel> copy = new ArrayList<BaseModel>();

		try {
			for (BaseModel modelBase : list) {
				// Only these three types are cloned; any other BaseModel is left out of the copy.
				if (modelBase instanceof ModelTask) {
					copy.add((BaseModel) ((ModelTask) modelBase).clone());
				} else if (modelBase instanceof ModelInstance) {
					copy.add((BaseModel) ((ModelInstance) modelBase).clone());
				} else if (modelBase instanceof ModelNote) {
					copy.add((BaseModel) ((ModelNote) modelBase).clone());
				}
			}

		} catch (CloneNotSupportedException e) {
			// A checked clone failure is turned into an unchecked Error.
			throw new Error();
		}

		return copy;
	}
}
