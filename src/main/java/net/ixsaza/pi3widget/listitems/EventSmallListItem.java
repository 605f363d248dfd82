/*
 * Builds the compact RemoteViews row for one calendar instance in a widget list. The constructor
 * reads the past-event style once, turning it into a transparency mask and an italic flag.
 * createWithEvent then picks the row colours from the item colour mode and fills the inherited
 * mBuilderTitle with a start time or "...", the icons, the title and the location. It then applies
 * the past styling and attaches a launch fill-in intent. mBuilderTitle is reused by other calls,
 * so each call clears it before building.
 */
package net.ixsaza.pi3widget.listitems;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import net.ixsaza.pi3contract.shared.UtilsText;
import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.WidgetDataSettings;
import net.ixsaza.pi3widget.model.ModelInstance;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;

public class EventSmallListItem extends BaseListItem {

	ModelInstance mModel;
	Context mContext;
	/**
	 * Mask ANDed into the title colour of past instances; -1 has every bit set, so it leaves the
	 * colour unchanged.
	 */
	int mPastTransparency;
	boolean mPastItalic;

	public EventSmallListItem(Context ctx, int appWidgetId) {
		super(ctx, appWidgetId);
		this.mContext = ctx;

		Prefs prefs = Prefs.getInstance(ctx);
		// These defaults make past instances look like any other; a style value that matches no
		// case keeps them.
		mPastTransparency = -1;
		mPastItalic = false;
		switch (prefs.getInt("styleEventPast")){
			case Prefs.STYLE_TRANS:
				// ANDing with 0x60FFFFFF keeps the RGB bits and caps alpha at 0x60, e.g. an opaque
				// 0xFF202020 becomes 0x60202020.
				mPastTransparency = 0x60FFFFFF;
				break;
			case Prefs.STYLE_ITALIC:
				mPastItalic = true;
				break;
			case Prefs.STYLE_TRANS_ITALIC:
				mPastTransparency = 0x60FFFFFF;
				mPastItalic = true;
				break;
		}
	}

	public RemoteViews createWithEvent(ModelInstance mi, WidgetDataSettings ds, int julianDay) {
		Prefs p = Prefs.getInstance(this.mContext);
		// Day color and the launch intent use the widget's source. Font size below is read with
		// mAppWidgetId.
		int source = p.getInt("source", mAppWidgetId);
		int bg = Utils.getDayColor(mContext, julianDay, source);

		this.mModel = mi;
	    RemoteViews rv = new RemoteViews(this.mContext.getPackageName(), R.layout.list_item_event_small);
	   
		// The colour mode (badge, background or other) comes from the all-day setting or the timed
		// setting, depending on how the instance is drawn.
		int itemColorSettings = mi.drawAsAllDay() ? ds.mEventDayColor : ds.mEventRegColor;
		boolean shouldShowLeftBar = itemColorSettings == Prefs.ITEM_COLOR_BADGE;
		
		rv.setViewVisibility(R.id.leftBadgePlaceholder, shouldShowLeftBar ? View.VISIBLE : View.GONE);

		int itemColor;
		
		// An all-ones mask and no italic for instances that are not past.
		int textTransparency = 0xFFFFFFFF;
		boolean isItalic = false;

		if(mi.isPast()){
			textTransparency = mPastTransparency;
			isItalic = mPastItalic;
		}

		rv.setViewVisibility(R.id.leftBadge, shouldShowLeftBar ? View.VISIBLE : View.GONE);
		itemColor = mi.getColor();
		
		if (shouldShowLeftBar) {
			// Draw color left bar
			rv.setInt(R.id.leftBadge, "setBackgroundColor", itemColor);
		}
		
		// make sure the label/background pair is legible.
		int textColor = getTextColor(itemColorSettings, bg, itemColor, ds.mTextColor);

		rv.setInt(R.id.separator, "setBackgroundColor", textColor);
		// only the default style fills the background with the item color
		mBgColor = itemColorSettings == Prefs.ITEM_COLOR_BG ? itemColor : bg;
		rv.setInt(R.id.event_container, "setBackgroundColor", mBgColor & ds.mOpacity);

		// mBuilderTitle is inherited and reused for every row; both clears are needed so text and
		// spans from the previous row do not leak into this one.
		mBuilderTitle.clear();
		mBuilderTitle.clearSpans();

		final boolean displayLocalTimezone = Prefs.getInstance(mContext).getBoolean("calendarLocalTimezone");
	    // start day of the instance in local or original event timezone, which
		// depends on widget settings
		final int startDay = displayLocalTimezone || mi.allDay	 
										? mi.startDay
										: UtilsDate.getJulianDay(mi.getStartAbsoluteMillis());
		
			
		// if instance starts on this day, display its start time,
		// otherwise display mark "..." (event started before requested date)
		if(!mi.drawAsAllDay()){
			// Example: an instance running from the previous evening into today has startDay one
			// less than julianDay, so its title starts with "..." instead of a time.
			if(startDay == julianDay){
				// The minutes come from the same timezone choice used for startDay, so the shown
				// time matches the day test.
				final int minutes = displayLocalTimezone
						? mi.getStartTime()
						: mi.getStartAbsoluteTime();
				UtilsDate.minutesToTimeString(mIs24, mBuilderTitle, minutes, false);
			}
			else {				
				mBuilderTitle.append("...");	  
			}
			
			mBuilderTitle.append(" ");
			// INCLUSIVE_EXCLUSIVE keeps the 0.85 size from spreading to text appended after this
			// prefix, so only the time and its space shrink.
			mBuilderTitle.setSpan(new RelativeSizeSpan(0.85f), 0, mBuilderTitle.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
				
		mBuilderTitle.append(UtilsText.emojiToString(mi.mEventIcon));
		mBuilderTitle.append(UtilsText.emojiToString(mi.mTagIcon));
		mBuilderTitle.append(mi.getDisplayTitle(mContext));

		if (!TextUtils.isEmpty(mi.location)) {
			// start marks where the location begins, so only the " (place)" part is shrunk.
			int start = mBuilderTitle.length();
			mBuilderTitle.append(" (");
			mBuilderTitle.append(mi.location);
			mBuilderTitle.append(")");
			mBuilderTitle.setSpan(new RelativeSizeSpan(0.85f), start, mBuilderTitle.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		if(isItalic){
			// Italic is applied after every append so that it covers the whole title.
			mBuilderTitle.setSpan(new StyleSpan(Typeface.ITALIC), 0, mBuilderTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		// SpannedString copies the builder, so clearing it for the next row does not change the
		// text already handed to RemoteViews.
		rv.setTextViewText(R.id.textTitle, new SpannedString(mBuilderTitle));
		// Past instances get textColor ANDed with the transparency mask; other instances are
		// masked with all ones and keep textColor.
		rv.setTextColor(R.id.textTitle, textColor & textTransparency);
		
		// Fill-in intent for a click on the row, carrying the instance id, its start and end and
		// the widget source.
		rv.setOnClickFillInIntent(R.id.event_container, InformantWidgetProvider.getLaunchFillInIntent(mContext,
				mi.mId, mi.getStartMillis(), mi.getEndMillis(), source));

		if(Utils.isAPI(16)){
			// RemoteViews.setTextViewTextSize needs API 16; the size is the per-widget fontSize
			// scaled by TITLE_TEXT_SIZE percent, e.g. 20 with a value of 90 would give 18 sp.
			rv.setTextViewTextSize(R.id.textTitle, TypedValue.COMPLEX_UNIT_SP, p.getInt("fontSize", mAppWidgetId) * TITLE_TEXT_SIZE / 100);
		}
	    
	    return rv;
	}

}
