/*
 * Builds the compact RemoteViews row for one note. Colours follow the note colour mode and the day
 * background for julianDay. The inherited mBuilderTitle holds an optional pinned time, a star, the
 * icons and the title in that order. A completion checkbox and its fill-in intent appear only for
 * notes with a pin day or an added reminder.
 */
package net.ixsaza.pi3widget.listitems;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannedString;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Set;

import net.ixsaza.pi3contract.shared.UtilsText;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.WidgetDataSettings;
import net.ixsaza.pi3widget.model.ItemTagDetail;
import net.ixsaza.pi3widget.model.ModelNote;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;

// note item	
public class NoteSmallListItem extends BaseListItem {
	Context mContext;
	
	public NoteSmallListItem(Context ctx, int appWidgetId){
		super(ctx, appWidgetId);
		this.mContext = ctx;
	}
		
	public RemoteViews createWithNote(ModelNote mn, WidgetDataSettings ds, 
			Set<Long> tags, HashMap<Long, ItemTagDetail.TagInfo> tagInfo, int julianDay) {		
		
		mIconBlackColor = 0x60ffffff & ds.mTextColor;
		mIconWhiteColor = 0x60ffffff & ds.mBgColor;
		
		Prefs p = Prefs.getInstance(this.mContext);
		int source = p.getInt("source", mAppWidgetId);
	    RemoteViews rv = new RemoteViews(this.mContext.getPackageName(), R.layout.list_item_note_small);
		
	    int itemColorSettings = ds.mNoteColor;
	    boolean shouldShowLeftBar = itemColorSettings == Prefs.ITEM_COLOR_BADGE;
	    rv.setViewVisibility(R.id.leftBadgePlaceholder, shouldShowLeftBar ? View.VISIBLE : View.GONE);
		rv.setViewVisibility(R.id.leftBadge, shouldShowLeftBar ? View.VISIBLE : View.GONE);
				
		int bg = Utils.getDayColor(mContext, julianDay, source);
		
		int itemColor = mn.getColor();

		if (shouldShowLeftBar) { 
			// Draw color left bar
			rv.setInt(R.id.leftBadge, "setBackgroundColor", itemColor);
		}

		// make sure the label/background pair is legible.
		int textColor = getTextColor(itemColorSettings, bg, itemColor, ds.mTextColor);

		rv.setInt(R.id.separator, "setBackgroundColor", textColor);
		
		// only the default style fills the background with the item color
		mBgColor = itemColorSettings == Prefs.ITEM_COLOR_BG ? itemColor : bg; 
		rv.setInt(R.id.note_container, "setBackgroundColor", mBgColor & ds.mOpacity);

		// The builder is reused across rows, so its text and spans must be cleared first.
		mBuilderTitle.clear();
		mBuilderTitle.clearSpans();
				
		
		if(mn.getPinDate() != 0){
			mTime.set(mn.getPinDate());
			//skip time when not set
			if(mTime.hour != 0 || mTime.minute != 0){
				
				// Example: a pin time of 09:30 gives 9 * 60 + 30 = 570 minutes.
				int minutes = mTime.hour * 60 + mTime.minute;
				UtilsDate.minutesToTimeString(mIs24, mBuilderTitle, minutes, false);				
			    mBuilderTitle.append(" ");
			    // The 0.85 size span covers only the time and its space; INCLUSIVE_EXCLUSIVE stops
			    // it spreading to the star and title appended next.
			    mBuilderTitle.setSpan(new RelativeSizeSpan(0.85f), 0, mBuilderTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		
		if(mn.isStarred()){
			mBuilderTitle.append(" ");
			// The appended space is replaced on screen by the mStarred drawable through the
			// ImageSpan over that one character.
			mBuilderTitle.setSpan(new ImageSpan(mStarred, ImageSpan.ALIGN_BASELINE), mBuilderTitle.length() - 1, mBuilderTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		}
		
		mBuilderTitle.append(UtilsText.emojiToString(mn.mIcon));
		mBuilderTitle.append(UtilsText.emojiToString(mn.mTagIcon));
		
		mBuilderTitle.append(mn.mTitle);
		
		
		rv.setTextViewText(R.id.textTitle, new SpannedString(mBuilderTitle));
		rv.setTextColor(R.id.textTitle, textColor);
				
		// Checkable means pinned to a day or having an added reminder; the check mark shows once
		// the completed day is non-zero.
		boolean isCheckable = mn.getPinDay() != 0 || mn.getReminderAdded() != 0;
		rv.setViewVisibility(R.id.checkBox, isCheckable ? View.VISIBLE : View.GONE);

		rv.setViewVisibility(R.id.leftCheckPlaceholder, isCheckable  ? View.VISIBLE : View.GONE);

		if (isCheckable) {
			rv.setViewVisibility(R.id.imageCheckCheck, mn.getCompletedDay() != 0 ? View.VISIBLE : View.GONE);
			rv.setOnClickFillInIntent(R.id.checkButton, getNoteCompletionIntent(source, mn));
		}
				
	    // Fill-in intent for a click on the row, which opens the note by its id for this widget
	    // source.
	    rv.setOnClickFillInIntent(R.id.note_container, getLaunchNoteFillInIntent(mContext, source, mn.mId));
	    
		if(Utils.isAPI(16)){
			// RemoteViews.setTextViewTextSize needs API 16; the title size is fontSize scaled by
			// TITLE_TEXT_SIZE percent.
			rv.setTextViewTextSize(R.id.textTitle, TypedValue.COMPLEX_UNIT_SP, p.getInt("fontSize", mAppWidgetId) * TITLE_TEXT_SIZE / 100);
		}


	    return rv;
	}
}
