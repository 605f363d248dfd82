/*
 * Builds the RemoteViews row for a task in the compact list layout. The constructor caches the
 * completed-task style and the overdue coloring from the widget's settings. createWithTask picks
 * the row colors, builds a one-line title that can begin with the task's time on the displayed
 * day, and wires the check and row click fill-in intents. Unlike the larger row, it always sets
 * the check box images and sets no date, folder, context, tag or info views.
 */
package net.ixsaza.pi3widget.listitems;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Set;

import net.ixsaza.pi3contract.shared.UtilsText;
import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.WidgetDataSettings;
import net.ixsaza.pi3widget.model.ItemTagDetail;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;
import net.ixsaza.pi3widget.prefs.ThemePrefs;
import net.ixsaza.pi3contract.provider.PIContract;

/**
 * List item for the small task 
 *
 */
public class TaskSmallListItem extends BaseListItem {
	/**
	 * Replaced on every createWithTask call and read there for the checklist test.
	 */
	ModelTask mModel;
    boolean mParentExpandable;
    boolean mShowCheck;
    Paint mProgressPaint = new Paint();
    Context mCtx;
    int mCompTransparency;
    boolean mCompItalic;
    int mTodayJd;
    boolean mOverdueBg;
    int mOverdueColor;

    public TaskSmallListItem(Context ctx, int appWidgetId) {
    	super(ctx, appWidgetId);

        mCtx = ctx;
        Prefs prefs = Prefs.getInstance(mCtx);
        final int source = prefs.getInt("source", mAppWidgetId);

        // With these defaults completed tasks look like open ones; the switch below lowers alpha
        // to 0x60, adds italics, or does both.
        mCompTransparency = 0xFFFFFFFF;
        mCompItalic = false;

        mTime.setToNow();
        mCurrentYear = mTime.year;

        mTodayJd = UtilsDate.getTodayJulianDay();

		// A value of 0 puts the overdue color on the background, and any other value puts it on
		// the text.
		mOverdueBg = InformantWidgetProvider.getIntPref(mCtx, source, "OverdueColor") == 0;
		mOverdueColor = InformantWidgetProvider.getColor(mCtx, source, mOverdueBg ? ThemePrefs.COLOR_BG_OVERDUE : ThemePrefs.COLOR_TEXT_OVERDUE);
        
        switch (InformantWidgetProvider.getIntPref(mCtx, source, "styleTaskComp")) {
		case Prefs.STYLE_TRANS:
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
     * Returns a new compact row for model on Julian day day; the tags and tagsDetail arguments are
     * not read.
     */
    public RemoteViews createWithTask(ModelTask model, WidgetDataSettings settings, Set<Long> tags,
    		HashMap<Long, ItemTagDetail.TagInfo> tagsDetail, int day) {
    	mModel = model;
        Prefs prefs = Prefs.getInstance(mCtx);
        final int source = prefs.getInt("source", mAppWidgetId);
        int dayColor = Utils.getDayColor(mCtx, day, source);

        int textTransparency;
        boolean italic;
    	int textColor;
    	int itemColorSettings;
    	
    	RemoteViews row = new RemoteViews(mCtx.getPackageName(), R.layout.list_item_task_small);

		// view settings: color
        itemColorSettings = InformantWidgetProvider.getIntPref(mCtx, source, model.drawAsAllDay() ? "TaskDayColor" : "TaskRegColor");
        row.setInt(R.id.leftBadgePlaceholder, "setVisibility", itemColorSettings == Prefs.ITEM_COLOR_BADGE ? View.VISIBLE : View.GONE);

        // comp task
    	if (model.isCompleted()) {
    		textTransparency = mCompTransparency;
    	} else {
    		textTransparency = 0xFFFFFFFF;
    	}
    	italic = model.isCompleted() && mCompItalic;
    	
        // view settings: color
        row.setInt(R.id.leftBadge, "setVisibility", itemColorSettings == Prefs.ITEM_COLOR_BADGE ? View.VISIBLE : View.GONE);
        
        // Checklist tasks use the rounded small check drawables.
        boolean checklist = (mModel.mType == PIContract.PITasks.TYPE_CHECKLIST);

        // check box images
    	row.setImageViewResource(R.id.imageCheckOuter, checklist ? R.drawable.icon_rcheck_small_outer : R.drawable.icon_check_small_outer); 
        row.setImageViewResource(R.id.imageCheckInner, checklist ? R.drawable.icon_rcheck_small_inner : R.drawable.icon_check_small_inner);
        row.setImageViewResource(R.id.imageCheckBg, checklist ? R.drawable.icon_rcheck_small_bg : R.drawable.icon_check_small_bg);
        row.setImageViewResource(R.id.imageCheckCheck, checklist ? R.drawable.icon_rcheck_small_check : R.drawable.icon_check_small_check);
        
        // text color
        boolean overdue = model.isOverdue(mTodayJd);
        // Overdue tasks in background mode take the overdue color; all other tasks take the day's
        // color.
        int baseBgColor = overdue && mOverdueBg ? mOverdueColor : dayColor;
        int baseItemColor = model.getColor();
        int baseTextColor = settings.mTextColor;
        
        if (itemColorSettings == Prefs.ITEM_COLOR_BADGE) {
	        row.setInt(R.id.leftBadge, "setBackgroundColor", baseItemColor);
        }

		// In text mode the overdue color replaces the computed text color outright.
		textColor = overdue && !mOverdueBg ? mOverdueColor : getTextColor(itemColorSettings, baseBgColor, baseItemColor, baseTextColor);
        row.setInt(R.id.separator, "setBackgroundColor", textColor);

        // The task's own color fills the row only in background color mode, and the widget opacity
        // is ANDed in.
        mBgColor = (itemColorSettings == Prefs.ITEM_COLOR_BG) ? baseItemColor : baseBgColor;
        row.setInt(R.id.task_container, "setBackgroundColor", mBgColor & settings.mOpacity);

        // row title
        mBuilderTitle.clear();
        // Both text and spans must be cleared, because this builder is shared by every row the
        // instance makes.
        mBuilderTitle.clearSpans();
        // A task that starts on the displayed day with a time is prefixed by its start time and a
        // space, both at 85% size. A task with no start day uses its end time only when it ends on
        // that day with a time. A start on any other day means no prefix, even if the task ends on
        // this day.
        if (model.mStartDay != 0) {
        	if (model.mStartDay == day && model.mStartDateWithTime) {
        		UtilsDate.minutesToTimeString(mIs24, mBuilderTitle, model.getStartTime(), false);
	        	mBuilderTitle.append(" ");
	        	mBuilderTitle.setSpan(new RelativeSizeSpan(0.85f), 0, mBuilderTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        	}
        } else if (model.mEndDay != 0) {
        	if (model.mEndDay == day && model.mEndDateWithTime) {
        		UtilsDate.minutesToTimeString(mIs24, mBuilderTitle, model.getEndTime(), false);
	        	mBuilderTitle.append(" ");
	        	mBuilderTitle.setSpan(new RelativeSizeSpan(0.85f), 0, mBuilderTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        	}
        }
        
        // The star follows any time prefix, so its span is set on the last character just
        // appended.
        if (model.isStarred()) {
        	mBuilderTitle.append(" ");
            mBuilderTitle.setSpan(new ImageSpan(mStarred, DynamicDrawableSpan.ALIGN_BASELINE), 
                    mBuilderTitle.length()-1, mBuilderTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mBuilderTitle.append(UtilsText.emojiToString(model.mIcon));
        mBuilderTitle.append(UtilsText.emojiToString(model.mTagIcon));
        mBuilderTitle.append(UtilsText.emojiToString(model.mContextIcon));
        // A non-empty mFCPriority value P is added as "[P]" directly before the title.
        if (!TextUtils.isEmpty(model.mFCPriority)) {
        	mBuilderTitle.append("[");
        	mBuilderTitle.append(model.mFCPriority);
        	mBuilderTitle.append("]");
        }
        mBuilderTitle.append(model.getDisplayTitle(mCtx));
        if (italic) {
        	mBuilderTitle.setSpan(new StyleSpan(Typeface.ITALIC), 0, mBuilderTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        row.setTextViewText(R.id.textTitle, new SpannedString(mBuilderTitle));

    	// Completed tasks get their text alpha reduced by the same bitwise mask used in the larger
    	// row.
    	row.setTextColor(R.id.textTitle, textColor & textTransparency);

        // The check mark is visible only when the task is completed, and the check background is
        // tinted by importance.
        row.setViewVisibility(R.id.imageCheckCheck, model.isCompleted() ? View.VISIBLE : View.GONE);
        row.setInt(R.id.imageCheckBg, "setColorFilter", ModelTask.getImportanceColor(model.getImportance(), mCtx, source));
        
        // The check button's fill-in intent toggles completion, and a tap on the row opens the
        // task by its id.
        row.setOnClickFillInIntent(R.id.checkButton, getTaskCompletionIntent(source, model));
        row.setOnClickFillInIntent(R.id.task_container, getLaunchTaskFillInIntent(mCtx, source, model.mId));

        // Title size is "fontSize" * TITLE_TEXT_SIZE / 100 sp in integer math; 100 gives 20sp.
        if (Utils.isAPI(16)) {
			row.setTextViewTextSize(R.id.textTitle, TypedValue.COMPLEX_UNIT_SP, prefs.getInt("fontSize", mAppWidgetId) * TITLE_TEXT_SIZE / 100);
        }
        
    	return row;
    }
}
