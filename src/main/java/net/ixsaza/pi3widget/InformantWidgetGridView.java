/*
 * Draws a month grid, or a single week, of calendar items into a home-screen widget through
 * RemoteViews. performUpdate first resets every cell with clearGridView and writes the weekday
 * headers with setDayHeaders. It then gets the first grid day from getGridCalendarJulianDay and
 * walks the grid week by week and day by day, advancing a Julian day counter. For each cell it
 * picks a background (adjacent month, today, workday or holiday) and a separator drawable from
 * getSeparatorResId. It then writes up to ten event, task or note lines taken from the matching
 * entry of the widget data's per-day list. Unused rows are hidden last, which relies on
 * clearGridView having made all six rows visible first.
 */
package net.ixsaza.pi3widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.ixsaza.pi3contract.shared.UtilsText;
import net.ixsaza.pi3widget.model.BaseModel;
import net.ixsaza.pi3widget.model.ModelInstance;
import net.ixsaza.pi3widget.model.ModelNote;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;

public class InformantWidgetGridView {
    private static final String TAG = "InformantWidgetGridView";

    /**
     * A day of the month above 21 in the first grid row can only belong to the previous month,
     * because that row holds at most six days before the 1st; e.g. a 29 in row 0 is last month's
     * 29th.
     */
    private static final int LAST_MONTH_WEEK_START = 21;
    private static final int WEEK_DAYS_NUM = 7;
    private static final int MAX_WEEKS_NUM = 6;
    /**
     * Matches the number of item slots per day in the layout id arrays used here; any further
     * items of a day are not drawn.
     */
    private static final int ITEMS_IN_DAY_NUM = 10;

