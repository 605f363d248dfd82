/*
 * Defines the shared vocabulary of the widget code: string keys for settings and extras, small int
 * codes for modes and options, account and package names, base sizes, and tables of layout view
 * ids. The class has no methods and no mutable fields of its own, so callers simply read the
 * static fields. The id tables describe a grid of up to six week rows by seven day columns, and
 * the three-level tables add ten item slots to each cell. A cell is reached as table[week][day]
 * and a slot as table[week][day][item], all indexes zero-based. The arrays are built when the
 * class initializes, and apart from them only PIO_ACCOUNT_TYPE depends on a call made at run time.
 */
package net.ixsaza.pi3widget;

import net.ixsaza.pi3widget.shared.Utils;


/**
 * Serves only as a namespace. Every member is static, so code reads fields as
 * InformantWidget.NAME. An instance, which the implicit public constructor allows, carries no data
 * of its own. All readers share the same array objects for the lifetime of the process, so an
 * entry read in one place is the same entry read anywhere else.
 */
public class InformantWidget {
    /**
     * Carries the same text, "appWidgetId", as the platform's AppWidgetManager.EXTRA_APPWIDGET_ID.
     * A Bundle or Intent entry put under either name is therefore the same entry when read back
     * under the other. The key is singular, unlike KEY_ALL_WIDGET_IDS on the next line.
     */
    public final static String KEY_APP_WIDGET_ID = "appWidgetId";
    /**
     * The trailing digit belongs to the key text itself. Lookups match the full literal
     * "allWidgetIds4", so a lookup for "allWidgetIds" or any other suffix reaches a different
     * entry. The literal also differs from its field name, so it cannot be derived from that name.
     */
    public final static String KEY_ALL_WIDGET_IDS = "allWidgetIds4";
    
    /**
     * Each key is matched by its literal text, not by the field name. Editing a literal leaves
     * values written under the old text out of reach of the new one. Every key string in this
     * class is distinct, covering the KEY_ ones and the un-prefixed CALENDAR_WEEK_START and WORK_
     * ones, so no two settings share one entry.
     */
    public final static String KEY_HIDE_PAST_EVENTS = "hidePastEvents";
    /**
     * Unlike its neighbours, this literal starts with "key" and ends in an underscore, so it reads
     * as a prefix to be joined with something that singles out one calendar. For example,
     * appending 7 gives "keyHideCalendar_7" and appending 12 gives "keyHideCalendar_12", which are
     * two separate entries. The bare prefix with nothing appended is a third, separate entry.
     */
    public final static String KEY_HIDE_CALENDAR = "keyHideCalendar_";
    /**
     * The three show keys are separate entries, so events, tasks and notes each have their own
     * value. Nothing in this class ties one of them to another, and clearing one leaves the other
     * two untouched.
     */
    public final static String KEY_SHOW_EVENTS = "showEvents";
    public final static String KEY_SHOW_TASKS = "showTasks";
    public final static String KEY_SHOW_NOTES = "showNotes";
    public final static String KEY_SHOW_EMPTY_DAYS = "showEmptyDays";
    /**
     * Shares its name with the TASKS_LOGIC_ codes declared further down, TASKS_LOGIC_DUE = 0 and
     * TASKS_LOGIC_IN_PROGRESS = 1. This class links the key and the codes only through that shared
     * name, not through any code.
     */
    public final static String KEY_TASKS_LOGIC = "tasksLogic";
    public final static String KEY_TASK_FILTER = "taskFilter";
    /**
     * The stored text is "showStartTimeSetting", which is longer than the field name, so code that
     * derives keys from field names would look under the wrong text. Its name matches the three
     * SHOW_START_TIME_ codes, 0 to 2, declared below.
     */
    public final static String KEY_SHOW_START_TIME = "showStartTimeSetting";
    /**
     * Names a stored entry, separate from the BASE_FONT_SIZE constants further down. Those
     * constants are literal numbers that no setting written under this key can alter.
     */
    public final static String KEY_FONT_SIZE = "fontSize";
    /**
     * The literal ends in "Key". It is one of five keys whose text does not follow from the field
     * name in camel case: KEY_ALL_WIDGET_IDS, KEY_HIDE_CALENDAR, KEY_SHOW_START_TIME, this one,
     * and KEY_GRID_MONTH_MODE_SELECTED_DAY.
     */
    public final static String KEY_COMPACT_MODE = "compactModeKey";
    public final static String KEY_OPACITY = "opacity";
    public final static String KEY_SHOW_SETTINGS = "showSettings";
    /**
     * The three selected-day keys are distinct strings, so a day saved under one of them is a
     * separate entry from the other two. The month one's literal, "gridMonthSelectedDay", drops
     * the word "Mode" that its field name carries.
     */
    public final static String KEY_DAY_MODE_SELECTED_DAY = "dayModeSelectedDay";
    public final static String KEY_GRID_MONTH_MODE_SELECTED_DAY ="gridMonthSelectedDay";
    public final static String KEY_GRID_ONE_WEEK_SELECTED_DAY ="gridOneWeekSelectedDay";
    /**
     * Its own entry, separate from KEY_MODE. The literal contains "Mode", but a lookup under
     * "mode" does not reach it, since keys match only on the whole text.
     */
    public final static String KEY_MONTH_GRID_ONE_WEEK_MODE = "monthGridOneWeekMode";
    
    /**
     * Shares its name with the MODE_ codes 0 to 3 below. The literal "mode" is the shortest key
     * here, and no other key begins with it.
     */
    public final static String KEY_MODE = "mode";
    /**
     * Shares its name with SOURCE_PI_FULL = 0 and SOURCE_PI_DEMO = 1 below. As with the other
     * keys, only the literal "source" matters when an entry is matched.
     */
    public final static String KEY_SOURCE = "source";
    
    /**
     * Its field name has no KEY_ prefix, but like the keys above it is a string literal,
     * "calendarWeekStart". Its name matches the CALENDAR_WEEK_START_ codes 0 to 2 declared further
     * down.
     */
    public final static String CALENDAR_WEEK_START = "calendarWeekStart";
    /**
     * Seven keys, one per weekday from Sunday to Saturday, each a separate entry. Their
     * declaration order is fixed here, and nothing in this class ties that order to the week-start
     * codes.
     */
    public final static String WORK_SUNDAY = "workSunday";
    public final static String WORK_MONDAY = "workMonday";
    public final static String WORK_TUESDAY = "workTuesday";
    public final static String WORK_WEDNESDAY = "workWednesday";
    public final static String WORK_THURSDAY = "workThursday";
    public final static String WORK_FRIDAY = "workFriday";
    public final static String WORK_SATURDAY = "workSaturday";
    
    /**
     * Codes for the first day of the week, numbered 0, 1 and 2 in declaration order rather than by
     * weekday. They do not match java.util.Calendar, where SUNDAY = 1, MONDAY = 2 and SATURDAY =
     * 7. A value therefore has to be mapped before it reaches Calendar.setFirstDayOfWeek: 1 is
     * Monday here but Calendar.SUNDAY there.
     */
    public static final int CALENDAR_WEEK_START_SUNDAY = 0;
    public static final int CALENDAR_WEEK_START_MONDAY = 1;
    /**
     * Saturday gets the highest code, 2, although it comes before Sunday in a Saturday-first week.
     * The numbers are codes, not positions, so comparing them with < or > says nothing about
     * weekday order.
     */
    public static final int CALENDAR_WEEK_START_SATURDAY = 2;
    
    /**
     * The four view modes run from 0 to 3 with no gaps. A mode can therefore index a four-slot
     * array directly, and any value outside 0..3 names no mode.
     */
    public static final int MODE_DAY = 0;
    public static final int MODE_AGENDA = 1;
    public static final int MODE_TASK_LIST = 2;
    public static final int MODE_MONTH_GRID = 3;
    /**
     * _MODES is one past MODE_MONTH_GRID and equals the number of MODE_ codes. So 0 <= mode <
     * _MODES is the valid range, and (mode + 1) % _MODES steps through the modes in turn: (3 + 1)
     * % 4 = 0 wraps from MODE_MONTH_GRID back to MODE_DAY. A fifth mode would take the value 4,
     * and _MODES would become 5 to keep this true.
     */
    public static final int _MODES = 4;
    
    /**
     * Only two task codes exist, 0 and 1, and any other int matches neither constant. A check
     * against one of them therefore tells the two cases apart only while no third code is added.
     */
    public static final int TASKS_LOGIC_DUE = 0;
    public static final int TASKS_LOGIC_IN_PROGRESS = 1;
    
    /**
     * The SOURCE_ codes are ints, while the PACKAGE_ constants below are package-name strings.
     * Both pairs are split into full and demo by name, but this class defines no mapping from one
     * to the other.
     */
    public static final int SOURCE_PI_FULL = 0;
    public static final int SOURCE_PI_DEMO = 1;
    
    /**
     * Set once during class initialization from Utils.isAPI(14): "LOCAL" when that call returns
     * true, otherwise "com.google". Because the initializer calls a method, this field is not a
     * compile-time constant, unlike the literal-valued ones here. Its value is read at run time,
     * and the first read of it, or of any array field, triggers initialization of the class.
     */
    public final static String PIO_ACCOUNT_TYPE = Utils.isAPI(14) ? "LOCAL" : "com.google";
    
