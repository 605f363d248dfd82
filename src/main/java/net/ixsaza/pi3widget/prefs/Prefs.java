/*
 * Holds the one shared preferences object for the main settings file, together with the key names
 * and option codes stored in it. getInstance creates the object on first use and returns that same
 * object afterwards. The Context from the first call is the one it keeps. Its defaults hook stages
 * nothing, so no defaults are written and an unset key reads as the BasePrefs fallback of false, 0
 * or the empty string.
 */
package net.ixsaza.pi3widget.prefs;

import android.content.Context;

public class Prefs extends BasePrefs {
	public static final String MAIN_PREFS_FILE = "net.ixsaza.pi3widget.MainPrefs";

	private static Prefs mSingleton = null;

	public static Prefs getInstance(Context ctx) {
		if (mSingleton == null) {
			// The constructor is private, so this is the only place an instance is created.
			mSingleton = new Prefs(ctx);
		}
		return mSingleton;
	}

	private Prefs(Context ctx) {
		super(ctx, MAIN_PREFS_FILE);
	}

	// general

	@Override
	public synchronized void setDefaultsOverride() {
	}

	/**
	 * These key strings are the exact names in the preferences file. Renaming one orphans any
	 * value already saved under the old string.
	 */
	public static final String CALENDAR_LOCAL_TIMEZONE = "calendarLocalTimezone";

	public static final String APP_USE_ACAL_VISIBILITY = "appUseACalVisibility";

	public static final String OVERDUE_COLOR = "OverdueColor";
	public static final String NOTE_COLOR = "NoteColor";
	public static final String CONTACT_COLOR = "ContactColor";

	public static final String TASK_DAY_COLOR = "TaskDayColor";
	public static final String TASK_REG_COLOR = "TaskRegColor";
	public static final String EVENT_DAY_COLOR = "EventDayColor";
	public static final String EVENT_REG_COLOR = "EventRegColor";

	public static final String ICON_ALARM = "iconAlarm";
	public static final String ICON_NOTE = "iconNote";
	public static final String ICON_RECUR = "iconRecur";

	// styles

	public static final String STYLE_EVENT_PAST = "styleEventPast";
	public static final String STYLE_TASK_COMP = "styleTaskComp";

	/**
	 * Codes listed with the two style keys above. STYLE_TRANS_ITALIC is 3, the sum of STYLE_TRANS
	 * and STYLE_ITALIC.
	 */
	public static final int STYLE_NONE = 0;
	public static final int STYLE_TRANS = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_TRANS_ITALIC = 3;

	// Task importance settings

	public static final String TASK_IMPORTANCE = "taskImportance";
	/**
	 * Option codes grouped under TASK_IMPORTANCE.
	 */
	public static final int TASK_IMPORTANCE_SIMPLE = 0;
	public static final int TASK_IMPORTANCE_FC = 1;

	// Calendar settings

	public static final String CALENDAR_TASKS = "calendarTasks";
	/**
	 * Option codes grouped under CALENDAR_TASKS, numbered from 0.
	 */
	public static final int CALENDAR_TASKS_MERGED = 0;
	public static final int CALENDAR_TASKS_ABOVE = 1;
	public static final int CALENDAR_TASKS_BELOW = 2;

	// Task widget settings

	public static final String TASK_SHOW_DATE = "taskShowDate";
	public static final String TASK_SHOW_FOLDER = "taskShowFolder";
	public static final String TASK_SHOW_CHECK = "taskShowCheck";
	public static final String TASK_SHOW_CONTEXT = "taskShowContext";
	public static final String TASK_SHOW_TAG = "taskShowTag";

	// Task app settings

	public static final int TASK_CELL_MODE_TITLE = 0;
	public static final int TASK_CELL_MODE_TITLE_DATE = 1;
	public static final int TASK_CELL_MODE_TITLE_DATE_FC = 2;
	public static final int TASK_CELL_MODE_TITLE_DATE_FC_TAG = 3;

	/**
	 * One past the highest cell-mode code, 3. It must grow when a mode is added.
	 */
	public static final int _TASK_CELL_MODE_COUNT = 4;

	public static final String APP_TASK_CELL_MODE = "appTaskCellMode";
	public static final String APP_TASK_SORT_ORDER = "appTaskSortOrder1";
	public static final String APP_HIDDEN_CALENDARS = "appHiddenCalendars";

	// Aux settings

	public static final String TASK_EXPANDABLE_PARENTS = "taskExpandableParents";

	public static final String TASK_LOGIC_1_DAY = "taskLogic1Day";
	/**
	 * Option codes grouped under TASK_LOGIC_1_DAY.
	 */
	public static final int TASK_LOGIC_IN_PROGRESS = 0;
	public static final int TASK_LOGIC_DUE_ONLY = 1;

	public static final String TASK_OVERDUE_1DAY_EVERYDAY = "taskOverdue1DayEveryday";
	public static final String TASK_OVERDUE_TODAY = "taskOverdueToday";
	public static final String TASK_UNDATED_1DAY_EVERYDAY = "taskUndated1DayEveryday";
	public static final String TASK_UNDATED_TODAY = "taskUndatedToday";
	public static final String TASK_STARRED_1DAY_EVERYDAY = "taskStarred1DayEveryday";
	public static final String TASK_STARRED_TODAY = "taskStarredToday";

	/**
	 * These three consecutive int codes are separate from the string keys above.
	 */
	public static final int ITEM_COLOR_BG = 0;
	public static final int ITEM_COLOR_TEXT = 1;
	public static final int ITEM_COLOR_BADGE = 2;
}
