package net.ixsaza.pi3widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import net.ixsaza.pi3widget.listitems.EventListItem;
import net.ixsaza.pi3widget.listitems.EventSmallListItem;
import net.ixsaza.pi3widget.listitems.NoteListItem;
import net.ixsaza.pi3widget.listitems.NoteSmallListItem;
import net.ixsaza.pi3widget.listitems.TaskListItem;
import net.ixsaza.pi3widget.listitems.TaskSmallListItem;
import net.ixsaza.pi3widget.model.BaseModel;
import net.ixsaza.pi3widget.model.BaseTimedModel;
import net.ixsaza.pi3widget.model.ModelInstance;
import net.ixsaza.pi3widget.model.ModelNote;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;

/**
 * Serves the rows of a day mode widget: the selected day's events, tasks and notes.
 */
public class InformantWidgetDayService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new DayFactory(this.getApplicationContext(), intent);
	}

	/**
	 * Turns the loaded items into rows. Each row has its Julian day, which picks its background;
	 * a row without a model is that day's header. A missing load shows one loading row, and no
	 * rows show one no-items row.
	 */
	public static class DayFactory implements RemoteViewsService.RemoteViewsFactory {
		/** Only counted: one value per distinct row layout. */
		public enum ViewCount {
			NO_ITEMS, LOADING, DAY_HEADER, EVENT, SMALL_EVENT, TASK, SMALL_TASK, NOTE, SMALL_NOTE
		}

		protected final Context mContext;
		protected final int mAppWidgetId;
		WidgetData mData;
		ArrayList<BaseModel> mRowModels;
		ArrayList<Integer> mRowDays;

		protected DayFactory(Context context, Intent intent) {
			mContext = context;
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}

		/** Loads the widget's data synchronously into its WidgetData. */
		protected void load(WidgetData widgetData) {
			widgetData.loadDayDataSync(mContext, mAppWidgetId);
		}

		/** Fills mRowModels and mRowDays from mData. */
		protected void buildRows() {
			int jDay = Prefs.getInstance(mContext).getInt("dayModeSelectedDay", mAppWidgetId);
			for (BaseModel model : mData.getModelDayList().get(0)) {
				addRow(model, jDay);
			}
		}

		protected void addRow(BaseModel model, int jDay) {
			mRowModels.add(model);
			mRowDays.add(jDay);
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {
			// Runs off the main thread, and the list waits for it, so the load is synchronous.
			// The rows read a copy, a fixed snapshot.
			WidgetData widgetData = InformantWidgetProvider.getWidgetDataInstance(mAppWidgetId);
			load(widgetData);
			mData = widgetData.copy();
			mRowModels = new ArrayList<BaseModel>();
			mRowDays = new ArrayList<Integer>();
			buildRows();
			scheduleUpdate();
		}

		/**
		 * Sets the next refresh at the next start or end of a loaded event or task, midnight at
		 * the latest.
		 */
		private void scheduleUpdate() {
			ArrayList<BaseModel> timed = new ArrayList<BaseModel>();
			for (BaseModel model : mRowModels) {
				if (model instanceof BaseTimedModel)
					timed.add(model);
			}
			ArrayList<ArrayList<BaseModel>> data = new ArrayList<ArrayList<BaseModel>>();
			data.add(timed);
			long updateTime = InformantWidgetProvider.calculateUpdateTime(data, System.currentTimeMillis(), Time.getCurrentTimezone());
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, updateTime, InformantWidgetProvider.getUpdateIntent(mContext));
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public RemoteViews getLoadingView() {
			return new RemoteViews(mContext.getPackageName(), R.layout.appwidget_loading);
		}

		@Override
		public RemoteViews getViewAt(int position) {
			if (position < 0 || position >= getCount())
				return null;
			int source = Prefs.getInstance(mContext).getInt("source", mAppWidgetId);
			if (mRowModels == null) {
				RemoteViews loading = getLoadingView();
				loading.setOnClickFillInIntent(R.id.appwidget_loading, InformantWidgetProvider.getLaunchFillInIntent(mContext, 0, 0, 0, source));
				return loading;
			}
			if (mRowModels.isEmpty()) {
				RemoteViews noItems = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_no_items);
				noItems.setOnClickFillInIntent(R.id.appwidget_no_items, InformantWidgetProvider.getLaunchFillInIntent(mContext, 0, 0, 0, source));
				if (Utils.isAPI(16)) {
					noItems.setTextViewTextSize(R.id.appwidget_no_items, TypedValue.COMPLEX_UNIT_SP, mData.mSettings.mHeaderTextSize);
				}
				return noItems;
			}
			BaseModel model = mRowModels.get(position);
			int jDay = mRowDays.get(position);
			if (model == null) {
				return createDayHeader(jDay);
			}
			boolean compactMode = Prefs.getInstance(mContext).getBoolean("compactModeKey", mAppWidgetId);
			WidgetDataSettings settings = mData.mSettings;
			if (model instanceof ModelInstance) {
				ModelInstance event = (ModelInstance) model;
				return compactMode ? new EventSmallListItem(mContext, mAppWidgetId).createWithEvent(event, settings, jDay)
						: new EventListItem(mContext, mAppWidgetId).createWithEvent(event, settings, jDay);
			} else if (model instanceof ModelTask) {
				ModelTask task = (ModelTask) model;
				return compactMode
						? new TaskSmallListItem(mContext, mAppWidgetId).createWithTask(task, settings,
								mData.mTaskTagsHelper.getTags().get(task.mId), mData.mTaskTagsHelper.getTagsDetails(), jDay)
						: new TaskListItem(mContext, mAppWidgetId).createWithTask(task, settings,
								mData.mTaskTagsHelper.getTags().get(task.mId), mData.mTaskTagsHelper.getTagsDetails(), jDay);
			} else {
				ModelNote note = (ModelNote) model;
				return compactMode
						? new NoteSmallListItem(mContext, mAppWidgetId).createWithNote(note, settings,
								mData.mNotesTagsHelper.getTags().get(note.mId), mData.mNotesTagsHelper.getTagsDetails(), jDay)
						: new NoteListItem(mContext, mAppWidgetId).createWithNote(note, settings,
								mData.mNotesTagsHelper.getTags().get(note.mId), mData.mNotesTagsHelper.getTagsDetails(), jDay);
			}
		}

		/** The header above a day's rows: its name, or its date, and its weekday. */
		RemoteViews createDayHeader(int jDay) {
			InformantWidgetProvider.DayInfo info = new InformantWidgetProvider.DayInfo(mContext,
					UtilsDate.getTodayJulianDay(), jDay, new Time());
			RemoteViews header = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_day);
			header.setTextViewText(R.id.day_date, info.mDayLabel + ", " + info.mWeekdayLabel);
			header.setTextColor(R.id.day_date, mData.mSettings.mTextColor);
			if (Utils.isAPI(16)) {
				header.setTextViewTextSize(R.id.day_date, TypedValue.COMPLEX_UNIT_SP, mData.mSettings.mHeaderTextSize);
			}
			header.setOnClickFillInIntent(R.id.day_date, InformantWidgetProvider.getLaunchCalendar(UtilsDate.julianDayToDate(jDay), mContext));
			return header;
		}

		@Override
		public int getViewTypeCount() {
			return ViewCount.values().length;
		}

		@Override
		public int getCount() {
			if (mRowModels == null) {
				// No data yet: ask for a widget update, the loading row is shown meanwhile.
				mContext.sendBroadcast(new Intent(Utils.getWidgetUpdateAction(mContext)));
				return 1;
			}
			return Math.max(1, mRowModels.size());
		}

		/**
		 * Combines the row's day, item id and start time, so an item shown on several days gets
		 * one id per day. Placeholders and headers get their day alone.
		 */
		@Override
		public long getItemId(int position) {
			if (mRowModels == null || position >= mRowModels.size())
				return 0;
			final int prime = 31;
			long result = prime + mRowDays.get(position);
			BaseModel model = mRowModels.get(position);
			if (model != null) {
				result = prime * result + (int) (model.mId ^ (model.mId >>> 32));
				result = prime * result + (int) (model.getStartMillis() ^ (model.getStartMillis() >>> 32));
				result = prime * result + model.getClass().getName().hashCode();
			}
			return result;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