    /**
     * Account names and types pair up by prefix. PIO_ACCOUNT_NAME goes with PIO_ACCOUNT_TYPE
     * above, whose value depends on Utils.isAPI(14). GCAL_ACCOUNT_NAME goes with
     * GCAL_ACCOUNT_TYPE, a plain literal that stays the same on every run.
     */
    public final static String PIO_ACCOUNT_NAME = "PIO Calendar";
    public final static String GCAL_ACCOUNT_NAME = "Google Calendar";
    /**
     * The GCAL_ type is a reverse-domain string under the same net.ixsaza prefix as this class's
     * package. It differs from both values PIO_ACCOUNT_TYPE can take, so a type comparison
     * separates the two accounts whichever branch was taken at initialization.
     */
    public final static String GCAL_ACCOUNT_TYPE = "net.ixsaza.gcal";
    
    /**
     * Three start-time codes run from 0 to 2 with no gaps, so a code can index a three-entry array
     * directly. KEY_SHOW_START_TIME, whose literal is "showStartTimeSetting", names the matching
     * entry.
     */
    public static final int SHOW_START_TIME_NONE = 0;
    public static final int SHOW_START_TIME_SHORT = 1;
    public static final int SHOW_START_TIME_LONG = 2;
    
    /**
     * Each ACTIVITY_MODE_ code is the matching MODE_ code plus 1000. For example,
     * ACTIVITY_MODE_DAY 1000 = MODE_DAY 0 + 1000, and ACTIVITY_MODE_MONTH_GRID 1003 =
     * MODE_MONTH_GRID 3 + 1000. The two ranges, 0..3 and 1000..1003, do not overlap, so a value
     * shows which set it came from, and subtracting 1000 recovers the MODE_ code.
     */
    public static final int ACTIVITY_MODE_DAY = 1000;
    public static final int ACTIVITY_MODE_AGENDA = 1001;
    public static final int ACTIVITY_MODE_TASK_LIST = 1002;
    /**
     * 1003 is the top of the activity range. A fifth mode taking MODE_ value 4 would map to 1004
     * under the same +1000 rule, keeping the two sets in step.
     */
    public static final int ACTIVITY_MODE_MONTH_GRID = 1003;
    
    /**
     * The two package names differ only in their last segment, "informant" against
     * "informantdemo". Neither is this class's own package, net.ixsaza.pi3widget.
     */
    public static final String PACKAGE_FULL = "net.ixsaza.informant";
    /**
     * "net.ixsaza.informant" is a prefix of "net.ixsaza.informantdemo". A startsWith test against
     * PACKAGE_FULL therefore matches both names, and only an equals test tells them apart.
     */
    public static final String PACKAGE_DEMO = "net.ixsaza.informantdemo";
    
    /**
     * Written in the type/subtype shape of a MIME type, with a vnd. prefix on the type part. Any
     * comparison against it has to use this exact text, since a differing character gives a
     * different type.
     */
    public final static String APPWIDGET_DATA_TYPE = "vnd.pi3.data/update";
    
    /**
     * The request code is 1. A result handler tells replies apart only by this number, so another
     * request from the same caller that also used 1 could not be told apart from a
     * calendar-selector reply.
     */
    public final static int CALENDAR_SELECTOR_REQUEST_CODE = 1;
    
    /**
     * Base sizes, with no unit stated in this class: body 11, titles 16 and 18, header 16, icon
     * 17. As ratios to the body size, 16 / 11 ≈ 1.45 and 18 / 11 ≈ 1.64. These ratios hold if all
     * five values are multiplied by the same factor.
     */
    public final static int BASE_FONT_SIZE = 11;
    /**
     * TITLE_1 and HEADER hold the same value, 16, in separate fields. Changing one leaves the
     * other at 16, so they stay equal only if both are edited.
     */
    public final static int BASE_FONT_SIZE_TITLE_1 = 16;
    /**
     * TITLE_2, at 18, is the largest of the five base sizes. It is 2 above TITLE_1 and 7 above
     * BASE_FONT_SIZE.
     */
    public final static int BASE_FONT_SIZE_TITLE_2 = 18;
    public final static int BASE_FONT_SIZE_HEADER = 16;
    /**
     * The icon size, 17, sits between the 16 of TITLE_1 and HEADER and the 18 of TITLE_2. It is 6
     * above the body size of 11.
     */
    public final static int BASE_ICON_SIZE = 17;
    
    /**
     * The tag "InformantWidget" has 15 characters. That is under the 23-character limit that older
     * Android releases enforced for Log.isLoggable tags.
     */
    public final static String TAG = "InformantWidget";
    /**
     * Seven ids, one per weekday header, with index 0 to 6 for week_day_header_1 to
     * week_day_header_7. The count matches the seven entries in each row of every grid table
     * below, so a day index 0..6 is in range both here and as the second index of those tables.
     */
    public final static int[] mHeaderIds = { 
        R.id.week_day_header_1, 
        R.id.week_day_header_2, 
        R.id.week_day_header_3,
        R.id.week_day_header_4, 
        R.id.week_day_header_5, 
        R.id.week_day_header_6,
        R.id.week_day_header_7
    };
    /**
     * Six row ids, with index 0 to 5 for week_1_layout to week_6_layout. Six rows is the most any
     * month needs at seven days per row: 31 days starting in the last column take 1 + 7 + 7 + 7 +
     * 7 + 2 days, which is six rows.
     */
    public final static int[] mWeekLayoutIds = { 
        R.id.week_1_layout, 
        R.id.week_2_layout, 
        R.id.week_3_layout,
        R.id.week_4_layout, 
        R.id.week_5_layout, 
        R.id.week_6_layout 
    };
    
     /**
      * A 6 x 7 table of ids indexed [week][day], both zero-based. mLayoutIds[w][d] holds the id
      * named with week w+1 and day d+1; for example, [2][4] is the week3_day5 entry. A week index
      * of 6 or a day index of 7 throws ArrayIndexOutOfBoundsException.
      */
     public final static int[][] mLayoutIds = {
          /* week 1 */ {R.id.layout_separator_week1_day1,R.id.layout_separator_week1_day2,R.id.layout_separator_week1_day3,R.id.layout_separator_week1_day4,R.id.layout_separator_week1_day5,R.id.layout_separator_week1_day6,R.id.layout_separator_week1_day7},
          /* week 2 */ {R.id.layout_separator_week2_day1,R.id.layout_separator_week2_day2,R.id.layout_separator_week2_day3,R.id.layout_separator_week2_day4,R.id.layout_separator_week2_day5,R.id.layout_separator_week2_day6,R.id.layout_separator_week2_day7},
          /* week 3 */ {R.id.layout_separator_week3_day1,R.id.layout_separator_week3_day2,R.id.layout_separator_week3_day3,R.id.layout_separator_week3_day4,R.id.layout_separator_week3_day5,R.id.layout_separator_week3_day6,R.id.layout_separator_week3_day7},
          /* week 4 */ {R.id.layout_separator_week4_day1,R.id.layout_separator_week4_day2,R.id.layout_separator_week4_day3,R.id.layout_separator_week4_day4,R.id.layout_separator_week4_day5,R.id.layout_separator_week4_day6,R.id.layout_separator_week4_day7},
          /* week 5 */ {R.id.layout_separator_week5_day1,R.id.layout_separator_week5_day2,R.id.layout_separator_week5_day3,R.id.layout_separator_week5_day4,R.id.layout_separator_week5_day5,R.id.layout_separator_week5_day6,R.id.layout_separator_week5_day7},
          /* week 6 */ {R.id.layout_separator_week6_day1,R.id.layout_separator_week6_day2,R.id.layout_separator_week6_day3,R.id.layout_separator_week6_day4,R.id.layout_separator_week6_day5,R.id.layout_separator_week6_day6,R.id.layout_separator_week6_day7}
     };
     
    /**
     * Same 6 x 7 shape and [week][day] indexing as mLayoutIds. Entries for the same week and day
     * sit at the same position in both tables, so one loop over w and d can read the two in step.
     * Here [0][6] is the week1_day7 entry.
     */
    public final static int[][] mSeparatorIds = {
          /* week 1 */ {R.id.layout_week1_day1,R.id.layout_week1_day2,R.id.layout_week1_day3,R.id.layout_week1_day4,R.id.layout_week1_day5,R.id.layout_week1_day6,R.id.layout_week1_day7},
          /* week 2 */ {R.id.layout_week2_day1,R.id.layout_week2_day2,R.id.layout_week2_day3,R.id.layout_week2_day4,R.id.layout_week2_day5,R.id.layout_week2_day6,R.id.layout_week2_day7},
          /* week 3 */ {R.id.layout_week3_day1,R.id.layout_week3_day2,R.id.layout_week3_day3,R.id.layout_week3_day4,R.id.layout_week3_day5,R.id.layout_week3_day6,R.id.layout_week3_day7},
          /* week 4 */ {R.id.layout_week4_day1,R.id.layout_week4_day2,R.id.layout_week4_day3,R.id.layout_week4_day4,R.id.layout_week4_day5,R.id.layout_week4_day6,R.id.layout_week4_day7},
          /* week 5 */ {R.id.layout_week5_day1,R.id.layout_week5_day2,R.id.layout_week5_day3,R.id.layout_week5_day4,R.id.layout_week5_day5,R.id.layout_week5_day6,R.id.layout_week5_day7},
          /* week 6 */ {R.id.layout_week6_day1,R.id.layout_week6_day2,R.id.layout_week6_day3,R.id.layout_week6_day4,R.id.layout_week6_day5,R.id.layout_week6_day6,R.id.layout_week6_day7}
    };
    
