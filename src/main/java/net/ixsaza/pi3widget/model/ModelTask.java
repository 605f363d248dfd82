/*
 * Holds one task row from the task content provider as a model that the widget can sort and draw,
 * and has the static helpers that query and build such models. The loaders build a query URI,
 * which is ranged by day or plain, and add the "visible=1" condition. Each cursor row goes through
 * generateTaskFromCursor, which reads columns by their fixed positions in TASK_PROJECTION. The
 * day-ranged builder drops rows outside the requested days unless preferences keep them as
 * overdue, undated or starred. The nested TaskFilter stores a list filter as "type:details:extras"
 * and turns it into an SQL selection. Static mNoTitleString and mNoColorColor are filled by
 * buildTasksFromCursor and read by both generate methods.
 */
package net.ixsaza.pi3widget.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import net.ixsaza.pi3contract.provider.PIContract.PIContexts;
import net.ixsaza.pi3contract.provider.PIContract.PIFolders;
import net.ixsaza.pi3contract.provider.PIContract.PISmartGroups;
import net.ixsaza.pi3contract.provider.PIContract.PITags;
import net.ixsaza.pi3contract.provider.PIContract.PITasks;
import net.ixsaza.pi3contract.provider.PIContract.PITasksTags;
import net.ixsaza.pi3contract.provider.utils.PICalendarContractUtils;
import net.ixsaza.pi3contract.provider.utils.PIContractUtils;
import net.ixsaza.pi3contract.shared.ParcelableEntity;
import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.shared.Base64;
import net.ixsaza.pi3widget.shared.UtilsDate;
import net.ixsaza.pi3widget.prefs.ThemePrefs;
import net.ixsaza.pi3widget.InformantWidget;

/**
 * A timed model for one task, which is also Parcelable. Instances come only from the generate
 * methods, the Parcel constructor or clone, because the no-argument constructor is private.
 */
