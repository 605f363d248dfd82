/*
 * Builds one RemoteViews row for a task in the larger widget list layout. The constructor reads
 * the widget's settings once and keeps them in fields: the completed-task style, the overdue
 * coloring and which parts to show. createWithTask combines those fields with per-call data (the
 * task, the day's color, its tags) to pick colors and fill the title, date text, folder, context,
 * tag and info icons, then attaches the click fill-in intents. prepareDateTime writes the date
 * range into the shared mBuilderTime buffer, and createWithTask copies that buffer right after
 * calling it.
 */
package net.ixsaza.pi3widget.listitems;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.ixsaza.pi3contract.shared.UtilsText;
import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.WidgetDataSettings;
import net.ixsaza.pi3widget.model.ItemTagDetail;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.prefs.ThemePrefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;
import net.ixsaza.pi3contract.provider.PIContract;

/**
 * List item for the big task 
 *
 */
public class TaskListItem extends BaseListItem {
    Context mCtx;
    /**
     * Alpha mask ANDed into every text color of a completed task; 0xFFFFFFFF leaves colors as they
     * are.
     */
    int mCompTransparency;
    boolean mCompItalic;
    /**
     * Julian day fixed when the instance is built; overdue checks and day names use it for the
     * instance's whole lifetime.
     */
    int mTodayJd;
    /**
     * True when overdue tasks get a colored background, false when their text is colored instead;
     * mOverdueColor holds the theme color for whichever case applies.
     */
    boolean mOverdueBg;
    int mOverdueColor;
    /**
     * Flags for optional row parts, read once here and tested on every createWithTask call.
     */
    boolean mShowCheck;
    boolean mShowDate;
    boolean mShowTag;
    boolean mShowFolder;
    boolean mShowContext;

    public TaskListItem(Context ctx, int appWidgetId) {
    	super(ctx, appWidgetId);

        mCtx = ctx;
        Prefs prefs = Prefs.getInstance(mCtx);
        // Every preference below is looked up by this source id, which comes from the widget's own
        // "source" setting rather than from the widget id itself.
        final int source = prefs.getInt("source", mAppWidgetId);

        // Both defaults leave text untouched; the switch below only lowers alpha, adds italics, or
        // does both, and any other style value keeps these defaults.
        mCompTransparency = 0xFFFFFFFF;
        mCompItalic = false;

        // mCurrentYear is the year prepareDateTime compares against when deciding whether to print
        // a year.
        mTime.setToNow();
        mCurrentYear = mTime.year;

        mTodayJd = UtilsDate.getTodayJulianDay();

		// An OverdueColor value of 0 selects background mode, and the matching background or text
		// theme color is loaded for it.
		mOverdueBg = InformantWidgetProvider.getIntPref(mCtx, source, "OverdueColor") == 0;
		mOverdueColor = InformantWidgetProvider.getColor(mCtx, source, mOverdueBg ? ThemePrefs.COLOR_BG_OVERDUE : ThemePrefs.COLOR_TEXT_OVERDUE);

        mShowCheck = InformantWidgetProvider.getBooleanPref(mCtx, source, "taskShowCheck");
        mShowDate = InformantWidgetProvider.getBooleanPref(mCtx, source, "taskShowDate");
        mShowTag = InformantWidgetProvider.getBooleanPref(mCtx, source, "taskShowTag");
        mShowFolder = InformantWidgetProvider.getBooleanPref(mCtx, source, "taskShowFolder");
        mShowContext = InformantWidgetProvider.getBooleanPref(mCtx, source, "taskShowContext");

        switch (InformantWidgetProvider.getIntPref(mCtx, source, "styleTaskComp")) {
		case Prefs.STYLE_TRANS:
			// 0x60FFFFFF keeps the RGB bits and caps alpha; for opaque text, 0xFF202020 &
			// 0x60FFFFFF = 0x60202020, about 38% opacity.
			mCompTransparency = 0x60FFFFFF;
			break;
		case Prefs.STYLE_ITALIC:
			mCompItalic = true;
			break;
		case Prefs.STYLE_TRANS_ITALIC:
			mCompTransparency = 0x60FFFFFF;
			mCompItalic = true;
			break;
		}
    }
    