    /**
     * Draws the grid for one widget. startDay is a Julian day inside the month or week to show.
     * modelDayList is read at index gridWeek * 7 + gridDay, so entry 0 must belong to the first
     * grid day.
     */
    static void performUpdate(RemoteViews views, Context context, int appWidgetId,
            WidgetData widgetData, int startDay, boolean oneWeekMode) {
        ArrayList<ArrayList<BaseModel>> modelDayList = widgetData.getModelDayList();
        if (modelDayList == null) {
            // There's no data yet, nothing to draw
            return;
        }
        int weeksNum;

        WidgetDataSettings settings = widgetData.getSettings(context, appWidgetId);
        // Reset all cells of the grid and clear their text contents.
        clearGridView(views);

        Prefs prefs = Prefs.getInstance(context);
        int source = prefs.getInt("source", appWidgetId);

        if (oneWeekMode) {
            weeksNum = 1;
        } else {
            // Only whole weeks count: 42 day lists give 6 rows, 35 give 5, and a remainder below 7
            // is dropped.
            weeksNum = modelDayList.size() / WEEK_DAYS_NUM;
        }
        // Set the header day names, which depend on the start of the week preference.
        setDayHeaders(views, context, source, settings);

        long date;

        // Starting Julian day
        int currentDay = getGridCalendarJulianDay(startDay, context, source, oneWeekMode);
        // Draw the correct number of weeks that this month has.
        for (int gridWeek = 0; gridWeek < weeksNum; gridWeek++) {
            int dayOfMonth;
            int backColor;
            boolean isAdjacentMonth;
            // Draw the individual days for each week
            for (int gridDay = 0; gridDay < WEEK_DAYS_NUM; gridDay++) {
                // Millisecond date of this cell, reused below for the day number, weekday lookups,
                // the separator and the click intent.
                date = UtilsDate.julianDayToDate(currentDay);

                // weeksNum - 1 is passed as the last row index so the separator chooser can spot
                // the bottom row; the opacity pref selects the translucent or the opaque drawable
                // set.
                views.setInt(InformantWidget.mSeparatorIds[gridWeek][gridDay],
                        "setBackgroundResource", getSeparatorResId(gridWeek, gridDay, date, weeksNum - 1,
                        prefs.getInt("opacity", appWidgetId)));

                // Set appropriate day of the month string
                views.setTextViewText(InformantWidget.mDateHeaderIds[gridWeek][gridDay],
                        "" + UtilsDate.dateToDayOfTheMonth(date));

                // Adjacent-month test: row 0 with a day above 21 is the previous month, and the
                // last row with a day of 7 or less is the next month. E.g. in a 5-row grid, a 3
                // shown in row 4 is next month's 3rd. In one-week mode no day is marked adjacent.
                dayOfMonth = UtilsDate.getMonthDay(date);
                isAdjacentMonth = false;
                if ((gridWeek == 0 && dayOfMonth > LAST_MONTH_WEEK_START ||
                    gridWeek == weeksNum - 1 && dayOfMonth <= 7) &&
                        !oneWeekMode) {
                    isAdjacentMonth = true;
                    // If this is a day belonging to an adjacent month, set the color.
                    if (settings.mWorkdays.get(UtilsDate.dateToWeekday(date))) {
                        backColor = settings.mWorkDayBgColorInactive;
                    } else {
                        backColor = settings.mHolidayBgColorInactive;
                    }
                } else if (currentDay == UtilsDate.getTodayJulianDay()) {
                    // If the current day, use the today bg color.
                    if (settings.mWorkdays.get(UtilsDate.dateToWeekday(date))) {
                        backColor = settings.mBgTodayWorkColor;
                    } else {
                        backColor = settings.mBgTodayColor;
                    }
                } else {
                    if (settings.mWorkdays.get(UtilsDate.dateToWeekday(date))) {
                        backColor = settings.mWorkDayBgColor;
                    } else {
                        backColor = settings.mHolidayBgColor;
                    }
                }
                // Every background, whether adjacent-month, today or regular, is ANDed with the
                // opacity mask from settings before it is applied.
                views.setInt(InformantWidget.mLayoutIds[gridWeek][gridDay],
                        "setBackgroundColor", backColor & settings.mOpacity);

                // Set the header text views.
                views.setTextColor(InformantWidget.mDateHeaderIds[gridWeek][gridDay],
                    // Style differently according to whether this is an adjacent month.
                    isAdjacentMonth ?
                        settings.mMonthDayTextColor & settings.mInactiveOpacity :
                        settings.mMonthDayTextColor);
                // Text size can only be set through RemoteViews from API 16 on; older devices keep
                // the size from the layout.
                if (Utils.isAPI(16)) {
                    views.setTextViewTextSize(InformantWidget.mDateHeaderIds[gridWeek][gridDay],
                            TypedValue.COMPLEX_UNIT_SP, settings.mHeaderTextSize);
                }

                // Item in the ArrayList containing ArrayListS of BaseModels
                int modelDayItem = gridWeek * WEEK_DAYS_NUM + gridDay;
                // In one-week mode only the first seven entries are read; a list shorter than the
                // grid leaves the remaining cells empty.
                if (modelDayItem < modelDayList.size()) {
                    // Paint the items that belong to this day.
                    ArrayList<BaseModel> baseModelList = modelDayList.get(modelDayItem);
                    // Only the first ten items of a day are drawn, in list order.
                    for (int dayItem = 0; dayItem < baseModelList.size() && dayItem < ITEMS_IN_DAY_NUM; dayItem++) {
                        int gridDayItem = InformantWidget.mItemLayoutIds[gridWeek][gridDay][dayItem];
                        int itemColor;
                        BaseModel model = baseModelList.get(dayItem);
                        // The device's 12/24-hour setting decides how start times are formatted.
                        final boolean is24modeOfDevice = DateFormat.is24HourFormat(context);
                        SpannableStringBuilder bodyText = new SpannableStringBuilder();
                        // Per-widget start time mode, compared below with SHOW_START_TIME_NONE and
                        // SHOW_START_TIME_SHORT.
                        int showStartTime = prefs.getInt("showStartTimeSetting", appWidgetId);

                        if (model instanceof ModelInstance) {
                            ModelInstance bm = (ModelInstance) model;

                            // Make color always opaque
                            int instanceModelColor = 0xff000000 | bm.getColor();

                            // Set the foreground color of the time and title according to settings and whether the
                            // background color of the item and text are the same.
                            int instanceColorType;
                            // All-day styled instances take the day colour type and timed ones the
                            // regular type. The type sets the text colour and also decides whether
                            // the item colour fills the row background or a badge.
                            if (bm.drawAsAllDay()) {
                                instanceColorType = settings.mEventDayColor;
                            } else {
                                instanceColorType = settings.mEventRegColor;
                            }
                            // The text colour comes from InformantWidgetProvider.getTextColor,
                            // given the colour type, the cell background, the opaque item colour
                            // and the default text colour. Adjacent-month items then get the
                            // inactive opacity mask.
                            itemColor = InformantWidgetProvider.getTextColor(instanceColorType, backColor,
                                    instanceModelColor, settings.mTextColor);
                            if (isAdjacentMonth) {
                                itemColor = itemColor & settings.mInactiveOpacity;
                            }
                            views.setTextColor(gridDayItem, itemColor);

                            // If the preference specifies that the item color should be used for the item background, do so.
                            if (instanceColorType == Prefs.ITEM_COLOR_BG) {
                                // The background uses the raw item colour rather than the
                                // forced-opaque one, so the item's own alpha is kept.
                                views.setInt(gridDayItem, "setBackgroundColor",
                                    isAdjacentMonth ?
                                            bm.getColor() & settings.mInactiveOpacity :
                                            bm.getColor());
                            }
                            if (instanceColorType == Prefs.ITEM_COLOR_BADGE) {
                                // The badge view was hidden by clearGridView and is shown again
                                // only when the colour type asks for a badge.
                                int id = InformantWidget.mTaskRectItemLayoutIds[gridWeek][gridDay][dayItem];
                                views.setInt(id, "setBackgroundColor",
                                        isAdjacentMonth ?
                                                bm.getColor() & settings.mInactiveOpacity :
                                                bm.getColor());
                                views.setViewVisibility(id, View.VISIBLE);
                            }
                            // Keyed on the allDay field rather than on drawAsAllDay(), which chose
                            // the colour type above.
                            if (showStartTime != InformantWidget.SHOW_START_TIME_NONE && !bm.allDay) {
                                // Add the start time to the beginning of the body text if this isn't an all day event.
                                UtilsDate.minutesToTimeString(is24modeOfDevice, bodyText, bm.getStartTime(),
                                        showStartTime == InformantWidget.SHOW_START_TIME_SHORT);
                                // Append a space between the body text and the title.
                                bodyText.append(" ");
                            }

                            // If there's an icon set, add it now
                            if (bm.getIcon() != null) {
                                bodyText.append(UtilsText.emojiToString(bm.getIcon()));
                            }
                            // Append the event title to the end of the body text.
                            bodyText.append(bm.getTitle());
                        } else if (model instanceof ModelTask) {
                            // Tasks follow the same colour rules as instances but get no start
                            // time, and their title is prefixed with msTask.
                            ModelTask tm = (ModelTask) model;
                            int instanceModelColor = 0xff000000 | tm.getColor();
                            int instanceColorType;
                            if (tm.drawAsAllDay()) {
                                instanceColorType = settings.mTaskDayColor;
                            } else {
                                instanceColorType = settings.mTaskRegColor;
                            }
                            itemColor = InformantWidgetProvider.getTextColor(instanceColorType, backColor,
                                    instanceModelColor, settings.mTextColor);

                            if (isAdjacentMonth) {
                                itemColor = itemColor & settings.mInactiveOpacity;
                            }
                            views.setTextColor(gridDayItem, itemColor);
                            if (instanceColorType == Prefs.ITEM_COLOR_BG) {
                                views.setInt(gridDayItem, "setBackgroundColor",
                                        isAdjacentMonth ?
                                                tm.getColor() & settings.mInactiveOpacity :
                                                tm.getColor());
                            }
                            int id = InformantWidget.mTaskRectItemLayoutIds[gridWeek][gridDay][dayItem];
                            if (instanceColorType == Prefs.ITEM_COLOR_BADGE) {
                                views.setInt(id, "setBackgroundColor",
                                        isAdjacentMonth ?
                                                tm.getColor() & settings.mInactiveOpacity :
                                                tm.getColor());
                                views.setViewVisibility(id, View.VISIBLE);
                            }

                            // If there's an icon set, add it now
                            if (tm.getIcon() != null) {
                                bodyText.append(UtilsText.emojiToString(tm.getIcon()));
                            }
                            // Append the task title to the end of the body text.
                            if (tm.getTitle() != null) bodyText.append(msTask + tm.getTitle());
                        } else if (model instanceof ModelNote) {
                            // Notes have a single colour type, mNoteColor, whatever their all-day
                            // status, and their title is prefixed with msNote.
                            ModelNote nm = (ModelNote) model;
                            int instanceModelColor = 0xff000000 | nm.getColor();

                            int instanceColorType = settings.mNoteColor;
                            itemColor = InformantWidgetProvider.getTextColor(instanceColorType, backColor,
                                    instanceModelColor, settings.mTextColor);

                            if (isAdjacentMonth) {
                                itemColor = itemColor & settings.mInactiveOpacity;
                            }
                            views.setTextColor(gridDayItem, itemColor);
                            if (instanceColorType == Prefs.ITEM_COLOR_BG) {
                                views.setInt(gridDayItem, "setBackgroundColor",
                                        isAdjacentMonth ?
                                                nm.getColor() & settings.mInactiveOpacity :
                                                nm.getColor());
                            }
                            int id = InformantWidget.mTaskRectItemLayoutIds[gridWeek][gridDay][dayItem];
                            if (instanceColorType == Prefs.ITEM_COLOR_BADGE) {
                                views.setInt(id, "setBackgroundColor",
                                        isAdjacentMonth ?
                                                nm.getColor() & settings.mInactiveOpacity :
                                                nm.getColor());
                                views.setViewVisibility(id, View.VISIBLE);
                            }

                            // If there's an icon set, add it now
                            if (nm.getIcon() != null) {
                                bodyText.append(UtilsText.emojiToString(nm.getIcon()));
                            }
                            // Append the note title to the end of the body text.
                            if (nm.getTitle() != null) bodyText.append(msNote + nm.getTitle());
                        }

                        // Append event body to appropriate TextView.
                        views.setTextViewText(gridDayItem, bodyText);
                        if (Utils.isAPI(16)) {
                            views.setTextViewTextSize(gridDayItem, TypedValue.COMPLEX_UNIT_SP,
                                    settings.mItemTextSize);
                        }
                    }
                }

                // All calendar items for current date processed,
                // set up a click event which starts the Calendar
                // app at this day.
                Intent fillInIntent = InformantWidgetProvider.getLaunchCalendar(date, context);
                // Each cell gets a PendingIntent for the calendar launch intent built from its own
                // date, and it is bound to the whole cell layout.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0 /* no requestCode */, fillInIntent, 0 /* no flags */);
                views.setOnClickPendingIntent(InformantWidget.mLayoutIds[gridWeek][gridDay], pendingIntent);

                // Advances one Julian day per cell, so the grid runs on without a break across
                // month boundaries.
                currentDay++;
            }
        }

        // Hide the extra week view when necessary.
        for (int gridWeek = 1; gridWeek <= MAX_WEEKS_NUM - weeksNum; gridWeek++) {
            // Hides rows from the bottom up: with weeksNum 5 only row index 5 is hidden, and with
            // weeksNum 1 rows 5 down to 1 are hidden.
            views.setViewVisibility(InformantWidget.mWeekLayoutIds[MAX_WEEKS_NUM - gridWeek], View.GONE);
        }
    }