    /**
     * A per-cell table with the same 6 x 7 shape, 42 ids in all. mHeaderIds above is a separate
     * one-dimensional array of seven ids, so a day index d reaches mHeaderIds[d] for its column
     * and mDateHeaderIds[w][d] for the cell in row w.
     */
    public final static int[][] mDateHeaderIds = {
          /* week 1 */ {R.id.header_week1_day1,R.id.header_week1_day2,R.id.header_week1_day3,R.id.header_week1_day4,R.id.header_week1_day5,R.id.header_week1_day6,R.id.header_week1_day7},
          /* week 2 */ {R.id.header_week2_day1,R.id.header_week2_day2,R.id.header_week2_day3,R.id.header_week2_day4,R.id.header_week2_day5,R.id.header_week2_day6,R.id.header_week2_day7},
          /* week 3 */ {R.id.header_week3_day1,R.id.header_week3_day2,R.id.header_week3_day3,R.id.header_week3_day4,R.id.header_week3_day5,R.id.header_week3_day6,R.id.header_week3_day7},
          /* week 4 */ {R.id.header_week4_day1,R.id.header_week4_day2,R.id.header_week4_day3,R.id.header_week4_day4,R.id.header_week4_day5,R.id.header_week4_day6,R.id.header_week4_day7},
          /* week 5 */ {R.id.header_week5_day1,R.id.header_week5_day2,R.id.header_week5_day3,R.id.header_week5_day4,R.id.header_week5_day5,R.id.header_week5_day6,R.id.header_week5_day7},
          /* week 6 */ {R.id.header_week6_day1,R.id.header_week6_day2,R.id.header_week6_day3,R.id.header_week6_day4,R.id.header_week6_day5,R.id.header_week6_day6,R.id.header_week6_day7}
    };
    
