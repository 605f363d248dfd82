/*
 * Supplies the rows of a widget's task list through a RemoteViewsService. The factory holds a
 * WidgetData for its widget id, which onDataSetChanged refreshes by loading the task list
 * synchronously and keeping a copy. getCount and getViewAt follow the same rules: no list yet
 * gives one loading row and sends a widget update broadcast, and an empty list gives one no-items
 * row. Task rows are built by TaskListItem, or by TaskSmallListItem in compact mode.
 */
package net.ixsaza.pi3widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import net.ixsaza.pi3widget.listitems.TaskListItem;
import net.ixsaza.pi3widget.listitems.TaskSmallListItem;
import net.ixsaza.pi3widget.model.BaseTimedModel;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;

public class InformantWidgetTaskListService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new TaskListFactory(this.getApplicationContext(), intent);
	}

    public static class TaskListFactory implements RemoteViewsService.RemoteViewsFactory {
        /**
         * Its five constants are used only to set the count returned by getViewTypeCount.
         */
        public enum ViewCount {
            NO_ITEMS, LOADING, REGULAR_TASKS, ALL_DAY_TASKS, SMALL_TASKS
        }

        private final static boolean LOGD = false;

        WidgetData mData;
        private int mAppWidgetId;

        public void updateData() {
            // Takes the provider's instance as is; onDataSetChanged later replaces it with a copy.
            this.mData = InformantWidgetProvider.getWidgetDataInstance(mAppWidgetId);
        }

        private Context mContext;

        protected TaskListFactory(Context context, Intent intent) {
            mContext = context;
            // Widget id 0 is used if the intent carries none.
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            updateData();
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            // If the provider has no data for this widget, mData keeps its previous value.
            WidgetData widgetData = InformantWidgetProvider.getWidgetDataInstance(mAppWidgetId);
            if (widgetData != null) {
                // Here we have to run synchronous method - calling loadTasksListSync
                widgetData.loadTasksListSync(mContext, mAppWidgetId);
                // After this, mData points at the object returned by copy() rather than at the
                // provider's instance.
                this.mData = widgetData.copy();
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public RemoteViews getLoadingView() {
            // You can create a custom loading view (for instance when getViewAt() is slow.) If you
            // return null here, you will get the default loading view.
            return new RemoteViews(mContext.getPackageName(), R.layout.appwidget_loading);
        }

        /**
         *
         * @param position position of the view in the task list
         * @return the view for the position, or null if it is out of range
         */
        @Override
        public RemoteViews getViewAt(int position) {

            RemoteViews result;

            Prefs prefs = Prefs.getInstance(mContext);
            int source = prefs.getInt("source", mAppWidgetId);
            boolean compactMode = prefs.getBoolean("compactModeKey", mAppWidgetId);

            // Only positions inside the list are drawn.
            if (position >= 0 && position < getCount()) {
                // No list yet means loading: the one row is the loading layout, clickable with a
                // launch fill-in intent built with zero ids.
                if (mData.getTasksList() == null) {
                    result =
                            new RemoteViews(mContext.getPackageName(), R.layout.appwidget_loading);
                    // Set the click fill-in intent.
                    final Intent fillInIntent =
                            InformantWidgetProvider.getLaunchFillInIntent(
                                    mContext,
                                    0, 0, 0, source);
                    result.setOnClickFillInIntent(R.id.appwidget_loading, fillInIntent);
                } else {
                    // For an empty list getItemAtPosition returns the Integer 0, which falls
                    // through to the no-items branch below.
                    Object task = getItemAtPosition(position);
                    if (task instanceof ModelTask) {
                        ModelTask tmReg = (ModelTask) task;
                        // Both builders get the task, the settings, the tags looked up by the
                        // task's mId, the tag details and the task's day.
                        if (compactMode) {
                            result = new TaskSmallListItem(mContext, mAppWidgetId)
                                    .createWithTask(
                                            tmReg,
                                            mData.mSettings, mData.mTaskTagsHelper.getTags().get(tmReg.mId),
                                            mData.mTaskTagsHelper.getTagsDetails(),
                                            tmReg.getDay()
                                    );
                        } else {
                            result = new TaskListItem(mContext, mAppWidgetId)
                                    .createWithTask(
                                            tmReg,
                                            mData.mSettings, mData.mTaskTagsHelper.getTags().get(tmReg.mId),
                                            mData.mTaskTagsHelper.getTagsDetails(),
                                            tmReg.getDay()
                                    );
                        }
                    } else {
                        result =
                                new RemoteViews(mContext.getPackageName(), R.layout.appwidget_no_items);
                        // Set the click fill-in intent.
                        final Intent fillInIntent =
                                InformantWidgetProvider.getLaunchFillInIntent(
                                        mContext, 0,
                                        0, 0, source);
                        result.setOnClickFillInIntent(R.id.appwidget_no_items, fillInIntent);
                        if (Utils.isAPI(16)) {
                            result.setTextViewTextSize(R.id.appwidget_no_items,
                                    TypedValue.COMPLEX_UNIT_SP, mData.mSettings.mHeaderTextSize);
                        }
                    }
                }
            } else {
                // Positions outside the list give null.
                result = null;
            }
            return result;
        }

        @Override
        public int getViewTypeCount() {
            // Number of possible types.
            return ViewCount.values().length;
        }

        @Override
        public int getCount() {
            // With no list yet, every call sends the widget update broadcast and reports one row
            // for the loading view.
            if (mData.getTasksList() == null) {
                // No data yet: ask for a widget update, the loading view is shown meanwhile.
                Intent intent = new Intent(Utils.getWidgetUpdateAction(mContext));
                mContext.sendBroadcast(intent);
                // Return 1 for the loading item.
                return 1;
            }
            // An empty list still reports one row, drawn as the no-items view.
            if (mData.getTasksList().size() == 0) {
                return 1;
            } else {
                return Math.max(1, mData.getTasksList().size());
            }
        }

        /**
         * Returns the task at position, or the Integer 0 when the list is missing or empty or
         * position is past its end; callers check the type.
         */
        Object getItemAtPosition(int position) {
            if (mData.getTasksList() == null || mData.getTasksList().size() == 0) {
                return 0;
            } else {
                if (position < mData.getTasksList().size()) return mData.getTasksList().get(position);
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Ids are 0 for the placeholder; otherwise they are a 31-based hash of the model's mId
            // and start millis. E.g. mId 5 and start 0 give 31 * (31 * 31 + 5) = 29946.
            // hasStableIds relies on these values.
            long result = 0;
            if (mData.getTasksList() != null && mData.getTasksList().size() != 0) {
                Object task = getItemAtPosition(position);
                if (task instanceof Integer) {
                    return ((Integer) task).intValue();
                } else if (task instanceof BaseTimedModel) {
                    BaseTimedModel bm = (BaseTimedModel) task;
                    final int prime = 31;
                    result = prime;
                    result = prime * result + (int) (bm.mId ^ (bm.mId >>> 32));
                    result = prime * result + (int) (bm.getStartMillis() ^ (bm.getStartMillis() >>> 32));
                }
            }
            return result;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Shows or hides a text view; text is written only when the view is made visible, so a
         * hidden view keeps its old text.
         */
        static void updateTextView(RemoteViews views, int textViewId, int visibility, String string) {
            views.setViewVisibility(textViewId, visibility);
            if (visibility == View.VISIBLE) {
                views.setTextViewText(textViewId, string);
            }
        }

    }
}