    /**
     * Returns the Julian day of the first grid cell for initial paint
     */
    static int getGridCalendarJulianDay(int monthJulianDay, Context context, int source, boolean oneWeekMode) {
        // Example: if the month's 1st is a Wednesday and the week starts on Monday, the 1st is
        // stepped back two days and the Monday's Julian day is returned.
        Calendar calendar = Calendar.getInstance();
        // Convert to midnight for appropriate date
        calendar.setTimeInMillis(Utils.truncateDate(UtilsDate.julianDayToDate(monthJulianDay)));
        // Convert to very first day of the month
        if (!oneWeekMode) calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Roll it back to the very first day of the week if necessary
        long lFirstDay = calendar.getTimeInMillis();
        // Steps back one day at a time until UtilsDate.isFirstWeekDay accepts the date for this
        // source.
        while(!UtilsDate.isFirstWeekDay(lFirstDay, context, source))
            lFirstDay = UtilsDate.addDays(lFirstDay, -1);
        return UtilsDate.getJulianDay(lFirstDay);
    }

    /**
     * Prefixes put before task and note titles in a cell.
     */
    private static final String msTask = "□";
    private static final String msNote = "·";
    /**
     * Returns the separator drawable for a grid cell, depending on its position and the opacity
     */
    private static int getSeparatorResId(int iWeek, int iDayOfWeek, long day, int weeksNum, int opacity) {
        // weeksNum here is the index of the last row. In row 0, the 1st gets a black left border
        // and previous-month days a black bottom border. In the last row, next-month days get top
        // borders: left-top for the 1st, top alone in column 6, top-right otherwise. All other
        // cells get gray borders: left-top-bottom in row 0, left-bottom below, plus right in
        // column 6.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        int iDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // An opacity below 50 selects the _trprt drawables and 50 or more the plain ones, with the
        // same rules in both branches; e.g. a 30 in row 0, column 2, at opacity 80 gives
        // border_black_btm.
        if (opacity < 50) {
            return iWeek == 0 && (iDayOfMonth > LAST_MONTH_WEEK_START || iDayOfMonth == 1) ?
                    iDayOfMonth == 1 ?
                            R.drawable.border_black_lft_trprt :
                            R.drawable.border_black_btm_trprt :
                    iWeek == weeksNum && iDayOfMonth <= 7 ?
                            (iDayOfMonth == 1 ?
                                    R.drawable.border_black_lft_tp_trprt :
                                    iDayOfWeek == 6 ?
                                            R.drawable.border_black_tp_trprt:
                                            R.drawable.border_black_tp_rgt_clr_trprt) :
                            iWeek == 0 ?
                                    (iDayOfWeek == 6 ?
                                            R.drawable.border_gray_lft_tp_btm_rgt_trprt :
                                            R.drawable.border_gray_lft_tp_btm_trprt) :
                                    (iDayOfWeek == 6 ?
                                            R.drawable.border_gray_lft_rgt_btm_trprt :
                                            R.drawable.border_gray_lft_btm_trprt);
        } else {
            return iWeek == 0 && (iDayOfMonth > LAST_MONTH_WEEK_START || iDayOfMonth == 1) ?
                    iDayOfMonth == 1 ?
                            R.drawable.border_black_lft :
                            R.drawable.border_black_btm :
                    iWeek == weeksNum && iDayOfMonth <= 7 ?
                            (iDayOfMonth == 1 ?
                                    R.drawable.border_black_lft_tp :
                                    iDayOfWeek == 6 ?
                                            R.drawable.border_black_tp:
                                            R.drawable.border_black_tp_rgt_clr) :
                            iWeek == 0 ?
                                    (iDayOfWeek == 6 ?
                                            R.drawable.border_gray_lft_tp_btm_rgt :
                                            R.drawable.border_gray_lft_tp_btm) :
                                    (iDayOfWeek == 6 ?
                                            R.drawable.border_gray_lft_rgt_btm :
                                            R.drawable.border_gray_lft_btm);
        }
    }

