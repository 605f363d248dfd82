/*
 * Builds the full RemoteViews row for one note in a widget list. createWithNote picks the
 * background and text colours from the note colour mode and derives a translucent icon colour. It
 * fills the inherited mBuilderTitle with a star, the icons and the title. It then shows or hides
 * the pinned date, folder, tags, attachment icon and completion checkbox blocks. prepareDateTime
 * fills the inherited mBuilderTime for the date line, and both builders are cleared before use
 * because they are reused across rows.
 */
package net.ixsaza.pi3widget.listitems;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannedString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.ixsaza.pi3contract.shared.UtilsText;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.WidgetDataSettings;
import net.ixsaza.pi3widget.model.ItemTagDetail;
import net.ixsaza.pi3widget.model.ModelNote;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.prefs.ThemePrefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;

// note item	
public class NoteListItem extends BaseListItem {
	Context mContext;
	String mAttachmentUri;
	
	public NoteListItem(Context ctx, int appWidgetId){
		super(ctx, appWidgetId);
		this.mContext = ctx;
	}
		
	public RemoteViews createWithNote(ModelNote mn, WidgetDataSettings ds, Set<Long> tags, HashMap<Long, ItemTagDetail.TagInfo> tagInfo, int julianDay) {
		// Icon colours keep the RGB of the text and background colours with alpha capped at 0x60;
		// e.g. a text colour of 0xFF000000 gives 0x60000000.
		mIconBlackColor = 0x60ffffff & ds.mTextColor;
		mIconWhiteColor = 0x60ffffff & ds.mBgColor;
		Prefs p = Prefs.getInstance(this.mContext);
		int source = p.getInt("source", mAppWidgetId);
	    RemoteViews rv = new RemoteViews(this.mContext.getPackageName(), R.layout.list_item_note);
		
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

		int iconColor;
		// A light text colour selects the icon colour built from the background, and a non-light
		// theme flips that choice, so there a light text colour gets the icon colour built from
		// the text colour.
		boolean isWhite = Utils.isLight(textColor);

		if (!ThemePrefs.isLight(mContext, source)) {
			isWhite = !isWhite;
		}

		if(isWhite){
			iconColor = mIconWhiteColor;
		}
		else {
			iconColor = mIconBlackColor;
		}
		
		// only the default style fills the background with the item color
		mBgColor = itemColorSettings == Prefs.ITEM_COLOR_BG ? itemColor : bg; 
		rv.setInt(R.id.note_container, "setBackgroundColor", mBgColor & ds.mOpacity);

		// Both clears are needed because the builder still holds the previous row's text and
		// spans.
		mBuilderTitle.clear();
		mBuilderTitle.clearSpans();

		if(mn.isStarred()){
			mBuilderTitle.append(" ");
			// A single space is appended and covered by an ImageSpan, so the mStarred drawable is
			// drawn in its place on the baseline.
			mBuilderTitle.setSpan(new ImageSpan(mStarred, ImageSpan.ALIGN_BASELINE), mBuilderTitle.length() - 1, mBuilderTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		}

		// emoji support
		mBuilderTitle.append(UtilsText.emojiToString(mn.mIcon));
		mBuilderTitle.append(UtilsText.emojiToString(mn.mTagIcon));
		
		mBuilderTitle.append(mn.mTitle);
		
		rv.setTextViewText(R.id.textTitle, new SpannedString(mBuilderTitle));		
		rv.setTextColor(R.id.textTitle, textColor);

		// The full note row never shows a separate time or play box, so these views and their
		// placeholders are hidden.
		rv.setViewVisibility(R.id.textTime, View.GONE);
		rv.setViewVisibility(R.id.leftTimePlaceholder, View.GONE);

		// The date line appears only for notes with a pin day; prepareDateTime must run before
		// setTextViewText because it refills mBuilderTime.
		if (mn.getPinDay() != 0) {
			rv.setTextColor(R.id.textDateTime, textColor);
			rv.setViewVisibility(R.id.textDateTime, View.VISIBLE);
			prepareDateTime(mContext, mn);
			rv.setTextViewText(R.id.textDateTime, new SpannedString(mBuilderTime));
		} else {
			rv.setViewVisibility(R.id.textDateTime, View.GONE);
		}

		// The folder block is shown only when mFolderTitle is non-null, and its icon is tinted
		// with the derived icon colour.
		if (mn.mFolderTitle != null) {
			rv.setTextViewText(R.id.textFolderName, mn.mFolderTitle);
			rv.setTextColor(R.id.textFolderName, textColor);
			rv.setInt(R.id.iconFolder, "setColorFilter", iconColor);

			rv.setViewVisibility(R.id.containerFolder, View.VISIBLE);
		} else {
			rv.setViewVisibility(R.id.containerFolder, View.GONE);
		}

		// Null or empty tags hide the block. One tag shows its icon and name, and several show
		// icons only. Every id in tags must have an entry in tagInfo.
		if (tags == null || tags.size() == 0) {
			rv.setViewVisibility(R.id.containerTags, View.GONE);
		} else {
			rv.setViewVisibility(R.id.containerTags, View.VISIBLE);
			rv.setViewVisibility(R.id.containerTagSingle, tags.size() == 1 ? View.VISIBLE : View.GONE);
			rv.setViewVisibility(R.id.containerTagMultiple, tags.size() > 1 ? View.VISIBLE : View.GONE);

			if (tags.size() == 1) {
				long id = tags.iterator().next();
				ItemTagDetail.TagInfo tag = tagInfo.get(id);
				rv.setInt(R.id.iconSingleTag, "setColorFilter", tag.mColor);
				rv.setTextViewText(R.id.textSingleTagName, tag.mTitle);
				rv.setInt(R.id.textSingleTagName, "setTextColor", textColor);
			} else {
				Iterator<Long> it = tags.iterator();
				// Several tags fill the ICON_IDS slots in iteration order and hide the unused
				// slots; e.g. with five tags and three slots, three icons show and iconTagMore
				// appears because the iterator still has items.
				for (int i = 0; i < ICON_IDS.length; ++i) {
					rv.setViewVisibility(ICON_IDS[i], it.hasNext() ? View.VISIBLE : View.GONE);
					if (it.hasNext()) {
						long id = it.next();
						ItemTagDetail.TagInfo tag = tagInfo.get(id);
						rv.setInt(ICON_IDS[i], "setColorFilter", tag.mColor);
					}
				}
				rv.setViewVisibility(R.id.iconTagMore, it.hasNext() ? View.VISIBLE : View.GONE);
			}
		}
		
		// Passes the attachment flag and the icon colour to the inherited prepareIcon for
		// iconAttach.
		prepareIcon(rv, R.id.iconAttach, mn.hasAttachments(mContext), iconColor);

		rv.setViewVisibility(R.id.playBox, View.GONE);
		rv.setViewVisibility(R.id.leftPlayPlaceholder, View.GONE);
		
		// A note is checkable when it has a pin day or an added reminder; the check mark shows
		// once getCompletedDay() is non-zero, and checkButton gets a completion fill-in intent.
		boolean isCheckable = mn.getPinDay() != 0 || mn.getReminderAdded() != 0;
		rv.setViewVisibility(R.id.checkBox, isCheckable ? View.VISIBLE : View.GONE);

		rv.setViewVisibility(R.id.leftCheckPlaceholder, isCheckable  ? View.VISIBLE : View.GONE);

		if (isCheckable) {
			rv.setViewVisibility(R.id.imageCheckCheck, mn.getCompletedDay() != 0 ? View.VISIBLE : View.GONE);
			rv.setOnClickFillInIntent(R.id.checkButton, getNoteCompletionIntent(source, mn));
		}

		int fontSize = p.getInt("fontSize", mAppWidgetId);
		
		// Without the checkbox, the content is indented by 4 × fontSize passed through
		// Utils.scale, e.g. a fontSize of 14 passes 56.
		int leftPadding = Utils.scale(mContext, 4 * fontSize); //space for check button
		
		rv.setViewPadding(R.id.content, isCheckable ? 0 : leftPadding, 0, 0, 0);
				
		if(Utils.isAPI(16)){
			// Secondary text uses OTHER_TEXT_SIZE and the title uses TITLE_TEXT_SIZE, both as a
			// percent of fontSize; setTextViewTextSize needs API 16.
			float smallFont = fontSize * OTHER_TEXT_SIZE / 100;
			float midFont = fontSize * TITLE_TEXT_SIZE / 100;
	
			rv.setTextViewTextSize(R.id.textTitle, TypedValue.COMPLEX_UNIT_SP, midFont);
			rv.setTextViewTextSize(R.id.textDateTime, TypedValue.COMPLEX_UNIT_SP, smallFont);
			rv.setTextViewTextSize(R.id.textFolderName, TypedValue.COMPLEX_UNIT_SP, smallFont);
			rv.setTextViewTextSize(R.id.textContextName, TypedValue.COMPLEX_UNIT_SP, smallFont);
			rv.setTextViewTextSize(R.id.textSingleTagName, TypedValue.COMPLEX_UNIT_SP, smallFont);
		}
		
	    // Fill-in intent for a click anywhere on the row, which opens the note by its id for this
	    // widget source.
	    rv.setOnClickFillInIntent(R.id.note_container, getLaunchNoteFillInIntent(mContext, source, mn.mId));
	    
	    return rv;
	}
	
	/**
	 * Writes the pin date's day name, relative to today's Julian day, into mBuilderTime and
	 * appends a space and the year only when the year differs from mCurrentYear; if mPinDate is 0
	 * the builder stays empty.
	 */
	private void prepareDateTime(Context ctx, ModelNote mn) {
		mBuilderTime.clear();
		mBuilderTime.clearSpans();

		if (mn.mPinDate != 0) {
			mBuilderTime.append(UtilsDate.formatDayName(ctx, mn.mPinDate, mn.mPinDay, UtilsDate.getTodayJulianDay()));
			mTime.set(mn.mPinDate);
			if (mTime.year != mCurrentYear) {
				mBuilderTime.append(" " + Integer.toString(mTime.year));
			}
		}
	}
	
	private void prepareTime(Context ctx, int minutes) {
		mBuilderTime.clear();
		mBuilderTime.clearSpans();

		if (minutes != 0) {
			UtilsDate.minutesToTimeString(mIs24, mBuilderTime, minutes, false);
		}
	}
}