public class ModelTask extends BaseTimedModel implements Cloneable,
		Parcelable {

	// Task actions, indexes into LABELS_ACTION
	public final static int ACTION_NONE = 0;
	public final static int ACTION_NEXT_ACTION = 1;
	public final static int ACTION_ACTIVE = 2;
	public final static int ACTION_PLANNING = 3;
	public final static int ACTION_DELEGATED = 4;
	public final static int ACTION_WAITING = 5;
	public final static int ACTION_HOLD = 6;
	public final static int ACTION_POSTPONED = 7;
	public final static int ACTION_SOMEDAY = 8;
	public final static int ACTION_CANCELED = 9;
	public final static int ACTION_REFERENCE = 10;
	/**
	 * One past the last action value, 11, which equals the length of LABELS_ACTION. Adding an
	 * action means adding a constant, a label and raising this count together.
	 */
	public final static int _ACTION_COUNT = 11;
	
	/**
	 * Entry i is the label for action value i, so ACTION_CANCELED (9) shows
	 * label_task_action_cancelled. Reordering entries would mislabel the action values stored in
	 * tasks.
	 */
	public final static int[] LABELS_ACTION = new int[] {
		R.string.label_task_action_none,
		R.string.label_task_action_next_action,
		R.string.label_task_action_active,
		R.string.label_task_action_planning,
		R.string.label_task_action_delegated,
		R.string.label_task_action_waiting,
		R.string.label_task_action_hold,
		R.string.label_task_action_postponed,
		R.string.label_task_action_someday,
		R.string.label_task_action_cancelled,
		R.string.label_task_action_reference
	};
	
	// UI importance levels, indexes into LABELS_IMPORTANCE
	public final static int IMPORTANCE_UI_NONE = 0;
	public final static int IMPORTANCE_UI_LOW = 1;
	public final static int IMPORTANCE_UI_NORMAL = 2;
	public final static int IMPORTANCE_UI_HIGH = 3;
	public final static int IMPORTANCE_UI_TOP = 4;
	/**
	 * One past the highest importance level, 5, which equals the length of LABELS_IMPORTANCE.
	 */
	public final static int _IMPORTANCE_COUNT = 5;
	
	/**
	 * Entry i labels importance level i. IMPORTANCE_UI_NONE (0) has a label here, though
	 * getImportanceColor gives it no color.
	 */
	public final static int[] LABELS_IMPORTANCE = new int[] {
		R.string.label_task_importance_none,
		R.string.label_task_importance_low,
		R.string.label_task_importance_normal,
		R.string.label_task_importance_high,
		R.string.label_task_importance_top
	};

	/**
	 * Comes from the "title" column. Both generate methods replace an empty or null title with
	 * mNoTitleString.
	 */
	public String mTitle;

	/**
	 * Start time in milliseconds, where 0 means the task has no start date. isUndated, getMillis
	 * and getDate test it against 0.
	 */
	public long mStartDate;

	public long mEndDate;

	/**
	 * -1 means not computed yet. computeMinutes fills this and mEndMinutes lazily, and
	 * writeToParcel and clone carry the computed values along.
	 */
	public int mStartMinutes = -1;

	public int mEndMinutes = -1;

	public int mIndentLevel = 0;

	/**
	 * mColor is the opaque calendar color or mNoColorColor, and mTagColor is the opaque tag color
	 * or 0. getColor picks between them after mTaskColor.
	 */
	public int mColor;
	public int mTagColor;
	public int mImportance;
	public int mAction;

	/**
	 * Day numbers on the same scale as UtilsDate.getTodayJulianDay(). isOverdue, the day-range
	 * filtering and the filter selections compare them with it.
	 */
	public int mStartDay;

	public int mEndDay;

	/**
	 * True when the date carries a clock time. isOverdue uses the end flag to compare milliseconds
	 * rather than whole days.
	 */
	public boolean mStartDateWithTime;

	public boolean mEndDateWithTime;

	/**
	 * Nonzero means completed. FILTER_COMPLETED_TODAY compares this column with
	 * UtilsDate.getToday(), so it holds a time in milliseconds.
	 */
	public long mCompleted;
	
	public boolean mHasAlarm;
	public boolean mHasNote;

	public boolean mStarred;
	
	public String getIcon() {
		return mIcon;
	}
	/**
	 * Priority is explicit task color, then tag color, then calendar color, and 0 in the first two
	 * means unset. Example: mTaskColor 0 and mTagColor 0xff00aa00 gives the tag color even when
	 * mColor is set.
	 */
	@Override
	public int getColor() {
		// Use task color if specified!
		return mTaskColor != 0 ? mTaskColor : (mTagColor != 0 ? mTagColor : mColor);
	}
	@Override
	public String getCompareTitle() {
		// Gives "" instead of null, so comparisons on the title never get a null.
		return TextUtils.isEmpty(mTitle) ? "" : mTitle;
	}
	@Override
	public CharSequence getTitle() {
		return mTitle;
	}
	@Override
	public CharSequence getSubTitle() {
		return "";
	}
	@Override
	public boolean isRepeating() {
		// Any non-null rule string counts as repeating, including an empty one.
		return mRRule != null;
	}
	public boolean hasAlarm() {
		return mHasAlarm;
	}
	public boolean hasNote() {
		return mHasNote;
	}
	public boolean isCompleted() {
		return mCompleted != 0;
	}
	public long getDateCompleted() {
		return 0;
	}
	public boolean isStarred() {
		return mStarred;
	}
	public int getImportance() {
		return mImportance;
	}
	@Override
	public int getStartDay() {
		return mStartDay;
	}
	@Override
	public int getEndDay() {
		return mEndDay;
	}
	public boolean getStartDateWithTime() {
		return mStartDateWithTime;
	}
	public boolean getEndDateWithTime() {
		return mEndDateWithTime;
	}
	@Override
	public long getStartMillis() {
		return mStartDate;
	}
	@Override
	public long getEndMillis() {
		return mEndDate;
	}
	public int getDay() {
		// Prefers the due day. Example: mStartDay 200 and mEndDay 0 gives 200, while mEndDay 205
		// gives 205.
		return mEndDay != 0 ? mEndDay : mStartDay;
	}
	public long getDate() {
		return mEndDate != 0 ? mEndDate : mStartDate;
	}
	public boolean getDateWithTime() {
		// Picks the flag by testing mEndDate, so it always matches the value chosen by getDate.
		return mEndDate != 0 ? mEndDateWithTime : mStartDateWithTime;
	}
	public long mFolderId;
	public long mContextId;
	public String mFolderTitle;
	public String mContextTitle;
	public long getFolderId() {
		return mFolderId;
	}
	public long getContextId() {
		return mContextId;
	}
	public String getFolderTitle() {
		return mFolderTitle;
	}
	public String getContextTitle() {
		return mContextTitle;
	}
	public int getAction() {
		return mAction;
	}
	@Override
	public long getMillis() {
		// Prefers the start date, the reverse of getDate. A task with start 0 and end 5000 gives
		// 5000, and one with both set gives its start.
		return mStartDate != 0 ? mStartDate : mEndDate;
	}
	public String getUniqueId() {
		return String.valueOf(mId);
	}
	/**
	 * Completed tasks and tasks without an end date are never overdue. A timed end is compared
	 * with the current millisecond, while a date-only end counts only once its day has passed.
	 * Example: with jdToday 300, mEndDay 300 is not overdue but 299 is.
	 */
	public boolean isOverdue(int jdToday) {
		boolean isOverdue = false;
		if (!isCompleted() && mEndDate != 0) {
			if(mEndDateWithTime) {
				if (mEndDate < System.currentTimeMillis()) {
					isOverdue = true;
				}
			}
			else {
				if (mEndDay < jdToday) {
					isOverdue = true;
				}
			}
		}
		return isOverdue;
	}
	public boolean isNextAction() {
		return mAction == ACTION_NEXT_ACTION;
	}
	public long mParentId;
	public String mRRule;
	public String mIcon;
	public String mTagIcon;
	public String mContextIcon;
	public long mCalendarId;
	public int mType;
	public int mCompletedDay;
	public int mTaskColor;
	public String mFCPriority;

	@Override
	public int getStartTime() {
		// Computes the minutes on the first call, so both getters also work on tasks just built
		// from a cursor.
		computeMinutes();
		return mStartMinutes;
	}

	@Override
	public int getEndTime() {
		computeMinutes();
		return mEndMinutes;
	}

	@Override
	public boolean sortAsAllDay() {
		boolean allDay = true;
		if (mStartDateWithTime || mEndDateWithTime) {
			if (mStartDate == 0) {
				if (mEndDateWithTime) {
					allDay = false;
				}
			} else if (mEndDate == 0) {
				// Only a start date: sorted as all-day
			}
			else {
				if (mStartDateWithTime && mEndDateWithTime) {
					if (mEndDate - mStartDate <= DateUtils.DAY_IN_MILLIS) {
						allDay = false;
					}
				}
				else {
					if (mEndDay == mStartDay) {
						allDay = false;
					}
				}
			}
		}
		return allDay;
	}
	
	/**
	 * Levels LOW to TOP read the theme color for the given source. IMPORTANCE_UI_NONE and any
	 * unknown value give 0.
	 */
	public static int getImportanceColor(int importance, Context context, int source) {
		int color = 0;
		switch (importance) {
			case IMPORTANCE_UI_LOW:
				color = InformantWidgetProvider.getColor(context, source, ThemePrefs.COLOR_IMP_LOW);
				break;
			case IMPORTANCE_UI_NORMAL:
				color = InformantWidgetProvider.getColor(context, source, ThemePrefs.COLOR_IMP_NORMAL);
				break;
			case IMPORTANCE_UI_HIGH:
				color = InformantWidgetProvider.getColor(context, source, ThemePrefs.COLOR_IMP_HIGH);
				break;
			case IMPORTANCE_UI_TOP:
				color = InformantWidgetProvider.getColor(context, source, ThemePrefs.COLOR_IMP_TOP);
				break;
		}
		return color;
	}

	/**
	 * Describes which tasks a list shows: a filter type, a details id naming a folder, context,
	 * tag or smart group, and extras. For FILTER_SG the extras are the selection text itself.
	 */
	public static class TaskFilter {
		
		/**
		 * These values are written into the toString form, so changing one would make strings made
		 * earlier by toString parse to a different filter.
		 */
		public final static int FILTER_INBOX = 0;
		public final static int FILTER_STARRED = 1;
		public final static int FILTER_NEXT_ACTION = 2;
		public final static int FILTER_FOLDER = 10;
		public final static int FILTER_CONTEXT = 11;
		public final static int FILTER_TAG = 12;
		public final static int FILTER_ALL_ACTIVE = 20;
		public final static int FILTER_IN_PROGRESS = 21;
		public final static int FILTER_OVERDUE = 22;
		public final static int FILTER_TODAY_TOMORROW = 23;
		public final static int FILTER_UNDATED = 24;
		public final static int FILTER_NOTES = 25;
		public final static int FILTER_COMPLETED_TODAY = 26;
		public final static int FILTER_COMPLETED = 27;
		public final static int FILTER_SG = 100;
		
		/**
		 * ALL_FILTERS, ALL_ICONS and ALL_LABELS are parallel, so index i in each describes the
		 * same filter. getIcon, getDescLevelOne and getDescription find i by linear search, so the
		 * three arrays must stay the same length and order.
		 */
		public static final int[] ALL_FILTERS = new int[] {
			FILTER_INBOX,
			FILTER_STARRED,
			FILTER_NEXT_ACTION,
			FILTER_FOLDER,
			FILTER_CONTEXT,
			FILTER_TAG,
			FILTER_ALL_ACTIVE,
			FILTER_IN_PROGRESS,
			FILTER_OVERDUE,
			FILTER_TODAY_TOMORROW,
			FILTER_UNDATED,
			FILTER_NOTES,
			FILTER_COMPLETED_TODAY,
			FILTER_COMPLETED,
			FILTER_SG
		};
		
		public static final int[] ALL_ICONS = new int[] {
			R.drawable.icon_inbox,
			R.drawable.icon_starred,
			R.drawable.icon_action_next_action,
			R.drawable.icon_folder,
			R.drawable.icon_context,
			R.drawable.icon_tag,
			R.drawable.icon_all_active,
			R.drawable.icon_in_progress,
			R.drawable.icon_overdue,
			R.drawable.icon_today_tomorrow,
			R.drawable.icon_undated,
			R.drawable.icon_notes,
			R.drawable.icon_completed_today,
			R.drawable.icon_completed,
			R.drawable.icon_sg
		};
		
		public static final int[] ALL_LABELS = new int[] {
			R.string.label_filter_inbox,
			R.string.label_filter_starred,
			R.string.label_filter_next_action,
			R.string.label_folder,
			R.string.label_context,
			R.string.label_tag,
			R.string.label_filter_all_active,
			R.string.label_filter_in_progress,
			R.string.label_filter_overdue,
			R.string.label_filter_today_tomorrow,
			R.string.label_filter_undated,
			R.string.label_filter_notes,
			R.string.label_filter_completed_today,
			R.string.label_filter_completed,
			R.string.label_smart_group
		};
		
		/**
		 * The id of the chosen folder, context, tag or smart group for two-level filters, and 0
		 * otherwise.
		 */
		int mType;
		long mDetails;
		String mExtras;
		
		public int getType() {
			return mType;
		}
		public long getDetails() {
			return mDetails;
		}
		public String getExtras() {
			return mExtras;
		}
		public void setExtras(String extra) {
			mExtras = extra;
		}
		public TaskFilter(int type) {
			this (type, 0);
		}
		public TaskFilter(int type, long detail) {
			mType = type;
			mDetails = detail;
		}
		/**
		 * Parses the toString form. Example: "12:5:" splits to ["12","5"] because split drops
		 * trailing empty strings, which gives a tag filter for id 5 with no extras. A null string,
		 * a missing part or a non-number falls back to FILTER_ALL_ACTIVE with details 0. A third
		 * part is Base64-decoded into mExtras. A missing part or a failed decode leaves mExtras
		 * null and is silently ignored.
		 */
		public TaskFilter(String filterString) {
			String[] parts = null;
			try {
				parts = filterString.split(":");
				mType = Integer.parseInt(parts[0]);
				mDetails = Long.parseLong(parts[1]);
			} catch (Exception e) {
				mType = FILTER_ALL_ACTIVE;
				mDetails = 0;
			}
			if (parts != null) {
				try {
					String data = parts[2];
					if (!TextUtils.isEmpty(data)) {
						mExtras = new String(Base64.decode(data));
					}
				} catch (Exception e) {
				}
			}
		}
		
		/**
		 * The inverse of the String constructor. Extras are Base64-encoded so that a ':' inside
		 * smart-group SQL cannot break the split. Example: new TaskFilter(10, 7) gives "10:7:".
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder
				.append(Integer.toString(mType))
				.append(":")
				.append(Long.toString(mDetails))
				.append(":")
				.append(TextUtils.isEmpty(mExtras) ? "" : Base64.encode(mExtras.getBytes()));
			return builder.toString();
		}
		
		/**
		 * Compares only type and details, so two smart-group filters with the same id but
		 * different extras are equal.
		 */
		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof TaskFilter) {
				TaskFilter filter = (TaskFilter) o;
				if (filter.mType == mType && filter.mDetails == mDetails) {
					result = true;
				}
			}
			return result;
		}
		
		public int getIcon() {
			return getIcon(mType);
		}
		
		/**
		 * Gives 0 when the filter value is not in ALL_FILTERS.
		 */
		public static int getIcon(int filter) {
			int icon = 0;
			for (int i = 0; i < ALL_FILTERS.length; i++) {
				if (ALL_FILTERS[i] == filter) {
					icon = ALL_ICONS[i];
					break;
				}
			}
			return icon;		
		}
		
		/**
		 * True for the types whose mDetails names one folder, context, tag or smart group, and so
		 * need a second description level.
		 */
		public boolean isTwoLevelFilter() {
			boolean result = false;
			switch (mType) {
				case FILTER_FOLDER:
				case FILTER_CONTEXT:
				case FILTER_TAG:
				case FILTER_SG:
					result = true;
					break;
			}
			return result;
		}
		
		/**
		 * The generic label of the filter type, or "" for an unknown type.
		 */
		public String getDescLevelOne(Context ctx) {
			String label = "";
			for (int i = 0; i < ALL_FILTERS.length; i++) {
				if (ALL_FILTERS[i] == mType) {
					label = ctx.getString(ALL_LABELS[i]);
					break;
				}
			}
			return label;
		}
		
		/**
		 * Looks up the title of the item named by mDetails in the real or demo provider. Types
		 * without an item give "".
		 */
		public String getDescLevelTwo(Context ctx, int source) {
			// Source 1 reads the demo data set
			boolean demo = (source == InformantWidget.SOURCE_PI_DEMO);
			String label = "";
			ParcelableEntity entity;
			switch (mType) {
				case FILTER_FOLDER:
					entity = PIContractUtils.getFolder(ctx,
						demo ? PIFolders.CONTENT_URI_DEMO : PIFolders.CONTENT_URI, 
						new String[] { "_id", "folder_title" },
						mDetails);
					label = entity.getEntityValues().getAsString("folder_title");
					break;
				case FILTER_CONTEXT:
					entity = PIContractUtils.getContext(ctx,
						demo ? PIContexts.CONTENT_URI_DEMO : PIContexts.CONTENT_URI, 
						new String[] { "_id", "context_title" }, 
						mDetails);
					label = entity.getEntityValues().getAsString("context_title");
					break;
				case FILTER_TAG:
					entity = PIContractUtils.getTag(ctx,
						demo ? PITags.CONTENT_URI_DEMO : PITags.CONTENT_URI, 
						new String[] { "_id", "tag_title" }, 
						mDetails);
					label = entity.getEntityValues().getAsString("tag_title");
					break;
				case FILTER_SG:
					entity = PIContractUtils.getSmartGroup(ctx,
						demo ? PISmartGroups.CONTENT_URI_DEMO : PISmartGroups.CONTENT_URI, 
						new String[] { "_id", "title" }, 
						mDetails);
					label = entity.getEntityValues().getAsString("title");
					break;
			}
			return label;
		}
		
		/**
		 * Joins the type label and the item title, as in "<folder label>: <folder title>". Unlike
		 * getDescLevelOne, an unknown type gives null rather than "".
		 */
		public String getDescription (Context ctx, int source) {
			// Source 1 reads the demo data set
			boolean demo = (source == InformantWidget.SOURCE_PI_DEMO);
			String label = null;
			ParcelableEntity entity;
			for (int i = 0; i < ALL_FILTERS.length; i++) {
				if (ALL_FILTERS[i] == mType) {
					label = ctx.getString(ALL_LABELS[i]);
					switch (mType) {
						case FILTER_FOLDER:
							entity = PIContractUtils.getFolder(ctx,
								demo ? PIFolders.CONTENT_URI_DEMO : PIFolders.CONTENT_URI, 
								new String[] { "_id", "folder_title" },
								mDetails);
							label += ": " + entity.getEntityValues().getAsString("folder_title");
							break;
						case FILTER_CONTEXT:
							entity = PIContractUtils.getContext(ctx,
								demo ? PIContexts.CONTENT_URI_DEMO : PIContexts.CONTENT_URI, 
								new String[] { "_id", "context_title" }, 
								mDetails);
							label += ": " + entity.getEntityValues().getAsString("context_title");
							break;
						case FILTER_TAG:
							entity = PIContractUtils.getTag(ctx,
								demo ? PITags.CONTENT_URI_DEMO : PITags.CONTENT_URI, 
								new String[] { "_id", "tag_title" }, 
								mDetails);
							label += ": " + entity.getEntityValues().getAsString("tag_title");
							break;
						case FILTER_SG:
							entity = PIContractUtils.getSmartGroup(ctx,
								demo ? PISmartGroups.CONTENT_URI_DEMO : PISmartGroups.CONTENT_URI, 
								new String[] { "_id", "title" }, 
								mDetails);
							label += ": " + entity.getEntityValues().getAsString("title");
							break;
					}
					break;
				}
			}
			return label;
		}
	
		/**
		 * Puts into the entity the values that this filter's selection tests, such as starred=1,
		 * the action, folderId or contextId, or zero dates. A tag is added as a tasks_tags
		 * sub-row, not a column. Other types leave the entity unchanged.
		 */
		public void applyToModel(ParcelableEntity entity) {
			ContentValues update = entity.getEntityValues();
			switch (mType) {
				case FILTER_STARRED:
					update.put("starred", 1);
					break;
				case FILTER_NEXT_ACTION:
					update.put("action", ACTION_NEXT_ACTION);
					break;
				case FILTER_FOLDER:
					update.put("folderId", mDetails);
					break;
				case FILTER_CONTEXT:
					update.put("contextId", mDetails);
					break;
				case FILTER_TAG:
					ContentValues taskTagValues = new ContentValues();
					taskTagValues.put("tag_id", mDetails);
					entity.addSubValue(PITasksTags.CONTENT_URI, taskTagValues);
					break;
				case FILTER_UNDATED:
					update.put("startDate", 0L);
					update.put("endDate", 0L);
					break;
			}		
		}
		
		public String getFilterSelection() {
			return getFilterSelection(mType, mDetails, mExtras);
		}

		/**
		 * Builds a WHERE clause and places detail directly into the text as a number. Filters that
		 * depend on today read the clock at call time, so a selection built before midnight keeps
		 * using the old day. An unknown filter gives "", which tasksQuery treats as no selection.
		 */
		public static String getFilterSelection(int filter, long detail, String extra) {
			String selection;
			switch (filter) {
			case FILTER_INBOX:
				selection = "completed=0 AND "
							+ "folderId=0 AND "
							+ "contextId=0 AND "
							+ "action=" + ModelTask.ACTION_NONE;
				break;
			case FILTER_STARRED:
				selection = "completed=0 AND starred=1";
				break;
			case FILTER_NEXT_ACTION:
				selection = "completed=0 AND action="
						+ ACTION_NEXT_ACTION;
				break;
			case FILTER_FOLDER:
				selection = "completed=0 AND folderId="
						+ detail;
				break;
			case FILTER_CONTEXT:
				selection = "completed=0 AND contextId="
					+ detail;
				break;
			case FILTER_TAG:
				selection = "completed=0 AND _id"
					+ " IN (SELECT task_id FROM tasks_tags" 
					+ " WHERE tag_id=" + detail + ")";
				break;
			// Open tasks that have started on or before today.
			case FILTER_IN_PROGRESS:
				selection = "completed=0 AND startDate!=0 AND "
						+ "startDay<=" + UtilsDate.getTodayJulianDay();
				break;
			// The SQL form of isOverdue: date-only ends are compared by day number, and timed ends
			// by the current millisecond.
			case FILTER_OVERDUE:
				selection = "completed=0 AND endDate!=0 AND "
					+ "(("
						+ "endDateWithTime=0 AND "
						+ "endDay<" + UtilsDate.getTodayJulianDay()
					+ ") OR ("
						+ "endDateWithTime!=0 AND "
						+ "endDate<" + System.currentTimeMillis()
					+ "))";
				break;
			// Date-only tasks due by tomorrow (day at most today+1) and timed tasks due before two
			// days past UtilsDate.getToday(). Already overdue tasks are included. Example: today
			// day 400 keeps endDay values up to 401.
			case FILTER_TODAY_TOMORROW:
				long todayMillis = UtilsDate.getToday();
				int today = UtilsDate.getTodayJulianDay();
				selection = "completed=0 AND endDate!=0 AND "
						+ "(("
							+ "endDateWithTime=0 AND "
							+ "endDay<=" + (today + 1)
						+ ") OR ("
							+ "endDateWithTime!=0 AND "
							+ "endDate<" + (todayMillis + 2 * DateUtils.DAY_IN_MILLIS)
						+ "))";
				break;
			case FILTER_ALL_ACTIVE:
				selection = "completed=0";
				break;
			case FILTER_UNDATED:
				selection = "completed=0 AND startDate=0 AND "
						+ "endDate=0";
				break;
			// A note counts only when its length is above zero, so an empty note string does not
			// match.
			case FILTER_NOTES:
				selection = "completed=0 AND length(note) > 0";
				break;
			// Completion times at or after UtilsDate.getToday(), with no completed=0 test because
			// completed tasks are the point here.
			case FILTER_COMPLETED_TODAY:
				selection = "completed>=" + UtilsDate.getToday(); 
				break;
			case FILTER_COMPLETED:
				selection = "completed!=0";
				break;
			// The extras are raw smart-group SQL. The %JD_TODAY% placeholder becomes today's day
			// number, so a stored selection can refer to the current day.
			case FILTER_SG:
				selection = extra.replace("%JD_TODAY%", "" + UtilsDate.getTodayJulianDay());
				break;
			default:
				selection = "";
				break;
			}
			return selection;
		}
	}

	/**
	 * Start date ascending, then due date descending, then title ignoring case.
	 */
	private static final String SORT_TASKS_BY = "startDate ASC, endDate DESC, title COLLATE NOCASE ASC";

	/**
	 * The order of these columns is tied to the PRJ_ constants below, so adding or reordering a
	 * column needs the matching index change. Column 27 fetches only a short prefix of the note,
	 * enough to tell whether one exists.
	 */
	public static final String[] TASK_PROJECTION = new String[] {
		/* 0 */"_id", 
		/* 1 */"title", 
		/* 2 */"startDate",
		/* 3 */"startDay", 
		/* 4 */"startDateWithTime", 
		/* 5 */"endDate",
		/* 6 */"endDay", 
		/* 7 */"endDateWithTime", 
		/* 8 */"calendar_color", 
		/* 9 */"completed",
		/* 10 */ "tag_color", 
		/* 11 */ "context_title", 
		/* 12 */ "folder_title", 
		/* 13 */"starred",
		/* 14 */ "importance", 
		/* 15 */ "action", 
		/* 16 */ "folderId", 
		/* 17 */ "contextId", 
		/* 18 */ "parentId", 
		/* 19 */ "rrule", 
		/* 20 */ "task_icon", 
		/* 21 */"tag_icon", 
		/* 22 */"context_icon", 
		/* 23 */"has_alarm", 
		/* 24 */"calendar_id", 
		/* 25 */"completedDay", 
		/* 26 */"task_color", 
		/* 27 */"substr(note, 0, 10)",
		/* 28 */"fc_priority",
		/* 29 */"task_type"
	};

	public static final String[] TASK_PROJECTION_PI2 = new String[] {
		/* 0 */ "task_id",
		/* 1 */ "calendar_id"
	};
	
	/**
	 * Cursor positions in TASK_PROJECTION used by generateTaskFromCursor.
	 */
	private final static int PRJ_ID = 0;
	private final static int PRJ_TITLE = 1;
	private final static int PRJ_START_DATE = 2;
	private final static int PRJ_START_DAY = 3;
	private final static int PRJ_START_DATE_WITH_TIME = 4;
	private final static int PRJ_END_DATE = 5;
	private final static int PRJ_END_DAY = 6;
	private final static int PRJ_END_DATE_WITH_TIME = 7;
	private final static int PRJ_CALENDAR_COLOR = 8;
	private final static int PRJ_COMPLETED = 9;
	private final static int PRJ_TAG_COLOR = 10;
	private final static int PRJ_CONTEXT_TITLE = 11;
	private final static int PRJ_FOLDER_TITLE = 12;
	private final static int PRJ_STARRED = 13;
	private final static int PRJ_IMPORTANCE = 14;
	private final static int PRJ_ACTION = 15;
	private final static int PRJ_FOLDER_ID = 16;
	private final static int PRJ_CONTEXT_ID = 17;
	private final static int PRJ_PARENT_ID = 18;
	private final static int PRJ_RRULE = 19;
	private final static int PRJ_ICON = 20;
	private final static int PRJ_TAG_ICON = 21;
	private final static int PRJ_CONTEXT_ICON = 22;
	private final static int PRJ_HAS_ALARM = 23;
	private final static int PRJ_CALENDAR_ID = 24;
	private final static int PRJ_COMPLETED_DAY = 25;
	private final static int PRJ_COLOR = 26;
	private final static int PRJ_NOTE = 27;
	private final static int PRJ_FC_PRIORITY = 28;
	private final static int PRJ_TYPE = 29;

	private ModelTask() {
		
	}

	/**
	 * Undated means both the start and end millisecond values are 0, whatever the day fields hold.
	 */
	public boolean isUndated() {
		return mStartDate == 0 && mEndDate == 0;
	}
	
	@Override
	public boolean drawAsAllDay() {
		boolean isAllDay = true;
		if (mStartDateWithTime || mEndDateWithTime) {
			if (mStartDate == 0 || mEndDate == 0) {
				;
			} else {
				if (mStartDateWithTime && mEndDateWithTime) {
					if (mEndDate - mStartDate <= DateUtils.DAY_IN_MILLIS) {
						isAllDay = false;
					}
				}
				else {
					if (mEndDay == mStartDay) {
						isAllDay = false;
					}
				}
			}
		}
		return isAllDay;
	}

	/**
	 * Recomputes both values while either is still -1. Once both are set, later date changes are
	 * not reflected until the fields are reset to -1.
	 */
	public void computeMinutes() {
		if (mStartMinutes == -1 || mEndMinutes == -1) {
			mStartMinutes = UtilsDate.computeMinutes(mStartDate);
			mEndMinutes = UtilsDate.computeMinutes(mEndDate);
		}
	}

	/**
	 * Passes day 0 twice so tasksQuery uses the plain URI and no day filtering applies. Gives the
	 * first visible match, or null when none matches. The finally block closes the cursor even if
	 * building throws.
	 */
	public static BaseModel loadTask(Context ctx, long taskId, int source) {

		// Source 1 reads the demo data set
		boolean demo = (source == InformantWidget.SOURCE_PI_DEMO);
		ArrayList<BaseModel> entity = new ArrayList<BaseModel>();
		Cursor taskCur = null;
		try {
			taskCur = tasksQuery(
					ctx.getContentResolver(),
					TASK_PROJECTION,
					0,
					0,
					"_id=" + taskId, 
					null, 
					SORT_TASKS_BY, demo);
			buildTasksFromCursor(entity, source, taskCur, ctx, 0, 0);
		} finally {
			if (taskCur != null) {
				taskCur.close();
			}
		}
		return entity.size() > 0 ? entity.get(0) : null;
	}

	/**
	 * Uses the by-day URI only when both days are nonzero, adding startDay and endDay as path ids.
	 * The caller's selection is wrapped in parentheses before AND, so "a=1 OR b=2" becomes "(a=1
	 * OR b=2) AND visible=1" and the OR stays grouped. A null sort order means startDate ASC.
	 */
	private final static Cursor tasksQuery(ContentResolver cr,
			String[] projection, int startDay, int endDay,
			String selection, String[] selectionArgs, String sortOrder, boolean demo) {
		Uri.Builder builder;
		if (startDay != 0 && endDay != 0) {
			builder = demo ? PITasks.CONTENT_BY_DAY_URI_DEMO.buildUpon() :PITasks.CONTENT_BY_DAY_URI.buildUpon();
			ContentUris.appendId(builder, startDay);
			ContentUris.appendId(builder, endDay);
		} 
		else {
			builder = demo ? PITasks.CONTENT_URI_DEMO.buildUpon() : PITasks.CONTENT_URI.buildUpon();
		}
		String WHERE_CALENDARS_SELECTED = "visible=1";
		String DEFAULT_SORT_ORDER = "startDate ASC";		

		String where = TextUtils.isEmpty(selection) ? 
				WHERE_CALENDARS_SELECTED
				: "(" + selection + ") AND " + WHERE_CALENDARS_SELECTED;
		return cr.query(builder.build(), 
				projection, 
				where, 
				selectionArgs,
				sortOrder == null ? DEFAULT_SORT_ORDER : sortOrder);
	}
	
	/**
	 * Queries the non-demo task URI by a list of ids, with no visibility condition, and appends
	 * the results to taskModels without clearing it.
	 */
	public static void loadTasks(Context context, ArrayList<BaseModel> taskModels, ArrayList<String> taskIds) {
		Cursor taskCur = null;
		try {
			taskCur = context.getContentResolver().query(
				PITasks.CONTENT_URI, 
				ModelTask.TASK_PROJECTION,
				"_id IN (" + TextUtils.join(",", taskIds) + ")", 
				null, 
				SORT_TASKS_BY);		
			buildTasksFromCursor(taskModels, taskCur, context);
		} finally {
			if (taskCur != null) {
				taskCur.close();
			}
		}
	}
	

	/**
		Method build task entities of appropriate day from raw Cursor
	 */
	public static void buildTasksFromCursor(ArrayList<BaseModel> out,
			int source, Cursor cursor, Context context, int startDay,
			int endDay) {

		// A null cursor or list is logged and leaves out unchanged.
		if (cursor == null || out == null) {
			Log.e("InformantWidget",
					"buildTasksFromCursor: null cursor or null mModels list!");
			return;
		}
		final int count = cursor.getCount();
		// An empty cursor returns before any resource or preference lookup.
		if (count == 0) {
			return;
		}
		
		boolean showUndated = false;
		boolean showOverdue = false;
		boolean showStarred = false;
		boolean show1Day = false;
		boolean showUndated1Day = false;
		boolean showStarred1Day = false;
		boolean parametersWereLoaded = false;
		int jdToday = 0;
		
		// The no-title text and fallback color are looked up once and shared by all later builds.
		if (mNoTitleString == null) {
			Resources resources = context.getResources();
			mNoTitleString = resources.getString(R.string.label_no_title);
			mNoColorColor = Color.BLACK;
		}

		// Add tasks to the models list
		while (cursor.moveToNext()) {

			final ModelTask entity = generateTaskFromCursor(cursor);

			// Range filtering applies only when both days are given. A task completed on a day
			// inside the range skips every test and is kept. Example: range 100 to 106 with
			// completedDay 103 is kept at once.
			if (endDay != 0 && startDay != 0 
					&& (entity.mCompletedDay == 0 || entity.mCompletedDay < startDay || entity.mCompletedDay > endDay)) {
					
				// The six preferences and today's day are read once, the first time a row needs
				// filtering, so unfiltered builds never read preferences.
				if (!parametersWereLoaded) {
					parametersWereLoaded = true;
					showOverdue = InformantWidgetProvider.getBooleanPref(context, source,
							"taskOverdueToday");
					showUndated = InformantWidgetProvider.getBooleanPref(context, source,
							"taskUndatedToday");
					show1Day = InformantWidgetProvider.getBooleanPref(context, source,
							"taskOverdue1DayEveryday");
					showUndated1Day = InformantWidgetProvider.getBooleanPref(context, source,
							"taskUndated1DayEveryday");
					showStarred = InformantWidgetProvider.getBooleanPref(context, source,
							"taskStarredToday");
					showStarred1Day = InformantWidgetProvider.getBooleanPref(context, source,
							"taskStarred1DayEveryday");
					jdToday = UtilsDate.getTodayJulianDay();
				}
				
				boolean inToday = true;
				boolean inOverdue = true;
				boolean inUndated = true;
				boolean inStarred = true;
				// Overlap test: the task is outside the range only if it starts after endDay or
				// has a nonzero end day before startDay.
				if (entity.mStartDay > endDay
						|| (entity.mEndDay != 0 && entity.mEndDay < startDay)) {
					inToday = false;
				}
				// A task kept as overdue must be overdue, and either overdue display is on with
				// today inside the range, or the one-day option is on and the range is a single
				// day. Example: range 105 to 105, today 100, taskOverdue1DayEveryday on keeps it.
				if (!entity.isOverdue(jdToday) || (!showOverdue || jdToday < startDay || jdToday > endDay) && !(show1Day && startDay == endDay)) {
					inOverdue = false;
				}
				// The same rule as overdue, applied to undated tasks with the undated preferences.
				if (!entity.isUndated() 
					|| (!showUndated || jdToday < startDay || jdToday > endDay) && !(showUndated1Day && startDay == endDay)) {
					inUndated = false;
				}
				// The same rule again for starred tasks with the starred preferences.
				if (!entity.isStarred() || (!showStarred || jdToday < startDay || jdToday > endDay) && !(showStarred1Day && startDay == endDay)) {
					inStarred = false;
				}
				// A row is dropped only when none of the four reasons keeps it.
				if (!(inToday || inOverdue || inUndated || inStarred)) {
					continue;
				}
			}
			out.add(entity);
		}
	}


	/**
		Method build task entities from raw Cursor
	*/
	public static void buildTasksFromCursor(ArrayList<BaseModel> out,
			Cursor cursor, Context context) {

		if (cursor == null || out == null) {
			Log.e("InformantWidget",
					"buildTasksFromCursor: null cursor or null mModels list!");
			return;
		}
		// This variant applies no day filtering, so every row in a non-empty cursor is added.
		final int count = cursor.getCount();
		if (count == 0) {
			return;
		}
		
		if (mNoTitleString == null) {
			Resources resources = context.getResources();
			mNoTitleString = resources.getString(R.string.label_no_title);
			mNoColorColor = Color.BLACK;
		}

		// Add tasks to the models list
		while (cursor.moveToNext()) {
			final ModelTask entity = generateTaskFromCursor(cursor);
			out.add(entity);
		}
	}


	/**
	 * Copies only the keys present in values, and absent keys keep their defaults, including -1
	 * minutes. The fallbacks for an empty title and a missing color use the shared statics, which
	 * stay null and 0 until buildTasksFromCursor has run.
	 */
	public static ModelTask generateTaskFromCV(ContentValues values) {
		final ModelTask entity = new ModelTask();
		if (values.containsKey("_id"))
			entity.mId = values.getAsLong("_id");
		if (values.containsKey("title"))
			entity.mTitle = values.getAsString("title");
		if (values.containsKey("startDate"))
			entity.mStartDate = values.getAsLong("startDate");
		if (values.containsKey("startDay"))
			entity.mStartDay = values.getAsInteger("startDay");
		if (values.containsKey("startDateWithTime"))
			entity.mStartDateWithTime = values
					.getAsInteger("startDateWithTime") != 0;
		if (values.containsKey("endDate"))
			entity.mEndDate = values.getAsLong("endDate");
		if (values.containsKey("endDay"))
			entity.mEndDay = values.getAsInteger("endDay");
		if (values.containsKey("endDateWithTime"))
			entity.mEndDateWithTime = values
					.getAsInteger("endDateWithTime") != 0;
		if (values.containsKey("completed"))
			entity.mCompleted = values.getAsLong("completed");
		if (values.containsKey("folder_title"))
			entity.mFolderTitle = values.getAsString("folder_title");
		if (values.containsKey("context_title"))
			entity.mContextTitle = values.getAsString("context_title");
		if (values.containsKey("starred"))
			entity.mStarred = values.getAsInteger("starred") != 0;
		if (values.containsKey("importance"))
			entity.mImportance = values.getAsInteger("importance");
		if (values.containsKey("action"))
			entity.mAction = values.getAsInteger("action");
		if (values.containsKey("folderId"))
			entity.mFolderId = values.getAsLong("folderId");
		if (values.containsKey("contextId"))
			entity.mContextId = values.getAsLong("contextId");
		if (values.containsKey("parentId"))
			entity.mParentId = values.getAsLong("parentId");
		if (values.containsKey("rrule"))
			entity.mRRule = values.getAsString("rrule");
		if (values.containsKey("task_icon"))
			entity.mIcon = values.getAsString("task_icon");
		if (values.containsKey("tag_icon"))
			entity.mTagIcon = values.getAsString("tag_icon");
		if (values.containsKey("context_icon"))
			entity.mContextIcon = values.getAsString("context_icon");
		if (values.containsKey("has_alarm"))
			entity.mHasAlarm = values.getAsInteger("has_alarm") != 0;
		// mHasNote only records whether non-empty note text was supplied.
		if (values.containsKey("note"))
			entity.mHasNote = !TextUtils.isEmpty(values.getAsString("note"));
		if (values.containsKey("calendar_id"))
			entity.mCalendarId = values.getAsLong("calendar_id");
		if (values.containsKey("completedDay"))
			entity.mCompletedDay = values.getAsInteger("completedDay");
		if (values.containsKey("task_color"))
			entity.mTaskColor = values.getAsInteger("task_color");
		if (values.containsKey("fc_priority"))
			entity.mFCPriority = values.getAsString("fc_priority");
		if (values.containsKey("task_type"))
			entity.mType = values.getAsInteger("task_type");
		
		if (TextUtils.isEmpty(entity.mTitle))
			entity.mTitle = mNoTitleString;

		// OR-ing with 0xff000000 forces full alpha. Example: a stored 0x336699 becomes 0xff336699.
		if (values.containsKey("calendar_color")
				&& values.get("calendar_color") != null) {
			entity.mColor = 0xff000000 | values
					.getAsInteger("calendar_color");
		} else {
			entity.mColor = mNoColorColor;
		}

		if (values.containsKey("tag_color")
				&& values.get("tag_color") != null) {
			entity.mTagColor = 0xff000000 | values.getAsInteger("tag_color");
		} else {
			entity.mTagColor = 0;
		}

		return entity;
	}

	
	/**
	 * Reads by position, so the cursor must have been queried with TASK_PROJECTION in its order.
	 */
	private static ModelTask generateTaskFromCursor(Cursor cursor) {
		final ModelTask entity = new ModelTask();
		entity.mId = cursor.getLong(PRJ_ID);
		entity.mTitle = cursor.getString(PRJ_TITLE);
		entity.mStartDate = cursor.getLong(PRJ_START_DATE);
		entity.mStartDay = cursor.getInt(PRJ_START_DAY);
		entity.mStartDateWithTime = cursor.getInt(PRJ_START_DATE_WITH_TIME) != 0;
		entity.mEndDate = cursor.getLong(PRJ_END_DATE);
		entity.mEndDay = cursor.getInt(PRJ_END_DAY);
		entity.mEndDateWithTime = cursor.getInt(PRJ_END_DATE_WITH_TIME) != 0;
		entity.mCompleted = cursor.getLong(PRJ_COMPLETED);
		entity.mFolderTitle = cursor.getString(PRJ_FOLDER_TITLE);
		entity.mContextTitle = cursor.getString(PRJ_CONTEXT_TITLE);
		entity.mStarred = cursor.getInt(PRJ_STARRED) != 0;
		entity.mImportance = cursor.getInt(PRJ_IMPORTANCE);
		entity.mAction = cursor.getInt(PRJ_ACTION);
		entity.mFolderId = cursor.getLong(PRJ_FOLDER_ID);
		entity.mContextId = cursor.getLong(PRJ_CONTEXT_ID);
		entity.mParentId = cursor.getLong(PRJ_PARENT_ID);
		entity.mRRule = cursor.getString(PRJ_RRULE);
		entity.mIcon = cursor.getString(PRJ_ICON);
		entity.mTagIcon = cursor.getString(PRJ_TAG_ICON);
		entity.mContextIcon = cursor.getString(PRJ_CONTEXT_ICON);
		entity.mHasAlarm = cursor.getInt(PRJ_HAS_ALARM) != 0;
		entity.mFCPriority = cursor.getString(PRJ_FC_PRIORITY);
		entity.mType = cursor.getInt(PRJ_TYPE);
		
		final String desc = cursor.getString(PRJ_NOTE);
		entity.mHasNote = !TextUtils.isEmpty(PICalendarContractUtils.cleanNotes(desc));
		entity.mCalendarId = cursor.getLong(PRJ_CALENDAR_ID);
		entity.mCompletedDay = cursor.getInt(PRJ_COMPLETED_DAY);
		entity.mTaskColor = cursor.getInt(PRJ_COLOR);
		entity.mHasNote = !TextUtils.isEmpty(cursor.getString(PRJ_NOTE));
		
		if (TextUtils.isEmpty(entity.mTitle))
			entity.mTitle = mNoTitleString;

		// The isNull test keeps a missing color apart from a stored 0, since getInt would give 0
		// for both. Missing colors use mNoColorColor.
		if (!cursor.isNull(PRJ_CALENDAR_COLOR)) {
			entity.mColor = 0xff000000 | cursor.getInt(PRJ_CALENDAR_COLOR);
		} else {
			entity.mColor = mNoColorColor;
		}

		if (!cursor.isNull(PRJ_TAG_COLOR)) {
			entity.mTagColor = 0xff000000 | cursor.getInt(PRJ_TAG_COLOR);
		} else {
			entity.mTagColor = 0;
		}

		return entity;
	}

	/**
	 * Shared by every instance and both generate methods, and set by buildTasksFromCursor on first
	 * use.
	 */
	static String mNoTitleString;
	static int mNoColorColor;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcel constructor reads these in exactly this order, so any field added here must go in
	 * at the same position there. Booleans travel as 1 or 0. mIndentLevel is not written and comes
	 * back as 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeString(mTitle);
		dest.writeLong(mStartDate);
		dest.writeInt(mStartDay);
		dest.writeLong(mEndDate);
		dest.writeInt(mEndDay);
		dest.writeInt(mColor);
		dest.writeInt(mTagColor);
		dest.writeInt(mImportance);
		dest.writeInt(mStartMinutes);
		dest.writeInt(mEndMinutes);
		dest.writeInt(mStartDateWithTime ? 1 : 0);
		dest.writeInt(mEndDateWithTime ? 1 : 0);
		dest.writeLong(mCompleted);
		dest.writeLong(mFolderId);
		dest.writeLong(mContextId);
		dest.writeString(mFolderTitle);
		dest.writeString(mContextTitle);
		dest.writeLong(mParentId);
		dest.writeInt(mAction);
		dest.writeInt(mStarred ? 1 : 0);
		dest.writeString(mRRule);
		dest.writeString(mIcon);
		dest.writeString(mTagIcon);
		dest.writeString(mContextIcon);
		dest.writeInt(mHasAlarm ? 1 : 0);
		dest.writeInt(mHasNote ? 1 : 0);
		dest.writeLong(mCalendarId);
		dest.writeInt(mCompletedDay);
		dest.writeString(mFCPriority);
		dest.writeInt(mType);
		dest.writeInt(mTaskColor);
	}

	/**
	 * Reads in the same order as writeToParcel, and only a stored 1 counts as true.
	 */
	private ModelTask(Parcel p) {
		this();
		mId = p.readLong();
		mTitle = p.readString();
		mStartDate = p.readLong();
		mStartDay = p.readInt();
		mEndDate = p.readLong();
		mEndDay = p.readInt();
		mColor = p.readInt();
		mTagColor = p.readInt();
		mImportance = p.readInt();
		mStartMinutes = p.readInt();
		mEndMinutes = p.readInt();
		mStartDateWithTime = p.readInt() == 1;
		mEndDateWithTime = p.readInt() == 1;
		mCompleted = p.readLong();
		mFolderId = p.readLong();
		mContextId = p.readLong();
		mFolderTitle = p.readString();
		mContextTitle = p.readString();
		mParentId = p.readLong();
		mAction = p.readInt();
		mStarred = p.readInt() == 1;
		mRRule = p.readString();
		mIcon = p.readString();
		mTagIcon = p.readString();
		mContextIcon = p.readString();
		mHasAlarm = p.readInt() == 1;
		mHasNote = p.readInt() == 1;
		mCalendarId = p.readLong();
		mCompletedDay = p.readInt();
		mFCPriority = p.readString();
		mType = p.readInt();
		mTaskColor = p.readInt();
	}

	/**
	 * Lets Parcelable users rebuild tasks through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<ModelTask> CREATOR = new Parcelable.Creator<ModelTask>() {
		@Override
		public ModelTask createFromParcel(Parcel p) {
			return new ModelTask(p);
		}

		@Override
		public ModelTask[] newArray(int size) {
			return new ModelTask[size];
		}
	};

	/**
	 * Builds a new instance field by field instead of calling super.clone, so it never actually
	 * throws. String references are shared, and mIndentLevel is not copied, so it starts at 0.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		ModelTask newTask = new ModelTask();
		newTask.mId = mId;
		newTask.mTitle = mTitle;
		newTask.mStartDate = mStartDate;
		newTask.mStartDay = mStartDay;
		newTask.mEndDate = mEndDate;
		newTask.mEndDay = mEndDay;
		newTask.mColor = mColor;
		newTask.mTagColor = mTagColor;
		newTask.mImportance = mImportance;
		newTask.mStartMinutes = mStartMinutes;
		newTask.mEndMinutes = mEndMinutes;
		newTask.mStartDateWithTime = mStartDateWithTime;
		newTask.mEndDateWithTime = mEndDateWithTime;
		newTask.mCompleted = mCompleted;
		newTask.mFolderId = mFolderId;
		newTask.mContextId = mContextId;
		newTask.mFolderTitle = mFolderTitle;
		newTask.mContextTitle = mContextTitle;
		newTask.mParentId = mParentId;
		newTask.mAction = mAction;
		newTask.mStarred = mStarred;
		newTask.mRRule = mRRule;
		newTask.mIcon = mIcon;
		newTask.mTagIcon = mTagIcon;
		newTask.mContextIcon = mContextIcon;
		newTask.mHasAlarm = mHasAlarm;
		newTask.mHasNote = mHasNote;
		newTask.mCalendarId = mCalendarId;
		newTask.mCompletedDay = mCompletedDay;
		newTask.mFCPriority = mFCPriority;
		newTask.mType = mType;
		newTask.mTaskColor = mTaskColor;
		return newTask;
	}

	/**
	 * Loads the parent tasks of child tasks that are not already in the list.
	 */
	public static void loadParentTasks(ArrayList<BaseModel>  currentTasks, Context context) {
		//Check parent relation in taskList
		ArrayList<String> noLoadedParent = new ArrayList<String>();
		// Gathers each parent id that a child names but no task in the list has. The inner scan
		// makes this quadratic in list size, and the contains check keeps each id only once.
		for (BaseModel model : currentTasks) {
			if (model instanceof ModelTask) {
				long parentId = ((ModelTask) model).mParentId;
				if (parentId != 0) {
					boolean alreadyLoaded = false;
					for (BaseModel searchTask : currentTasks) {
						if (searchTask instanceof ModelTask) {
							if (parentId == ((ModelTask) searchTask).mId) {
								alreadyLoaded = true;
								break;
							}
						}
					}
					if (!alreadyLoaded && !noLoadedParent.contains("" + parentId)) {
						noLoadedParent.add("" + parentId);
					}
				}
			}					
		}
		
		// Appends the missing parents in one query. Only one level is followed: parents of the
		// newly added parents are not loaded by this call.
		ModelTask.loadTasks(context, currentTasks, noLoadedParent);
	}

	/**
	 * Moves each child task to just after its parent and any children already following it. After
	 * every move the scan restarts from index 0, because indexes have shifted. movedTasks keeps
	 * each child from moving twice, which ends the loop. A child whose parent is not in the list
	 * stays where it is. Example: [C(child of P), P, Q] becomes [P, C, Q].
	 */
	public static void sortTasksChildParentRelation(ArrayList<BaseModel> currentTask) {
		HashSet<BaseModel> movedTasks = new HashSet<BaseModel>();
		//Check parent relation in taskList
		boolean doItAgain = true;
		while (doItAgain) {
			doItAgain = false;
			// The !doItAgain test stops this pass right after a move so the next pass starts
			// fresh.
			for (int iIndex=0; iIndex < currentTask.size() && !doItAgain; iIndex++) {
				try {
					BaseModel model = currentTask.get(iIndex);
					if (model instanceof ModelTask && !movedTasks.contains(model)) {
						if (((ModelTask)model).mParentId != 0) {
							long parentId = ((ModelTask)model).mParentId;
							boolean childBeforeParent = false;
							for (int j=0; j < currentTask.size(); j++) {
								BaseModel innerModel = currentTask.get(j);
								if (innerModel instanceof ModelTask && ((ModelTask)innerModel).mId == parentId) {
									childBeforeParent = true;
									continue;
								}
								// Past the parent, rows that are children are skipped, and the
								// child is moved in front of the first non-task or top-level task.
								if (childBeforeParent) {
									// Move the child in front of the next item that is not a child task
									if ((!(innerModel instanceof ModelTask)) || ((ModelTask)innerModel).mParentId == 0) {
										if (j > 0) {
											childBeforeParent = false;
											move(currentTask, iIndex, j);
											movedTasks.add(model);
											doItAgain = true;
											break;
										}
									}
								}
							}
							// The parent was found but nothing top-level follows it, so the child
							// goes to the end.
							if (childBeforeParent) {
								move(currentTask, iIndex, currentTask.size());
								movedTasks.add(model);
								doItAgain = true;
								break;
							}
						}
					}
				}
				catch (Exception e) {
					Log.e("InformantWidget", "Child tasks sorting exception", e);
				}
			}
		}
	}

	
	/**
	 * to is a position in the list before removal. When to is past from, removing first shifts
	 * later items left, so the insert uses to-1. Example: [A,B,C,D] with move(0,3) gives
	 * [B,C,A,D], and to equal to the size appends. move(3,1) gives [A,D,B,C].
	 */
	public static void move(ArrayList<BaseModel> tasks, int from, int to) {
		if (from != to ) {
			BaseModel task = tasks.get(from);
			tasks.remove(from);
			if (to <= from ) {
				tasks.add(to, task);
			}
			else {
				tasks.add(to - 1, task);
			}
		}
		
	}
}