    /**
     * Set the text and style of the header fields depending on the
     * preferences.
     */

    private static void setDayHeaders(RemoteViews views, Context context, int source,
                                      WidgetDataSettings settings) {
        // Start with the configured first day of the week
        int day = UtilsDate.getFirstDayOfWeek(context, source);
        // day walks seven weekday indexes, starting at the configured first day and wrapping after
        // 6; e.g. a start of 1 gives 1 to 6, then 0. It indexes both mWeekDayName and
        // getDayHeaderColor.
        for (int weekday = 0; weekday < WEEK_DAYS_NUM; weekday++) {
            views.setTextViewText(
                    InformantWidget.mHeaderIds[weekday],
                    context.getString(UtilsDate.mWeekDayName[day]));
            if (Utils.isAPI(16)) {
                views.setTextViewTextSize(InformantWidget.mHeaderIds[weekday],
                        TypedValue.COMPLEX_UNIT_SP, settings.mHeaderTextSize);
            }
            // Set the color of the cell to the color according to settings
            int headerBackgroundColor = settings.getDayHeaderColor(day);
            // The background is ANDed with the opacity mask, but the text colour is chosen to
            // contrast with the unmasked colour.
            views.setInt(InformantWidget.mHeaderIds[weekday], "setBackgroundColor",
                    headerBackgroundColor & settings.mOpacity);
            // Use a text color that contrasts with the background color.
            views.setTextColor(InformantWidget.mHeaderIds[weekday],
                    Utils.getContrastColor(headerBackgroundColor));

            if (day >= 6) {
                day = 0;
            } else {
                day++;
            }
        }
    }