    /**
     * Returns a new row for model drawn on Julian day jDay. tags holds the task's tag ids, and
     * tagsDetail must contain an entry for each of them, because those entries are read without a
     * null check.
     */
    public RemoteViews createWithTask(ModelTask model, WidgetDataSettings settings, Set<Long> tags,
    		HashMap<Long, ItemTagDetail.TagInfo> tagsDetail, int jDay) {
        Prefs prefs = Prefs.getInstance(mCtx);
        final int source = prefs.getInt("source", mAppWidgetId);
        int dayColor = Utils.getDayColor(mCtx, jDay, source);
        
        int textTransparency;
        boolean italic;
    	int textColor;
    	int itemColorSettings;
    	boolean isLight;
    	int iconColor;

    	RemoteViews row = new RemoteViews(mCtx.getPackageName(), R.layout.list_item_task);

		// view settings: color
        itemColorSettings = InformantWidgetProvider.getIntPref(mCtx, source, model.drawAsAllDay() ? "TaskDayColor" : "TaskRegColor");
        // All-day tasks and timed tasks use separate color settings; in badge mode the left badge
        // and its placeholder are shown, otherwise both are removed from layout.
        row.setInt(R.id.leftBadgePlaceholder, "setVisibility", itemColorSettings == Prefs.ITEM_COLOR_BADGE ? View.VISIBLE : View.GONE);

        // comp task
    	if (model.isCompleted()) {
    		textTransparency = mCompTransparency;
    	} else {
    		textTransparency = 0xFFFFFFFF;
    	}
    	// Italics apply only when the task is completed and the completed style asks for them.
    	italic = model.isCompleted() && mCompItalic;
    	
        // view settings: color
        row.setInt(R.id.leftBadge, "setVisibility", itemColorSettings == Prefs.ITEM_COLOR_BADGE ? View.VISIBLE : View.GONE);
        
        // Checklist tasks swap in the rounded check drawables for all four check layers.
        boolean checklist = (model.mType == PIContract.PITasks.TYPE_CHECKLIST);

        // show check settings
        if (mShowCheck) {
        	row.setImageViewResource(R.id.imageCheckOuter, checklist ? R.drawable.icon_rcheck_outer : R.drawable.icon_check_outer);
            row.setImageViewResource(R.id.imageCheckInner, checklist ? R.drawable.icon_rcheck_inner : R.drawable.icon_check_inner);
            row.setImageViewResource(R.id.imageCheckBg, checklist ? R.drawable.icon_rcheck_bg : R.drawable.icon_check_bg);
            row.setImageViewResource(R.id.imageCheckCheck, checklist ? R.drawable.icon_rcheck_check : R.drawable.icon_check_check);
        	row.setInt(R.id.checkBox, "setVisibility", View.VISIBLE);
        } else {
        	row.setInt(R.id.checkBox, "setVisibility", View.GONE);
        }
        
        // text color
        boolean overdue = model.isOverdue(mTodayJd);
        // The base background is the overdue color in background mode and the day's color
        // otherwise.
        int baseBgColor = overdue && mOverdueBg ? mOverdueColor : dayColor;
        int baseItemColor = model.getColor();
        int baseTextColor = settings.mTextColor;
        
        if (itemColorSettings == Prefs.ITEM_COLOR_BADGE) {
	        row.setInt(R.id.leftBadge, "setBackgroundColor", baseItemColor);
        }

		// In text mode an overdue task's text simply takes the overdue color; every other case
		// lets getTextColor choose from the color mode, background, item and widget text colors.
		textColor = overdue && !mOverdueBg ? mOverdueColor : getTextColor(itemColorSettings, baseBgColor, baseItemColor, baseTextColor);
        row.setInt(R.id.separator, "setBackgroundColor", textColor);
        // Icons follow the text's brightness on a light theme; on any other theme the result is
        // flipped before white or black icons are chosen.
        isLight = Utils.isLight(textColor);

        if (!ThemePrefs.isLight(mCtx, source)) {
        	isLight = !isLight;
        }
        iconColor = isLight ? mIconWhiteColor : mIconBlackColor;
        
        // In background color mode the task's own color fills the row, and every other mode uses
        // the base background; the widget opacity is applied with a bitwise AND.
        mBgColor = (itemColorSettings == Prefs.ITEM_COLOR_BG) ? baseItemColor : baseBgColor;
        row.setInt(R.id.task_container, "setBackgroundColor", mBgColor & settings.mOpacity);

        // row title
        mBuilderTitle.clear();
        // The builders are fields reused for every row, so both their text and their spans must be
        // cleared before building.
        mBuilderTitle.clearSpans();
        if (model.isStarred()) {
        	// A single space at the start of the title carries the star image span.
        	mBuilderTitle.append(" ");
            mBuilderTitle.setSpan(new ImageSpan(mStarred, DynamicDrawableSpan.ALIGN_BASELINE), 
                    mBuilderTitle.length()-1, mBuilderTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mBuilderTitle.append(UtilsText.emojiToString(model.mIcon));
        mBuilderTitle.append(UtilsText.emojiToString(model.mTagIcon));
        mBuilderTitle.append(UtilsText.emojiToString(model.mContextIcon));
        mBuilderTitle.append(model.getDisplayTitle(mCtx));
        if (italic) {
        	// The italic span covers the whole title, including the star and the emoji icons.
        	mBuilderTitle.setSpan(new StyleSpan(Typeface.ITALIC), 0, mBuilderTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        row.setTextViewText(R.id.textTitle, new SpannedString(mBuilderTitle));
    	row.setInt(R.id.textTitle, "setTextColor", textColor & textTransparency);

    	// row time
    	if ((model.mStartDay == 0 && model.mEndDay == 0) || !mShowDate) {
    		// Date text is hidden when the task has neither a start day nor an end day, or when
    		// dates are turned off.
    		row.setInt(R.id.textDateTime, "setVisibility", View.GONE);
    	} else {
    		// computeMinutes runs before the date text is built; prepareDateTime fills
    		// mBuilderTime, which is then copied into an immutable SpannedString for the row.
    		model.computeMinutes();
    		row.setInt(R.id.textDateTime, "setTextColor", textColor & textTransparency);
    		row.setInt(R.id.textDateTime, "setVisibility", View.VISIBLE);
    		prepareDateTime(mCtx, model);
    		row.setTextViewText(R.id.textDateTime, new SpannedString(mBuilderTime));
    	}

    	// container folder name
    	if (model.mFolderTitle != null && mShowFolder) {
    		// The folder line needs both a non-null title and the folder option on, and its icon
    		// is tinted with the chosen icon color.
    		row.setTextViewText(R.id.textFolderName, model.mFolderTitle);
    		row.setInt(R.id.textFolderName, "setTextColor", textColor & textTransparency);
    		row.setInt(R.id.iconFolder, "setColorFilter", iconColor);
    		row.setInt(R.id.containerFolder, "setVisibility", View.VISIBLE);
    	 } else {
    		 row.setInt(R.id.containerFolder, "setVisibility", View.GONE);
    	 }
    	
    	// container context name
    	if (model.mContextTitle != null && mShowContext) {
    		row.setTextViewText(R.id.textContextName, model.mContextTitle);
    		row.setInt(R.id.textContextName, "setTextColor", textColor & textTransparency);
    		row.setInt(R.id.iconContext, "setColorFilter", iconColor);
    		row.setInt(R.id.containerContext, "setVisibility", View.VISIBLE);
    	 } else {
    		 row.setInt(R.id.containerContext, "setVisibility", View.GONE);
    	 }

    	// tag icons
		if (tags == null || tags.size() == 0 || !mShowTag) {
			row.setInt(R.id.containerTags, "setVisibility", View.GONE);
		} else {
			row.setInt(R.id.containerTags, "setVisibility", View.VISIBLE);
	    	// Exactly one tag shows its colored icon and its name, while two or more show colored
	    	// icons only.
	    	row.setInt(R.id.containerTagSingle, "setVisibility", tags.size() == 1 ? View.VISIBLE : View.GONE);
	    	row.setInt(R.id.containerTagMultiple, "setVisibility", tags.size() > 1 ? View.VISIBLE : View.GONE);
			if (tags.size() == 1) {
				long tagId = tags.iterator().next();
				ItemTagDetail.TagInfo ti = tagsDetail.get(tagId);
	        	row.setInt(R.id.iconSingleTag, "setColorFilter", ti.mColor);
	        	row.setTextViewText(R.id.textSingleTagName, ti.mTitle);
	        	row.setInt(R.id.textSingleTagName, "setTextColor", textColor & textTransparency);
			} else {
				Iterator<Long> it = tags.iterator();
				// Each icon slot takes the next tag if one remains and is hidden otherwise;
				// iconTagMore appears when tags are left after every slot is used, so with three
				// slots and five tags all three icons and the more marker show.
				for (int i = 0; i < ICON_IDS.length; ++i) {
					int iconTag = ICON_IDS[i];
					row.setInt(iconTag, "setVisibility", it.hasNext() ? View.VISIBLE : View.GONE);
					if (it.hasNext()) {
						long tagId = it.next();
						ItemTagDetail.TagInfo ti = tagsDetail.get(tagId);
						row.setInt(iconTag, "setColorFilter", ti.mColor);
					}
				}
				row.setInt(R.id.iconTagMore, "setVisibility", it.hasNext() ? View.VISIBLE : View.GONE);
			}
		}

		// info icons
		prepareIcon(row, R.id.iconAlarm, model.hasAlarm(), iconColor);
		prepareIcon(row, R.id.iconNote, model.hasNote(), iconColor);
		prepareIcon(row, R.id.iconRepeat, model.isRepeating(), iconColor);
		prepareIcon(row, R.id.iconLoc, false, iconColor);
		prepareIcon(row, R.id.iconAttach, false, iconColor);

		// The check mark is visible only for completed tasks, and the check background is tinted
		// by the task's importance.
		row.setInt(R.id.imageCheckCheck, "setVisibility", model.isCompleted() ? View.VISIBLE : View.GONE);
		row.setInt(R.id.imageCheckBg, "setColorFilter", ModelTask.getImportanceColor(model.getImportance(), mCtx, source));

        if (Utils.isAPI(16)) {
			// Text sizes scale the widget's "fontSize" setting by percentages and are only set
			// when Utils.isAPI(16) passes.
			int textSize = prefs.getInt("fontSize", mAppWidgetId);
			float otherSize = textSize * OTHER_TEXT_SIZE / 100;
			row.setTextViewTextSize(R.id.textTitle, TypedValue.COMPLEX_UNIT_SP, textSize * TITLE_TEXT_SIZE / 100);
			row.setTextViewTextSize(R.id.textDateTime, TypedValue.COMPLEX_UNIT_SP, otherSize);
			row.setTextViewTextSize(R.id.textFolderName, TypedValue.COMPLEX_UNIT_SP, otherSize);
			row.setTextViewTextSize(R.id.textContextName, TypedValue.COMPLEX_UNIT_SP, otherSize);
			row.setTextViewTextSize(R.id.textSingleTagName, TypedValue.COMPLEX_UNIT_SP, otherSize);
        }

        // RemoteViews merges fill-in intents into the collection's pending intent template: the
        // check button toggles completion, and a tap on the row opens the task by id.
        row.setOnClickFillInIntent(R.id.checkButton, getTaskCompletionIntent(source, model));
        row.setOnClickFillInIntent(R.id.task_container, getLaunchTaskFillInIntent(mCtx, source, model.mId));

		// expand mode
		row.setViewVisibility(R.id.leftExpandPlaceholder, model.mParentId != 0 ? View.VISIBLE : View.GONE);
    	
    	return row;
    }
    
    /**
     * Writes the task's start and end into mBuilderTime as day names, bold times and years. With
     * current year C, a start in year S≠C and an end on another day in year E≠S gives "start S-end
     * E"; when E equals S, only "start-end E" appears.
     */
    private void prepareDateTime(Context ctx, ModelTask model) {
    	mBuilderTime.clear();
    	mBuilderTime.clearSpans();

    	// dateYearEndPos marks where the start year may later be inserted, just after the start
    	// day name and before its time; -1 means no insert is pending.
    	int startSpan, endSpan, dateYear = -1, dateYearEndPos = -1;
    	if (model.mStartDate != 0) {
        	mBuilderTime.append(UtilsDate.formatDayName(ctx, model.mStartDate, model.mStartDay, mTodayJd)); 
        	mTime.set(model.mStartDate);
        	dateYear = mTime.year;
        	if (mTime.year != mCurrentYear) {
        		dateYearEndPos = mBuilderTime.length();
        	}
        	if (model.mStartDateWithTime) {
	        	mBuilderTime.append(" ");
	        	startSpan = mBuilderTime.length();
	        	mBuilderTime.append(UtilsDate.dateToHoursMinutesStr(ctx, model.mStartDate));
	        	endSpan = mBuilderTime.length();
	        	mBuilderTime.setSpan(new StyleSpan(Typeface.BOLD), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
    	}

    	if (model.mEndDate != 0) {
    		// A dash is needed only when there is a start and the end adds either another day or a
    		// time; a same-day task with both times reads as the day, start time, a dash, then end
    		// time.
    		if (model.mStartDate != 0 && (model.mStartDay != model.mEndDay || model.mEndDateWithTime)) { 
    			mBuilderTime.append("-");
    		}
    		if (model.mStartDay != model.mEndDay) {
	        	mBuilderTime.append(UtilsDate.formatDayName(ctx, model.mEndDate, model.mEndDay, mTodayJd));
	        	mTime.set(model.mEndDate);
	        	if (mTime.year != mCurrentYear) {
	        		mBuilderTime.append(" ");
	        		mBuilderTime.append(Integer.toString(mTime.year));
	        	}
	        	// The start year is inserted only when it differs from the end year, so a range
	        	// inside one non-current year prints that year once; clearing the marker stops the
	        	// final insert below.
	        	if (dateYearEndPos != -1 && dateYear != -1) {
	        		if (mTime.year != dateYear) {
	        			mBuilderTime.insert(dateYearEndPos, " " + Integer.toString(dateYear));
	        		}
	        		dateYearEndPos = -1;
	        	}
    		}
        	// The space separates the time from an end day name; on the start day the time follows
        	// the dash directly.
        	if (model.mEndDateWithTime) {
        		if (model.mStartDay != model.mEndDay) {
        			mBuilderTime.append(" ");
        		}
	        	startSpan = mBuilderTime.length();
	        	mBuilderTime.append(UtilsDate.dateToHoursMinutesStr(ctx, model.mEndDate));
	        	endSpan = mBuilderTime.length();
	        	mBuilderTime.setSpan(new StyleSpan(Typeface.BOLD), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        	}
    	}
    	// A marker is still pending here when there is no end date or the end falls on the start
    	// day, so a start outside the current year still shows its year.
    	if (dateYearEndPos != -1 && dateYear != -1) {
			mBuilderTime.insert(dateYearEndPos, " " + Integer.toString(dateYear));
    	}
    }
}