    /**
     * Three levels, [week][day][item], giving 6 x 7 x 10 = 420 ids. The innermost index is the
     * item slot; for example, mItemLayoutIds[1][2][3] is item4_week2_day3. Each cell has ten
     * slots, so an eleventh entry for one day has no id here, and index 10 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static int[][][] mItemLayoutIds = {
          /* week 1 */ {{R.id.item1_week1_day1,R.id.item2_week1_day1,R.id.item3_week1_day1,R.id.item4_week1_day1,R.id.item5_week1_day1,R.id.item6_week1_day1,R.id.item7_week1_day1,R.id.item8_week1_day1,R.id.item9_week1_day1,R.id.item10_week1_day1},
                                       {R.id.item1_week1_day2,R.id.item2_week1_day2,R.id.item3_week1_day2,R.id.item4_week1_day2,R.id.item5_week1_day2,R.id.item6_week1_day2,R.id.item7_week1_day2,R.id.item8_week1_day2,R.id.item9_week1_day2,R.id.item10_week1_day2},
                                       {R.id.item1_week1_day3,R.id.item2_week1_day3,R.id.item3_week1_day3,R.id.item4_week1_day3,R.id.item5_week1_day3,R.id.item6_week1_day3,R.id.item7_week1_day3,R.id.item8_week1_day3,R.id.item9_week1_day3,R.id.item10_week1_day3},
                                       {R.id.item1_week1_day4,R.id.item2_week1_day4,R.id.item3_week1_day4,R.id.item4_week1_day4,R.id.item5_week1_day4,R.id.item6_week1_day4,R.id.item7_week1_day4,R.id.item8_week1_day4,R.id.item9_week1_day4,R.id.item10_week1_day4},
                                       {R.id.item1_week1_day5,R.id.item2_week1_day5,R.id.item3_week1_day5,R.id.item4_week1_day5,R.id.item5_week1_day5,R.id.item6_week1_day5,R.id.item7_week1_day5,R.id.item8_week1_day5,R.id.item9_week1_day5,R.id.item10_week1_day5},
                                       {R.id.item1_week1_day6,R.id.item2_week1_day6,R.id.item3_week1_day6,R.id.item4_week1_day6,R.id.item5_week1_day6,R.id.item6_week1_day6,R.id.item7_week1_day6,R.id.item8_week1_day6,R.id.item9_week1_day6,R.id.item10_week1_day6},
                                       {R.id.item1_week1_day7,R.id.item2_week1_day7,R.id.item3_week1_day7,R.id.item4_week1_day7,R.id.item5_week1_day7,R.id.item6_week1_day7,R.id.item7_week1_day7,R.id.item8_week1_day7,R.id.item9_week1_day7,R.id.item10_week1_day7}
                                    },
          /* week 2 */ {{R.id.item1_week2_day1,R.id.item2_week2_day1,R.id.item3_week2_day1,R.id.item4_week2_day1,R.id.item5_week2_day1,R.id.item6_week2_day1,R.id.item7_week2_day1,R.id.item8_week2_day1,R.id.item9_week2_day1,R.id.item10_week2_day1},
                                       {R.id.item1_week2_day2,R.id.item2_week2_day2,R.id.item3_week2_day2,R.id.item4_week2_day2,R.id.item5_week2_day2,R.id.item6_week2_day2,R.id.item7_week2_day2,R.id.item8_week2_day2,R.id.item9_week2_day2,R.id.item10_week2_day2},
                                       {R.id.item1_week2_day3,R.id.item2_week2_day3,R.id.item3_week2_day3,R.id.item4_week2_day3,R.id.item5_week2_day3,R.id.item6_week2_day3,R.id.item7_week2_day3,R.id.item8_week2_day3,R.id.item9_week2_day3,R.id.item10_week2_day3},
                                       {R.id.item1_week2_day4,R.id.item2_week2_day4,R.id.item3_week2_day4,R.id.item4_week2_day4,R.id.item5_week2_day4,R.id.item6_week2_day4,R.id.item7_week2_day4,R.id.item8_week2_day4,R.id.item9_week2_day4,R.id.item10_week2_day4},
                                       {R.id.item1_week2_day5,R.id.item2_week2_day5,R.id.item3_week2_day5,R.id.item4_week2_day5,R.id.item5_week2_day5,R.id.item6_week2_day5,R.id.item7_week2_day5,R.id.item8_week2_day5,R.id.item9_week2_day5,R.id.item10_week2_day5},
                                       {R.id.item1_week2_day6,R.id.item2_week2_day6,R.id.item3_week2_day6,R.id.item4_week2_day6,R.id.item5_week2_day6,R.id.item6_week2_day6,R.id.item7_week2_day6,R.id.item8_week2_day6,R.id.item9_week2_day6,R.id.item10_week2_day6},
                                       {R.id.item1_week2_day7,R.id.item2_week2_day7,R.id.item3_week2_day7,R.id.item4_week2_day7,R.id.item5_week2_day7,R.id.item6_week2_day7,R.id.item7_week2_day7,R.id.item8_week2_day7,R.id.item9_week2_day7,R.id.item10_week2_day7}
                                    },
          /* week 3 */ {{R.id.item1_week3_day1,R.id.item2_week3_day1,R.id.item3_week3_day1,R.id.item4_week3_day1,R.id.item5_week3_day1,R.id.item6_week3_day1,R.id.item7_week3_day1,R.id.item8_week3_day1,R.id.item9_week3_day1,R.id.item10_week3_day1},
                                       {R.id.item1_week3_day2,R.id.item2_week3_day2,R.id.item3_week3_day2,R.id.item4_week3_day2,R.id.item5_week3_day2,R.id.item6_week3_day2,R.id.item7_week3_day2,R.id.item8_week3_day2,R.id.item9_week3_day2,R.id.item10_week3_day2},
                                       {R.id.item1_week3_day3,R.id.item2_week3_day3,R.id.item3_week3_day3,R.id.item4_week3_day3,R.id.item5_week3_day3,R.id.item6_week3_day3,R.id.item7_week3_day3,R.id.item8_week3_day3,R.id.item9_week3_day3,R.id.item10_week3_day3},
                                       {R.id.item1_week3_day4,R.id.item2_week3_day4,R.id.item3_week3_day4,R.id.item4_week3_day4,R.id.item5_week3_day4,R.id.item6_week3_day4,R.id.item7_week3_day4,R.id.item8_week3_day4,R.id.item9_week3_day4,R.id.item10_week3_day4},
                                       {R.id.item1_week3_day5,R.id.item2_week3_day5,R.id.item3_week3_day5,R.id.item4_week3_day5,R.id.item5_week3_day5,R.id.item6_week3_day5,R.id.item7_week3_day5,R.id.item8_week3_day5,R.id.item9_week3_day5,R.id.item10_week3_day5},
                                       {R.id.item1_week3_day6,R.id.item2_week3_day6,R.id.item3_week3_day6,R.id.item4_week3_day6,R.id.item5_week3_day6,R.id.item6_week3_day6,R.id.item7_week3_day6,R.id.item8_week3_day6,R.id.item9_week3_day6,R.id.item10_week3_day6},
                                       {R.id.item1_week3_day7,R.id.item2_week3_day7,R.id.item3_week3_day7,R.id.item4_week3_day7,R.id.item5_week3_day7,R.id.item6_week3_day7,R.id.item7_week3_day7,R.id.item8_week3_day7,R.id.item9_week3_day7,R.id.item10_week3_day7}
                                    },
          /* week 4 */ {{R.id.item1_week4_day1,R.id.item2_week4_day1,R.id.item3_week4_day1,R.id.item4_week4_day1,R.id.item5_week4_day1,R.id.item6_week4_day1,R.id.item7_week4_day1,R.id.item8_week4_day1,R.id.item9_week4_day1,R.id.item10_week4_day1},
                                       {R.id.item1_week4_day2,R.id.item2_week4_day2,R.id.item3_week4_day2,R.id.item4_week4_day2,R.id.item5_week4_day2,R.id.item6_week4_day2,R.id.item7_week4_day2,R.id.item8_week4_day2,R.id.item9_week4_day2,R.id.item10_week4_day2},
                                       {R.id.item1_week4_day3,R.id.item2_week4_day3,R.id.item3_week4_day3,R.id.item4_week4_day3,R.id.item5_week4_day3,R.id.item6_week4_day3,R.id.item7_week4_day3,R.id.item8_week4_day3,R.id.item9_week4_day3,R.id.item10_week4_day3},
                                       {R.id.item1_week4_day4,R.id.item2_week4_day4,R.id.item3_week4_day4,R.id.item4_week4_day4,R.id.item5_week4_day4,R.id.item6_week4_day4,R.id.item7_week4_day4,R.id.item8_week4_day4,R.id.item9_week4_day4,R.id.item10_week4_day4},
                                       {R.id.item1_week4_day5,R.id.item2_week4_day5,R.id.item3_week4_day5,R.id.item4_week4_day5,R.id.item5_week4_day5,R.id.item6_week4_day5,R.id.item7_week4_day5,R.id.item8_week4_day5,R.id.item9_week4_day5,R.id.item10_week4_day5},
                                       {R.id.item1_week4_day6,R.id.item2_week4_day6,R.id.item3_week4_day6,R.id.item4_week4_day6,R.id.item5_week4_day6,R.id.item6_week4_day6,R.id.item7_week4_day6,R.id.item8_week4_day6,R.id.item9_week4_day6,R.id.item10_week4_day6},
                                       {R.id.item1_week4_day7,R.id.item2_week4_day7,R.id.item3_week4_day7,R.id.item4_week4_day7,R.id.item5_week4_day7,R.id.item6_week4_day7,R.id.item7_week4_day7,R.id.item8_week4_day7,R.id.item9_week4_day7,R.id.item10_week4_day7}
                                    },
          /* week 5 */ {{R.id.item1_week5_day1,R.id.item2_week5_day1,R.id.item3_week5_day1,R.id.item4_week5_day1,R.id.item5_week5_day1,R.id.item6_week5_day1,R.id.item7_week5_day1,R.id.item8_week5_day1,R.id.item9_week5_day1,R.id.item10_week5_day1},
                                       {R.id.item1_week5_day2,R.id.item2_week5_day2,R.id.item3_week5_day2,R.id.item4_week5_day2,R.id.item5_week5_day2,R.id.item6_week5_day2,R.id.item7_week5_day2,R.id.item8_week5_day2,R.id.item9_week5_day2,R.id.item10_week5_day2},
                                       {R.id.item1_week5_day3,R.id.item2_week5_day3,R.id.item3_week5_day3,R.id.item4_week5_day3,R.id.item5_week5_day3,R.id.item6_week5_day3,R.id.item7_week5_day3,R.id.item8_week5_day3,R.id.item9_week5_day3,R.id.item10_week5_day3},
                                       {R.id.item1_week5_day4,R.id.item2_week5_day4,R.id.item3_week5_day4,R.id.item4_week5_day4,R.id.item5_week5_day4,R.id.item6_week5_day4,R.id.item7_week5_day4,R.id.item8_week5_day4,R.id.item9_week5_day4,R.id.item10_week5_day4},
                                       {R.id.item1_week5_day5,R.id.item2_week5_day5,R.id.item3_week5_day5,R.id.item4_week5_day5,R.id.item5_week5_day5,R.id.item6_week5_day5,R.id.item7_week5_day5,R.id.item8_week5_day5,R.id.item9_week5_day5,R.id.item10_week5_day5},
                                       {R.id.item1_week5_day6,R.id.item2_week5_day6,R.id.item3_week5_day6,R.id.item4_week5_day6,R.id.item5_week5_day6,R.id.item6_week5_day6,R.id.item7_week5_day6,R.id.item8_week5_day6,R.id.item9_week5_day6,R.id.item10_week5_day6},
                                       {R.id.item1_week5_day7,R.id.item2_week5_day7,R.id.item3_week5_day7,R.id.item4_week5_day7,R.id.item5_week5_day7,R.id.item6_week5_day7,R.id.item7_week5_day7,R.id.item8_week5_day7,R.id.item9_week5_day7,R.id.item10_week5_day7}
                                    },
          /* week 6 */ {{R.id.item1_week6_day1,R.id.item2_week6_day1,R.id.item3_week6_day1,R.id.item4_week6_day1,R.id.item5_week6_day1,R.id.item6_week6_day1,R.id.item7_week6_day1,R.id.item8_week6_day1,R.id.item9_week6_day1,R.id.item10_week6_day1},
                                       {R.id.item1_week6_day2,R.id.item2_week6_day2,R.id.item3_week6_day2,R.id.item4_week6_day2,R.id.item5_week6_day2,R.id.item6_week6_day2,R.id.item7_week6_day2,R.id.item8_week6_day2,R.id.item9_week6_day2,R.id.item10_week6_day2},
                                       {R.id.item1_week6_day3,R.id.item2_week6_day3,R.id.item3_week6_day3,R.id.item4_week6_day3,R.id.item5_week6_day3,R.id.item6_week6_day3,R.id.item7_week6_day3,R.id.item8_week6_day3,R.id.item9_week6_day3,R.id.item10_week6_day3},
                                       {R.id.item1_week6_day4,R.id.item2_week6_day4,R.id.item3_week6_day4,R.id.item4_week6_day4,R.id.item5_week6_day4,R.id.item6_week6_day4,R.id.item7_week6_day4,R.id.item8_week6_day4,R.id.item9_week6_day4,R.id.item10_week6_day4},
                                       {R.id.item1_week6_day5,R.id.item2_week6_day5,R.id.item3_week6_day5,R.id.item4_week6_day5,R.id.item5_week6_day5,R.id.item6_week6_day5,R.id.item7_week6_day5,R.id.item8_week6_day5,R.id.item9_week6_day5,R.id.item10_week6_day5},
                                       {R.id.item1_week6_day6,R.id.item2_week6_day6,R.id.item3_week6_day6,R.id.item4_week6_day6,R.id.item5_week6_day6,R.id.item6_week6_day6,R.id.item7_week6_day6,R.id.item8_week6_day6,R.id.item9_week6_day6,R.id.item10_week6_day6},
                                       {R.id.item1_week6_day7,R.id.item2_week6_day7,R.id.item3_week6_day7,R.id.item4_week6_day7,R.id.item5_week6_day7,R.id.item6_week6_day7,R.id.item7_week6_day7,R.id.item8_week6_day7,R.id.item9_week6_day7,R.id.item10_week6_day7}
                                    }
    };
    
    /**
     * Same 6 x 7 x 10 shape and ordering as mItemLayoutIds, so one [week][day][item] triple
     * addresses the matching slot in both tables. For example, [5][6][9] is
     * task_rect_item10_week6_day7, the last entry.
     */
    public final static int[][][] mTaskRectItemLayoutIds = {
          /* week 1 */ {{R.id.task_rect_item1_week1_day1,R.id.task_rect_item2_week1_day1,R.id.task_rect_item3_week1_day1,R.id.task_rect_item4_week1_day1,R.id.task_rect_item5_week1_day1,R.id.task_rect_item6_week1_day1,R.id.task_rect_item7_week1_day1,R.id.task_rect_item8_week1_day1,R.id.task_rect_item9_week1_day1,R.id.task_rect_item10_week1_day1},
                                       {R.id.task_rect_item1_week1_day2,R.id.task_rect_item2_week1_day2,R.id.task_rect_item3_week1_day2,R.id.task_rect_item4_week1_day2,R.id.task_rect_item5_week1_day2,R.id.task_rect_item6_week1_day2,R.id.task_rect_item7_week1_day2,R.id.task_rect_item8_week1_day2,R.id.task_rect_item9_week1_day2,R.id.task_rect_item10_week1_day2},
                                       {R.id.task_rect_item1_week1_day3,R.id.task_rect_item2_week1_day3,R.id.task_rect_item3_week1_day3,R.id.task_rect_item4_week1_day3,R.id.task_rect_item5_week1_day3,R.id.task_rect_item6_week1_day3,R.id.task_rect_item7_week1_day3,R.id.task_rect_item8_week1_day3,R.id.task_rect_item9_week1_day3,R.id.task_rect_item10_week1_day3},
                                       {R.id.task_rect_item1_week1_day4,R.id.task_rect_item2_week1_day4,R.id.task_rect_item3_week1_day4,R.id.task_rect_item4_week1_day4,R.id.task_rect_item5_week1_day4,R.id.task_rect_item6_week1_day4,R.id.task_rect_item7_week1_day4,R.id.task_rect_item8_week1_day4,R.id.task_rect_item9_week1_day4,R.id.task_rect_item10_week1_day4},
                                       {R.id.task_rect_item1_week1_day5,R.id.task_rect_item2_week1_day5,R.id.task_rect_item3_week1_day5,R.id.task_rect_item4_week1_day5,R.id.task_rect_item5_week1_day5,R.id.task_rect_item6_week1_day5,R.id.task_rect_item7_week1_day5,R.id.task_rect_item8_week1_day5,R.id.task_rect_item9_week1_day5,R.id.task_rect_item10_week1_day5},
                                       {R.id.task_rect_item1_week1_day6,R.id.task_rect_item2_week1_day6,R.id.task_rect_item3_week1_day6,R.id.task_rect_item4_week1_day6,R.id.task_rect_item5_week1_day6,R.id.task_rect_item6_week1_day6,R.id.task_rect_item7_week1_day6,R.id.task_rect_item8_week1_day6,R.id.task_rect_item9_week1_day6,R.id.task_rect_item10_week1_day6},
                                       {R.id.task_rect_item1_week1_day7,R.id.task_rect_item2_week1_day7,R.id.task_rect_item3_week1_day7,R.id.task_rect_item4_week1_day7,R.id.task_rect_item5_week1_day7,R.id.task_rect_item6_week1_day7,R.id.task_rect_item7_week1_day7,R.id.task_rect_item8_week1_day7,R.id.task_rect_item9_week1_day7,R.id.task_rect_item10_week1_day7}
                                    },
          /* week 2 */ {{R.id.task_rect_item1_week2_day1,R.id.task_rect_item2_week2_day1,R.id.task_rect_item3_week2_day1,R.id.task_rect_item4_week2_day1,R.id.task_rect_item5_week2_day1,R.id.task_rect_item6_week2_day1,R.id.task_rect_item7_week2_day1,R.id.task_rect_item8_week2_day1,R.id.task_rect_item9_week2_day1,R.id.task_rect_item10_week2_day1},
                                       {R.id.task_rect_item1_week2_day2,R.id.task_rect_item2_week2_day2,R.id.task_rect_item3_week2_day2,R.id.task_rect_item4_week2_day2,R.id.task_rect_item5_week2_day2,R.id.task_rect_item6_week2_day2,R.id.task_rect_item7_week2_day2,R.id.task_rect_item8_week2_day2,R.id.task_rect_item9_week2_day2,R.id.task_rect_item10_week2_day2},
                                       {R.id.task_rect_item1_week2_day3,R.id.task_rect_item2_week2_day3,R.id.task_rect_item3_week2_day3,R.id.task_rect_item4_week2_day3,R.id.task_rect_item5_week2_day3,R.id.task_rect_item6_week2_day3,R.id.task_rect_item7_week2_day3,R.id.task_rect_item8_week2_day3,R.id.task_rect_item9_week2_day3,R.id.task_rect_item10_week2_day3},
                                       {R.id.task_rect_item1_week2_day4,R.id.task_rect_item2_week2_day4,R.id.task_rect_item3_week2_day4,R.id.task_rect_item4_week2_day4,R.id.task_rect_item5_week2_day4,R.id.task_rect_item6_week2_day4,R.id.task_rect_item7_week2_day4,R.id.task_rect_item8_week2_day4,R.id.task_rect_item9_week2_day4,R.id.task_rect_item10_week2_day4},
                                       {R.id.task_rect_item1_week2_day5,R.id.task_rect_item2_week2_day5,R.id.task_rect_item3_week2_day5,R.id.task_rect_item4_week2_day5,R.id.task_rect_item5_week2_day5,R.id.task_rect_item6_week2_day5,R.id.task_rect_item7_week2_day5,R.id.task_rect_item8_week2_day5,R.id.task_rect_item9_week2_day5,R.id.task_rect_item10_week2_day5},
                                       {R.id.task_rect_item1_week2_day6,R.id.task_rect_item2_week2_day6,R.id.task_rect_item3_week2_day6,R.id.task_rect_item4_week2_day6,R.id.task_rect_item5_week2_day6,R.id.task_rect_item6_week2_day6,R.id.task_rect_item7_week2_day6,R.id.task_rect_item8_week2_day6,R.id.task_rect_item9_week2_day6,R.id.task_rect_item10_week2_day6},
                                       {R.id.task_rect_item1_week2_day7,R.id.task_rect_item2_week2_day7,R.id.task_rect_item3_week2_day7,R.id.task_rect_item4_week2_day7,R.id.task_rect_item5_week2_day7,R.id.task_rect_item6_week2_day7,R.id.task_rect_item7_week2_day7,R.id.task_rect_item8_week2_day7,R.id.task_rect_item9_week2_day7,R.id.task_rect_item10_week2_day7}
                                    },
          /* week 3 */ {{R.id.task_rect_item1_week3_day1,R.id.task_rect_item2_week3_day1,R.id.task_rect_item3_week3_day1,R.id.task_rect_item4_week3_day1,R.id.task_rect_item5_week3_day1,R.id.task_rect_item6_week3_day1,R.id.task_rect_item7_week3_day1,R.id.task_rect_item8_week3_day1,R.id.task_rect_item9_week3_day1,R.id.task_rect_item10_week3_day1},
                                       {R.id.task_rect_item1_week3_day2,R.id.task_rect_item2_week3_day2,R.id.task_rect_item3_week3_day2,R.id.task_rect_item4_week3_day2,R.id.task_rect_item5_week3_day2,R.id.task_rect_item6_week3_day2,R.id.task_rect_item7_week3_day2,R.id.task_rect_item8_week3_day2,R.id.task_rect_item9_week3_day2,R.id.task_rect_item10_week3_day2},
                                       {R.id.task_rect_item1_week3_day3,R.id.task_rect_item2_week3_day3,R.id.task_rect_item3_week3_day3,R.id.task_rect_item4_week3_day3,R.id.task_rect_item5_week3_day3,R.id.task_rect_item6_week3_day3,R.id.task_rect_item7_week3_day3,R.id.task_rect_item8_week3_day3,R.id.task_rect_item9_week3_day3,R.id.task_rect_item10_week3_day3},
                                       {R.id.task_rect_item1_week3_day4,R.id.task_rect_item2_week3_day4,R.id.task_rect_item3_week3_day4,R.id.task_rect_item4_week3_day4,R.id.task_rect_item5_week3_day4,R.id.task_rect_item6_week3_day4,R.id.task_rect_item7_week3_day4,R.id.task_rect_item8_week3_day4,R.id.task_rect_item9_week3_day4,R.id.task_rect_item10_week3_day4},
                                       {R.id.task_rect_item1_week3_day5,R.id.task_rect_item2_week3_day5,R.id.task_rect_item3_week3_day5,R.id.task_rect_item4_week3_day5,R.id.task_rect_item5_week3_day5,R.id.task_rect_item6_week3_day5,R.id.task_rect_item7_week3_day5,R.id.task_rect_item8_week3_day5,R.id.task_rect_item9_week3_day5,R.id.task_rect_item10_week3_day5},
                                       {R.id.task_rect_item1_week3_day6,R.id.task_rect_item2_week3_day6,R.id.task_rect_item3_week3_day6,R.id.task_rect_item4_week3_day6,R.id.task_rect_item5_week3_day6,R.id.task_rect_item6_week3_day6,R.id.task_rect_item7_week3_day6,R.id.task_rect_item8_week3_day6,R.id.task_rect_item9_week3_day6,R.id.task_rect_item10_week3_day6},
                                       {R.id.task_rect_item1_week3_day7,R.id.task_rect_item2_week3_day7,R.id.task_rect_item3_week3_day7,R.id.task_rect_item4_week3_day7,R.id.task_rect_item5_week3_day7,R.id.task_rect_item6_week3_day7,R.id.task_rect_item7_week3_day7,R.id.task_rect_item8_week3_day7,R.id.task_rect_item9_week3_day7,R.id.task_rect_item10_week3_day7}
                                    },
          /* week 4 */ {{R.id.task_rect_item1_week4_day1,R.id.task_rect_item2_week4_day1,R.id.task_rect_item3_week4_day1,R.id.task_rect_item4_week4_day1,R.id.task_rect_item5_week4_day1,R.id.task_rect_item6_week4_day1,R.id.task_rect_item7_week4_day1,R.id.task_rect_item8_week4_day1,R.id.task_rect_item9_week4_day1,R.id.task_rect_item10_week4_day1},
                                       {R.id.task_rect_item1_week4_day2,R.id.task_rect_item2_week4_day2,R.id.task_rect_item3_week4_day2,R.id.task_rect_item4_week4_day2,R.id.task_rect_item5_week4_day2,R.id.task_rect_item6_week4_day2,R.id.task_rect_item7_week4_day2,R.id.task_rect_item8_week4_day2,R.id.task_rect_item9_week4_day2,R.id.task_rect_item10_week4_day2},
                                       {R.id.task_rect_item1_week4_day3,R.id.task_rect_item2_week4_day3,R.id.task_rect_item3_week4_day3,R.id.task_rect_item4_week4_day3,R.id.task_rect_item5_week4_day3,R.id.task_rect_item6_week4_day3,R.id.task_rect_item7_week4_day3,R.id.task_rect_item8_week4_day3,R.id.task_rect_item9_week4_day3,R.id.task_rect_item10_week4_day3},
                                       {R.id.task_rect_item1_week4_day4,R.id.task_rect_item2_week4_day4,R.id.task_rect_item3_week4_day4,R.id.task_rect_item4_week4_day4,R.id.task_rect_item5_week4_day4,R.id.task_rect_item6_week4_day4,R.id.task_rect_item7_week4_day4,R.id.task_rect_item8_week4_day4,R.id.task_rect_item9_week4_day4,R.id.task_rect_item10_week4_day4},
                                       {R.id.task_rect_item1_week4_day5,R.id.task_rect_item2_week4_day5,R.id.task_rect_item3_week4_day5,R.id.task_rect_item4_week4_day5,R.id.task_rect_item5_week4_day5,R.id.task_rect_item6_week4_day5,R.id.task_rect_item7_week4_day5,R.id.task_rect_item8_week4_day5,R.id.task_rect_item9_week4_day5,R.id.task_rect_item10_week4_day5},
                                       {R.id.task_rect_item1_week4_day6,R.id.task_rect_item2_week4_day6,R.id.task_rect_item3_week4_day6,R.id.task_rect_item4_week4_day6,R.id.task_rect_item5_week4_day6,R.id.task_rect_item6_week4_day6,R.id.task_rect_item7_week4_day6,R.id.task_rect_item8_week4_day6,R.id.task_rect_item9_week4_day6,R.id.task_rect_item10_week4_day6},
                                       {R.id.task_rect_item1_week4_day7,R.id.task_rect_item2_week4_day7,R.id.task_rect_item3_week4_day7,R.id.task_rect_item4_week4_day7,R.id.task_rect_item5_week4_day7,R.id.task_rect_item6_week4_day7,R.id.task_rect_item7_week4_day7,R.id.task_rect_item8_week4_day7,R.id.task_rect_item9_week4_day7,R.id.task_rect_item10_week4_day7}
                                    },
          /* week 5 */ {{R.id.task_rect_item1_week5_day1,R.id.task_rect_item2_week5_day1,R.id.task_rect_item3_week5_day1,R.id.task_rect_item4_week5_day1,R.id.task_rect_item5_week5_day1,R.id.task_rect_item6_week5_day1,R.id.task_rect_item7_week5_day1,R.id.task_rect_item8_week5_day1,R.id.task_rect_item9_week5_day1,R.id.task_rect_item10_week5_day1},
                                       {R.id.task_rect_item1_week5_day2,R.id.task_rect_item2_week5_day2,R.id.task_rect_item3_week5_day2,R.id.task_rect_item4_week5_day2,R.id.task_rect_item5_week5_day2,R.id.task_rect_item6_week5_day2,R.id.task_rect_item7_week5_day2,R.id.task_rect_item8_week5_day2,R.id.task_rect_item9_week5_day2,R.id.task_rect_item10_week5_day2},
                                       {R.id.task_rect_item1_week5_day3,R.id.task_rect_item2_week5_day3,R.id.task_rect_item3_week5_day3,R.id.task_rect_item4_week5_day3,R.id.task_rect_item5_week5_day3,R.id.task_rect_item6_week5_day3,R.id.task_rect_item7_week5_day3,R.id.task_rect_item8_week5_day3,R.id.task_rect_item9_week5_day3,R.id.task_rect_item10_week5_day3},
                                       {R.id.task_rect_item1_week5_day4,R.id.task_rect_item2_week5_day4,R.id.task_rect_item3_week5_day4,R.id.task_rect_item4_week5_day4,R.id.task_rect_item5_week5_day4,R.id.task_rect_item6_week5_day4,R.id.task_rect_item7_week5_day4,R.id.task_rect_item8_week5_day4,R.id.task_rect_item9_week5_day4,R.id.task_rect_item10_week5_day4},
                                       {R.id.task_rect_item1_week5_day5,R.id.task_rect_item2_week5_day5,R.id.task_rect_item3_week5_day5,R.id.task_rect_item4_week5_day5,R.id.task_rect_item5_week5_day5,R.id.task_rect_item6_week5_day5,R.id.task_rect_item7_week5_day5,R.id.task_rect_item8_week5_day5,R.id.task_rect_item9_week5_day5,R.id.task_rect_item10_week5_day5},
                                       {R.id.task_rect_item1_week5_day6,R.id.task_rect_item2_week5_day6,R.id.task_rect_item3_week5_day6,R.id.task_rect_item4_week5_day6,R.id.task_rect_item5_week5_day6,R.id.task_rect_item6_week5_day6,R.id.task_rect_item7_week5_day6,R.id.task_rect_item8_week5_day6,R.id.task_rect_item9_week5_day6,R.id.task_rect_item10_week5_day6},
                                       {R.id.task_rect_item1_week5_day7,R.id.task_rect_item2_week5_day7,R.id.task_rect_item3_week5_day7,R.id.task_rect_item4_week5_day7,R.id.task_rect_item5_week5_day7,R.id.task_rect_item6_week5_day7,R.id.task_rect_item7_week5_day7,R.id.task_rect_item8_week5_day7,R.id.task_rect_item9_week5_day7,R.id.task_rect_item10_week5_day7}
                                    },
          /* week 6 */ {{R.id.task_rect_item1_week6_day1,R.id.task_rect_item2_week6_day1,R.id.task_rect_item3_week6_day1,R.id.task_rect_item4_week6_day1,R.id.task_rect_item5_week6_day1,R.id.task_rect_item6_week6_day1,R.id.task_rect_item7_week6_day1,R.id.task_rect_item8_week6_day1,R.id.task_rect_item9_week6_day1,R.id.task_rect_item10_week6_day1},
                                       {R.id.task_rect_item1_week6_day2,R.id.task_rect_item2_week6_day2,R.id.task_rect_item3_week6_day2,R.id.task_rect_item4_week6_day2,R.id.task_rect_item5_week6_day2,R.id.task_rect_item6_week6_day2,R.id.task_rect_item7_week6_day2,R.id.task_rect_item8_week6_day2,R.id.task_rect_item9_week6_day2,R.id.task_rect_item10_week6_day2},
                                       {R.id.task_rect_item1_week6_day3,R.id.task_rect_item2_week6_day3,R.id.task_rect_item3_week6_day3,R.id.task_rect_item4_week6_day3,R.id.task_rect_item5_week6_day3,R.id.task_rect_item6_week6_day3,R.id.task_rect_item7_week6_day3,R.id.task_rect_item8_week6_day3,R.id.task_rect_item9_week6_day3,R.id.task_rect_item10_week6_day3},
                                       {R.id.task_rect_item1_week6_day4,R.id.task_rect_item2_week6_day4,R.id.task_rect_item3_week6_day4,R.id.task_rect_item4_week6_day4,R.id.task_rect_item5_week6_day4,R.id.task_rect_item6_week6_day4,R.id.task_rect_item7_week6_day4,R.id.task_rect_item8_week6_day4,R.id.task_rect_item9_week6_day4,R.id.task_rect_item10_week6_day4},
                                       {R.id.task_rect_item1_week6_day5,R.id.task_rect_item2_week6_day5,R.id.task_rect_item3_week6_day5,R.id.task_rect_item4_week6_day5,R.id.task_rect_item5_week6_day5,R.id.task_rect_item6_week6_day5,R.id.task_rect_item7_week6_day5,R.id.task_rect_item8_week6_day5,R.id.task_rect_item9_week6_day5,R.id.task_rect_item10_week6_day5},
                                       {R.id.task_rect_item1_week6_day6,R.id.task_rect_item2_week6_day6,R.id.task_rect_item3_week6_day6,R.id.task_rect_item4_week6_day6,R.id.task_rect_item5_week6_day6,R.id.task_rect_item6_week6_day6,R.id.task_rect_item7_week6_day6,R.id.task_rect_item8_week6_day6,R.id.task_rect_item9_week6_day6,R.id.task_rect_item10_week6_day6},
                                       {R.id.task_rect_item1_week6_day7,R.id.task_rect_item2_week6_day7,R.id.task_rect_item3_week6_day7,R.id.task_rect_item4_week6_day7,R.id.task_rect_item5_week6_day7,R.id.task_rect_item6_week6_day7,R.id.task_rect_item7_week6_day7,R.id.task_rect_item8_week6_day7,R.id.task_rect_item9_week6_day7,R.id.task_rect_item10_week6_day7}
                                    }
    };
    
    /**
     * The third table with the 6 x 7 x 10 layout. The item, task_rect and task_dot tables run in
     * parallel, so any index triple valid in one is valid in the other two and names the same
     * week, day and slot number. For example, [0][0][0] gives task_dot_item1_week1_day1.
     */
    public final static int[][][] mTaskDotItemLayoutIds = {
          /* week 1 */ {{R.id.task_dot_item1_week1_day1,R.id.task_dot_item2_week1_day1,R.id.task_dot_item3_week1_day1,R.id.task_dot_item4_week1_day1,R.id.task_dot_item5_week1_day1,R.id.task_dot_item6_week1_day1,R.id.task_dot_item7_week1_day1,R.id.task_dot_item8_week1_day1,R.id.task_dot_item9_week1_day1,R.id.task_dot_item10_week1_day1},
                                       {R.id.task_dot_item1_week1_day2,R.id.task_dot_item2_week1_day2,R.id.task_dot_item3_week1_day2,R.id.task_dot_item4_week1_day2,R.id.task_dot_item5_week1_day2,R.id.task_dot_item6_week1_day2,R.id.task_dot_item7_week1_day2,R.id.task_dot_item8_week1_day2,R.id.task_dot_item9_week1_day2,R.id.task_dot_item10_week1_day2},
                                       {R.id.task_dot_item1_week1_day3,R.id.task_dot_item2_week1_day3,R.id.task_dot_item3_week1_day3,R.id.task_dot_item4_week1_day3,R.id.task_dot_item5_week1_day3,R.id.task_dot_item6_week1_day3,R.id.task_dot_item7_week1_day3,R.id.task_dot_item8_week1_day3,R.id.task_dot_item9_week1_day3,R.id.task_dot_item10_week1_day3},
                                       {R.id.task_dot_item1_week1_day4,R.id.task_dot_item2_week1_day4,R.id.task_dot_item3_week1_day4,R.id.task_dot_item4_week1_day4,R.id.task_dot_item5_week1_day4,R.id.task_dot_item6_week1_day4,R.id.task_dot_item7_week1_day4,R.id.task_dot_item8_week1_day4,R.id.task_dot_item9_week1_day4,R.id.task_dot_item10_week1_day4},
                                       {R.id.task_dot_item1_week1_day5,R.id.task_dot_item2_week1_day5,R.id.task_dot_item3_week1_day5,R.id.task_dot_item4_week1_day5,R.id.task_dot_item5_week1_day5,R.id.task_dot_item6_week1_day5,R.id.task_dot_item7_week1_day5,R.id.task_dot_item8_week1_day5,R.id.task_dot_item9_week1_day5,R.id.task_dot_item10_week1_day5},
                                       {R.id.task_dot_item1_week1_day6,R.id.task_dot_item2_week1_day6,R.id.task_dot_item3_week1_day6,R.id.task_dot_item4_week1_day6,R.id.task_dot_item5_week1_day6,R.id.task_dot_item6_week1_day6,R.id.task_dot_item7_week1_day6,R.id.task_dot_item8_week1_day6,R.id.task_dot_item9_week1_day6,R.id.task_dot_item10_week1_day6},
                                       {R.id.task_dot_item1_week1_day7,R.id.task_dot_item2_week1_day7,R.id.task_dot_item3_week1_day7,R.id.task_dot_item4_week1_day7,R.id.task_dot_item5_week1_day7,R.id.task_dot_item6_week1_day7,R.id.task_dot_item7_week1_day7,R.id.task_dot_item8_week1_day7,R.id.task_dot_item9_week1_day7,R.id.task_dot_item10_week1_day7}
                                    },
          /* week 2 */ {{R.id.task_dot_item1_week2_day1,R.id.task_dot_item2_week2_day1,R.id.task_dot_item3_week2_day1,R.id.task_dot_item4_week2_day1,R.id.task_dot_item5_week2_day1,R.id.task_dot_item6_week2_day1,R.id.task_dot_item7_week2_day1,R.id.task_dot_item8_week2_day1,R.id.task_dot_item9_week2_day1,R.id.task_dot_item10_week2_day1},
                                       {R.id.task_dot_item1_week2_day2,R.id.task_dot_item2_week2_day2,R.id.task_dot_item3_week2_day2,R.id.task_dot_item4_week2_day2,R.id.task_dot_item5_week2_day2,R.id.task_dot_item6_week2_day2,R.id.task_dot_item7_week2_day2,R.id.task_dot_item8_week2_day2,R.id.task_dot_item9_week2_day2,R.id.task_dot_item10_week2_day2},
                                       {R.id.task_dot_item1_week2_day3,R.id.task_dot_item2_week2_day3,R.id.task_dot_item3_week2_day3,R.id.task_dot_item4_week2_day3,R.id.task_dot_item5_week2_day3,R.id.task_dot_item6_week2_day3,R.id.task_dot_item7_week2_day3,R.id.task_dot_item8_week2_day3,R.id.task_dot_item9_week2_day3,R.id.task_dot_item10_week2_day3},
                                       {R.id.task_dot_item1_week2_day4,R.id.task_dot_item2_week2_day4,R.id.task_dot_item3_week2_day4,R.id.task_dot_item4_week2_day4,R.id.task_dot_item5_week2_day4,R.id.task_dot_item6_week2_day4,R.id.task_dot_item7_week2_day4,R.id.task_dot_item8_week2_day4,R.id.task_dot_item9_week2_day4,R.id.task_dot_item10_week2_day4},
                                       {R.id.task_dot_item1_week2_day5,R.id.task_dot_item2_week2_day5,R.id.task_dot_item3_week2_day5,R.id.task_dot_item4_week2_day5,R.id.task_dot_item5_week2_day5,R.id.task_dot_item6_week2_day5,R.id.task_dot_item7_week2_day5,R.id.task_dot_item8_week2_day5,R.id.task_dot_item9_week2_day5,R.id.task_dot_item10_week2_day5},
                                       {R.id.task_dot_item1_week2_day6,R.id.task_dot_item2_week2_day6,R.id.task_dot_item3_week2_day6,R.id.task_dot_item4_week2_day6,R.id.task_dot_item5_week2_day6,R.id.task_dot_item6_week2_day6,R.id.task_dot_item7_week2_day6,R.id.task_dot_item8_week2_day6,R.id.task_dot_item9_week2_day6,R.id.task_dot_item10_week2_day6},
                                       {R.id.task_dot_item1_week2_day7,R.id.task_dot_item2_week2_day7,R.id.task_dot_item3_week2_day7,R.id.task_dot_item4_week2_day7,R.id.task_dot_item5_week2_day7,R.id.task_dot_item6_week2_day7,R.id.task_dot_item7_week2_day7,R.id.task_dot_item8_week2_day7,R.id.task_dot_item9_week2_day7,R.id.task_dot_item10_week2_day7}
                                    },
          /* week 3 */ {{R.id.task_dot_item1_week3_day1,R.id.task_dot_item2_week3_day1,R.id.task_dot_item3_week3_day1,R.id.task_dot_item4_week3_day1,R.id.task_dot_item5_week3_day1,R.id.task_dot_item6_week3_day1,R.id.task_dot_item7_week3_day1,R.id.task_dot_item8_week3_day1,R.id.task_dot_item9_week3_day1,R.id.task_dot_item10_week3_day1},
                                       {R.id.task_dot_item1_week3_day2,R.id.task_dot_item2_week3_day2,R.id.task_dot_item3_week3_day2,R.id.task_dot_item4_week3_day2,R.id.task_dot_item5_week3_day2,R.id.task_dot_item6_week3_day2,R.id.task_dot_item7_week3_day2,R.id.task_dot_item8_week3_day2,R.id.task_dot_item9_week3_day2,R.id.task_dot_item10_week3_day2},
                                       {R.id.task_dot_item1_week3_day3,R.id.task_dot_item2_week3_day3,R.id.task_dot_item3_week3_day3,R.id.task_dot_item4_week3_day3,R.id.task_dot_item5_week3_day3,R.id.task_dot_item6_week3_day3,R.id.task_dot_item7_week3_day3,R.id.task_dot_item8_week3_day3,R.id.task_dot_item9_week3_day3,R.id.task_dot_item10_week3_day3},
                                       {R.id.task_dot_item1_week3_day4,R.id.task_dot_item2_week3_day4,R.id.task_dot_item3_week3_day4,R.id.task_dot_item4_week3_day4,R.id.task_dot_item5_week3_day4,R.id.task_dot_item6_week3_day4,R.id.task_dot_item7_week3_day4,R.id.task_dot_item8_week3_day4,R.id.task_dot_item9_week3_day4,R.id.task_dot_item10_week3_day4},
                                       {R.id.task_dot_item1_week3_day5,R.id.task_dot_item2_week3_day5,R.id.task_dot_item3_week3_day5,R.id.task_dot_item4_week3_day5,R.id.task_dot_item5_week3_day5,R.id.task_dot_item6_week3_day5,R.id.task_dot_item7_week3_day5,R.id.task_dot_item8_week3_day5,R.id.task_dot_item9_week3_day5,R.id.task_dot_item10_week3_day5},
                                       {R.id.task_dot_item1_week3_day6,R.id.task_dot_item2_week3_day6,R.id.task_dot_item3_week3_day6,R.id.task_dot_item4_week3_day6,R.id.task_dot_item5_week3_day6,R.id.task_dot_item6_week3_day6,R.id.task_dot_item7_week3_day6,R.id.task_dot_item8_week3_day6,R.id.task_dot_item9_week3_day6,R.id.task_dot_item10_week3_day6},
                                       {R.id.task_dot_item1_week3_day7,R.id.task_dot_item2_week3_day7,R.id.task_dot_item3_week3_day7,R.id.task_dot_item4_week3_day7,R.id.task_dot_item5_week3_day7,R.id.task_dot_item6_week3_day7,R.id.task_dot_item7_week3_day7,R.id.task_dot_item8_week3_day7,R.id.task_dot_item9_week3_day7,R.id.task_dot_item10_week3_day7}
                                    },
          /* week 4 */ {{R.id.task_dot_item1_week4_day1,R.id.task_dot_item2_week4_day1,R.id.task_dot_item3_week4_day1,R.id.task_dot_item4_week4_day1,R.id.task_dot_item5_week4_day1,R.id.task_dot_item6_week4_day1,R.id.task_dot_item7_week4_day1,R.id.task_dot_item8_week4_day1,R.id.task_dot_item9_week4_day1,R.id.task_dot_item10_week4_day1},
                                       {R.id.task_dot_item1_week4_day2,R.id.task_dot_item2_week4_day2,R.id.task_dot_item3_week4_day2,R.id.task_dot_item4_week4_day2,R.id.task_dot_item5_week4_day2,R.id.task_dot_item6_week4_day2,R.id.task_dot_item7_week4_day2,R.id.task_dot_item8_week4_day2,R.id.task_dot_item9_week4_day2,R.id.task_dot_item10_week4_day2},
                                       {R.id.task_dot_item1_week4_day3,R.id.task_dot_item2_week4_day3,R.id.task_dot_item3_week4_day3,R.id.task_dot_item4_week4_day3,R.id.task_dot_item5_week4_day3,R.id.task_dot_item6_week4_day3,R.id.task_dot_item7_week4_day3,R.id.task_dot_item8_week4_day3,R.id.task_dot_item9_week4_day3,R.id.task_dot_item10_week4_day3},
                                       {R.id.task_dot_item1_week4_day4,R.id.task_dot_item2_week4_day4,R.id.task_dot_item3_week4_day4,R.id.task_dot_item4_week4_day4,R.id.task_dot_item5_week4_day4,R.id.task_dot_item6_week4_day4,R.id.task_dot_item7_week4_day4,R.id.task_dot_item8_week4_day4,R.id.task_dot_item9_week4_day4,R.id.task_dot_item10_week4_day4},
                                       {R.id.task_dot_item1_week4_day5,R.id.task_dot_item2_week4_day5,R.id.task_dot_item3_week4_day5,R.id.task_dot_item4_week4_day5,R.id.task_dot_item5_week4_day5,R.id.task_dot_item6_week4_day5,R.id.task_dot_item7_week4_day5,R.id.task_dot_item8_week4_day5,R.id.task_dot_item9_week4_day5,R.id.task_dot_item10_week4_day5},
                                       {R.id.task_dot_item1_week4_day6,R.id.task_dot_item2_week4_day6,R.id.task_dot_item3_week4_day6,R.id.task_dot_item4_week4_day6,R.id.task_dot_item5_week4_day6,R.id.task_dot_item6_week4_day6,R.id.task_dot_item7_week4_day6,R.id.task_dot_item8_week4_day6,R.id.task_dot_item9_week4_day6,R.id.task_dot_item10_week4_day6},
                                       {R.id.task_dot_item1_week4_day7,R.id.task_dot_item2_week4_day7,R.id.task_dot_item3_week4_day7,R.id.task_dot_item4_week4_day7,R.id.task_dot_item5_week4_day7,R.id.task_dot_item6_week4_day7,R.id.task_dot_item7_week4_day7,R.id.task_dot_item8_week4_day7,R.id.task_dot_item9_week4_day7,R.id.task_dot_item10_week4_day7}
                                    },
          /* week 5 */ {{R.id.task_dot_item1_week5_day1,R.id.task_dot_item2_week5_day1,R.id.task_dot_item3_week5_day1,R.id.task_dot_item4_week5_day1,R.id.task_dot_item5_week5_day1,R.id.task_dot_item6_week5_day1,R.id.task_dot_item7_week5_day1,R.id.task_dot_item8_week5_day1,R.id.task_dot_item9_week5_day1,R.id.task_dot_item10_week5_day1},
                                       {R.id.task_dot_item1_week5_day2,R.id.task_dot_item2_week5_day2,R.id.task_dot_item3_week5_day2,R.id.task_dot_item4_week5_day2,R.id.task_dot_item5_week5_day2,R.id.task_dot_item6_week5_day2,R.id.task_dot_item7_week5_day2,R.id.task_dot_item8_week5_day2,R.id.task_dot_item9_week5_day2,R.id.task_dot_item10_week5_day2},
                                       {R.id.task_dot_item1_week5_day3,R.id.task_dot_item2_week5_day3,R.id.task_dot_item3_week5_day3,R.id.task_dot_item4_week5_day3,R.id.task_dot_item5_week5_day3,R.id.task_dot_item6_week5_day3,R.id.task_dot_item7_week5_day3,R.id.task_dot_item8_week5_day3,R.id.task_dot_item9_week5_day3,R.id.task_dot_item10_week5_day3},
                                       {R.id.task_dot_item1_week5_day4,R.id.task_dot_item2_week5_day4,R.id.task_dot_item3_week5_day4,R.id.task_dot_item4_week5_day4,R.id.task_dot_item5_week5_day4,R.id.task_dot_item6_week5_day4,R.id.task_dot_item7_week5_day4,R.id.task_dot_item8_week5_day4,R.id.task_dot_item9_week5_day4,R.id.task_dot_item10_week5_day4},
                                       {R.id.task_dot_item1_week5_day5,R.id.task_dot_item2_week5_day5,R.id.task_dot_item3_week5_day5,R.id.task_dot_item4_week5_day5,R.id.task_dot_item5_week5_day5,R.id.task_dot_item6_week5_day5,R.id.task_dot_item7_week5_day5,R.id.task_dot_item8_week5_day5,R.id.task_dot_item9_week5_day5,R.id.task_dot_item10_week5_day5},
                                       {R.id.task_dot_item1_week5_day6,R.id.task_dot_item2_week5_day6,R.id.task_dot_item3_week5_day6,R.id.task_dot_item4_week5_day6,R.id.task_dot_item5_week5_day6,R.id.task_dot_item6_week5_day6,R.id.task_dot_item7_week5_day6,R.id.task_dot_item8_week5_day6,R.id.task_dot_item9_week5_day6,R.id.task_dot_item10_week5_day6},
                                       {R.id.task_dot_item1_week5_day7,R.id.task_dot_item2_week5_day7,R.id.task_dot_item3_week5_day7,R.id.task_dot_item4_week5_day7,R.id.task_dot_item5_week5_day7,R.id.task_dot_item6_week5_day7,R.id.task_dot_item7_week5_day7,R.id.task_dot_item8_week5_day7,R.id.task_dot_item9_week5_day7,R.id.task_dot_item10_week5_day7}
                                    },
          /* week 6 */ {{R.id.task_dot_item1_week6_day1,R.id.task_dot_item2_week6_day1,R.id.task_dot_item3_week6_day1,R.id.task_dot_item4_week6_day1,R.id.task_dot_item5_week6_day1,R.id.task_dot_item6_week6_day1,R.id.task_dot_item7_week6_day1,R.id.task_dot_item8_week6_day1,R.id.task_dot_item9_week6_day1,R.id.task_dot_item10_week6_day1},
                                       {R.id.task_dot_item1_week6_day2,R.id.task_dot_item2_week6_day2,R.id.task_dot_item3_week6_day2,R.id.task_dot_item4_week6_day2,R.id.task_dot_item5_week6_day2,R.id.task_dot_item6_week6_day2,R.id.task_dot_item7_week6_day2,R.id.task_dot_item8_week6_day2,R.id.task_dot_item9_week6_day2,R.id.task_dot_item10_week6_day2},
                                       {R.id.task_dot_item1_week6_day3,R.id.task_dot_item2_week6_day3,R.id.task_dot_item3_week6_day3,R.id.task_dot_item4_week6_day3,R.id.task_dot_item5_week6_day3,R.id.task_dot_item6_week6_day3,R.id.task_dot_item7_week6_day3,R.id.task_dot_item8_week6_day3,R.id.task_dot_item9_week6_day3,R.id.task_dot_item10_week6_day3},
                                       {R.id.task_dot_item1_week6_day4,R.id.task_dot_item2_week6_day4,R.id.task_dot_item3_week6_day4,R.id.task_dot_item4_week6_day4,R.id.task_dot_item5_week6_day4,R.id.task_dot_item6_week6_day4,R.id.task_dot_item7_week6_day4,R.id.task_dot_item8_week6_day4,R.id.task_dot_item9_week6_day4,R.id.task_dot_item10_week6_day4},
                                       {R.id.task_dot_item1_week6_day5,R.id.task_dot_item2_week6_day5,R.id.task_dot_item3_week6_day5,R.id.task_dot_item4_week6_day5,R.id.task_dot_item5_week6_day5,R.id.task_dot_item6_week6_day5,R.id.task_dot_item7_week6_day5,R.id.task_dot_item8_week6_day5,R.id.task_dot_item9_week6_day5,R.id.task_dot_item10_week6_day5},
                                       {R.id.task_dot_item1_week6_day6,R.id.task_dot_item2_week6_day6,R.id.task_dot_item3_week6_day6,R.id.task_dot_item4_week6_day6,R.id.task_dot_item5_week6_day6,R.id.task_dot_item6_week6_day6,R.id.task_dot_item7_week6_day6,R.id.task_dot_item8_week6_day6,R.id.task_dot_item9_week6_day6,R.id.task_dot_item10_week6_day6},
                                       {R.id.task_dot_item1_week6_day7,R.id.task_dot_item2_week6_day7,R.id.task_dot_item3_week6_day7,R.id.task_dot_item4_week6_day7,R.id.task_dot_item5_week6_day7,R.id.task_dot_item6_week6_day7,R.id.task_dot_item7_week6_day7,R.id.task_dot_item8_week6_day7,R.id.task_dot_item9_week6_day7,R.id.task_dot_item10_week6_day7}
                                    }
    };
}