    /**
     * Resets all six rows, not only the ones that will be drawn. Cells get white backgrounds, item
     * views get empty text and zero backgrounds, and both rect and dot badges are hidden. Every
     * row is made visible again so performUpdate can hide the unused ones afterwards.
     */
    private static void clearGridView(RemoteViews views) {
        for (int gridWeek = 0; gridWeek < MAX_WEEKS_NUM; gridWeek++) {
            for (int gridDay = 0; gridDay < WEEK_DAYS_NUM; gridDay++) {
                views.setInt(InformantWidget.mLayoutIds[gridWeek][gridDay], "setBackgroundColor", Color.WHITE);
                for (int dayItem = 0; dayItem < ITEMS_IN_DAY_NUM; dayItem++) {
                    int gridDayItem = InformantWidget.mItemLayoutIds[gridWeek][gridDay][dayItem];
                    views.setTextViewText(gridDayItem, "");
                    views.setInt(gridDayItem, "setBackgroundColor", 0);
                    views.setViewVisibility(InformantWidget.mTaskRectItemLayoutIds[gridWeek][gridDay][dayItem], View.GONE);
                    views.setViewVisibility(InformantWidget.mTaskDotItemLayoutIds[gridWeek][gridDay][dayItem], View.GONE);
                }
            }
            views.setViewVisibility(InformantWidget.mWeekLayoutIds[gridWeek], View.VISIBLE);
        }
    }

}
