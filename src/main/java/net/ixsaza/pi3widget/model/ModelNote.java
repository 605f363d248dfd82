/*
 * Turns rows from the notes content provider into ModelNote objects and answers simple questions
 * about them. notesQuery always limits results to visible rows, and can also limit them to a range
 * of pin days. loadNote runs that query for a single id, and buildNotesFromCursor turns each row
 * into a note through generateNoteFromCursor. Two static values, the fallback title and fallback
 * color, are set the first time a non-empty cursor is read, and row conversion depends on them. A
 * static set of note ids with attachments is built on first use and cached until resetAttachments
 * clears it.
 */
package net.ixsaza.pi3widget.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.InformantWidget;

public class ModelNote extends BaseModel {
    /**
     * Column order must match the PRJ_ indices below. Reordering either list makes
     * generateNoteFromCursor read the wrong columns.
     */
    public static final String[] NOTE_PROJECTION = {
            "_id", "title", "calendar_color", "createdDate", "tag_color",
            "folder_title", "starred", "folderId", "createdDay", "voiceNote",
            "substr(note, 0, 500)", "note_icon", "tag_icon", "calendar_id", "pinDate",
            "pinDay", "completedDay", "completedDate", "modifiedDate",
            "reminderAdded"
    };
    
    private static final int PRJ_ID = 0;
    private static final int PRJ_TITLE = 1;
    private static final int PRJ_COLOR = 2;
    private static final int PRJ_CREATED = 3;
    private static final int PRJ_TAG_COLOR = 4;
    private static final int PRJ_FOLDER_TITLE = 5;
    private static final int PRJ_STARRED = 6;
    private static final int PRJ_FOLDER_ID = 7;
    private static final int PRJ_CREATED_DAY = 8;
    private static final int PRJ_VOICE_NOTE = 9;
    /**
     * Points at the substr column, which limits how much of each note's text is read.
     */
    private static final int PRJ_NOTE = 10;
    private static final int PRJ_ICON = 11;
    private static final int PRJ_TAG_ICON = 12;
    private static final int PRJ_CALENDAR_ID = 13;
    private static final int PRJ_PIN_DATE = 14;
    private static final int PRJ_PIN_DAY = 15;
    private static final int PRJ_COMPLETED_DAY = 16;
    private static final int PRJ_COMPLETED_DATE = 17;
    private static final int PRJ_MODIFIED_DATE = 18;
    private static final int PRJ_REMINDER_ADDED = 19;
    
    /**
     * Static fallbacks shared by every note. They are set once, in buildNotesFromCursor, before
     * any row is converted.
     */
    static int mNoColorColor;
    static String mNoTitleString;
    
    public String mTitle;
    public int mColor;
    public int mTagColor;
    public String mTagIcon;
    public int mCreatedDay;
    public long mPinDate;
    public int mPinDay;
    public String mFolderTitle;
    public long mFolderId;
    public boolean mStarred;
    public long mCreated;
    public String mNote;
    public boolean mVoiceNote;
    public long mCalendarId;
    public long mReminderAdded;
    
    public int mCompletedDay;
    public long mCompletedDate;
    public long mModifiedDate;
    
    public String mIcon;
    
    /**
     * Cache of note ids that have attachments. null means not loaded yet; hasAttachments fills it
     * and resetAttachments clears it.
     */
    static HashSet<Long> msNotesWithAttachments = null;
    
    private ModelNote() {
    }
    
    /**
     * Copies every field declared in this class into a new instance. Any field added later must be
     * copied here as well. This never actually throws CloneNotSupportedException.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        ModelNote res = new ModelNote();
        res.mId = mId;
        res.mIcon = mIcon;
        res.mTitle = mTitle;
        res.mColor = mColor;
        res.mTagColor = mTagColor;
        res.mTagIcon = mTagIcon;
        res.mFolderId = mFolderId;
        res.mFolderTitle = mFolderTitle;
        res.mStarred = mStarred;
        res.mCreated = mCreated;
        res.mCreatedDay = mCreatedDay;
        res.mNote = mNote;
        res.mVoiceNote = mVoiceNote;
        res.mCalendarId = mCalendarId;
        res.mPinDate = mPinDate;
        res.mPinDay = mPinDay;
        res.mCompletedDay = mCompletedDay;
        res.mCompletedDate = mCompletedDate;
        res.mModifiedDate = mModifiedDate;
        res.mReminderAdded = mReminderAdded;
        return res;
    }

    public String getUniqueId() {
        return String.valueOf(mId);
    }
    
    /**
     * A non-zero tag color wins over the calendar color. For example, with a tag color of 0, the
     * opaque calendar color is returned.
     */
    public int getColor() {
        return mTagColor != 0 ? mTagColor : mColor;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public boolean isStarred() {
        return mStarred;
    }
    
    public boolean isVoiceNote() {
        return mVoiceNote;
    }
    
    public long getDate() {
        return mCreated;
    }
    
    public int getDay() {
        return mCreatedDay;
    }
    
    public long getPinDate() {
        return mPinDate;
    }
    
    public int getPinDay() {
        return mPinDay;
    }
    
    public long getReminderAdded() {
        return mReminderAdded;
    }
    
    public long getFolderId() {
        return mFolderId;
    }
    
    public String getFolderTitle() {
        return mFolderTitle;
    }
    
    public long getModifiedDate() {
        return mModifiedDate;
    }

    public int getCompletedDay() {
        return mCompletedDay;
    }
    
    public String getIcon() {
        return mIcon;
    }
    
    /**
     * Appends one note per remaining row to models without clearing it. The cursor is read with
     * moveToNext, so it must be positioned before the first row it should read. A null list or
     * cursor is logged and ignored.
     */
    public static void buildNotesFromCursor(ArrayList<BaseModel> models, Cursor cursor, Context ctx) {
        if (cursor == null || models == null) {
            Log.e("InformantWidget", "buildNotesFromCursor: null cursor or null mModels list!");
            return;
        }
        int count = cursor.getCount();
        // Returning early on an empty cursor also skips the resource lookup below.
        if (count == 0) {
            return;
        }
        // The fallbacks are set once per process and reused by every later call.
        if (mNoTitleString == null) {
            mNoTitleString = ctx.getResources().getString(R.string.label_no_title);
            mNoColorColor = Color.BLACK;
        }
        while (cursor.moveToNext()) {
            ModelNote item = generateNoteFromCursor(cursor);
            models.add(item);
        }
    }

    /**
     * Reads one row using the PRJ_ indices. buildNotesFromCursor must already have set the static
     * fallbacks.
     */
    private static ModelNote generateNoteFromCursor(Cursor cursor) {
        ModelNote res = new ModelNote();
        res.mId = cursor.getLong(PRJ_ID);
        res.mTitle = cursor.getString(PRJ_TITLE);
        res.mCreated = cursor.getLong(PRJ_CREATED);
        res.mCreatedDay = cursor.getInt(PRJ_CREATED_DAY);
        res.mFolderTitle = cursor.getString(PRJ_FOLDER_TITLE);
        res.mStarred = cursor.getInt(PRJ_STARRED) != 0;
        res.mVoiceNote = cursor.getInt(PRJ_VOICE_NOTE) != 0;
        res.mFolderId = cursor.getInt(PRJ_FOLDER_ID);
        res.mNote = cursor.getString(PRJ_NOTE);
        res.mIcon = cursor.getString(PRJ_ICON);
        res.mTagIcon = cursor.getString(PRJ_TAG_ICON);
        res.mCalendarId = cursor.getInt(PRJ_CALENDAR_ID);
        res.mPinDate = cursor.getLong(PRJ_PIN_DATE);
        res.mPinDay = cursor.getInt(PRJ_PIN_DAY);
        res.mCompletedDay = cursor.getInt(PRJ_COMPLETED_DAY);
        res.mCompletedDate = cursor.getLong(PRJ_COMPLETED_DATE);
        res.mModifiedDate = cursor.getLong(PRJ_MODIFIED_DATE);
        res.mReminderAdded = cursor.getLong(PRJ_REMINDER_ADDED);
        // Empty or null titles take the shared placeholder, so getTitle never returns an empty
        // string once a row has been read.
        if (TextUtils.isEmpty(res.mTitle)) {
            res.mTitle = mNoTitleString;
        }
        // Forces full alpha onto the calendar color, e.g. 0x3366CC becomes 0xFF3366CC. A null
        // column gives black.
        res.mColor = !cursor.isNull(PRJ_COLOR) ? 0xFF000000 | cursor.getInt(PRJ_COLOR) : mNoColorColor;
        // The tag color is kept as stored. A null column gives 0, which getColor reads as having
        // no tag color.
        res.mTagColor = !cursor.isNull(PRJ_TAG_COLOR) ? cursor.getInt(PRJ_TAG_COLOR) : 0;
        return res;
    }
    
    public boolean hasAttachments(Context ctx) {
        return hasAttachments(ctx, mId);
    }
    
    /**
     * The first call loads the whole set of notes with attachments. Later calls only check it
     * until resetAttachments is called.
     */
    public static boolean hasAttachments(Context ctx, long noteId) {
        if (msNotesWithAttachments == null) {
            msNotesWithAttachments = initAttachments(ctx, PIContract.PIAttachments.PARENT_TYPE_NOTE);
        }
        return msNotesWithAttachments.contains(noteId);
    }
    
    /**
     * Makes the next hasAttachments call reload the set from the provider.
     */
    public static void resetAttachments() {
        msNotesWithAttachments = null;
    }
    
    /**
     * Loads one note by id. Source 1 reads the demo URI. Returns null when no row matches.
     */
    public static BaseModel loadNote(Context ctx, long noteId, int source) {
        // Passing 0 for both days skips the pinDay filter, so only the id and visibility limit the
        // query. The cursor is closed in every case, and a null cursor leaves models empty, so
        // null is returned.
        ContentResolver resolver = ctx.getContentResolver();
        ArrayList<BaseModel> models = new ArrayList<BaseModel>();
        Cursor cursor = null;
        try {
            cursor = notesQuery(resolver, NOTE_PROJECTION, 
                    0, 0, "_id=" + noteId , null, null, source == InformantWidget.SOURCE_PI_DEMO);
            buildNotesFromCursor(models, cursor, ctx);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return models.size() > 0 ? models.get(0) : null;
    }
    
    /**
     * Every note query is limited to rows whose visible column is 1.
     */
    private static final String WHERE_CALENDARS_SELECTED = "visible=1";
    private static final Cursor notesQuery(ContentResolver resolver, String[] projection, 
            int startDay, int endDay, String selection, String[] selectionArgs, String sortOrder, 
            boolean demo) {
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // visibility check. For example, "a=1 OR b=2" becomes "(a=1 OR b=2) AND visible=1".
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND " + WHERE_CALENDARS_SELECTED;
        } else {
            selection = WHERE_CALENDARS_SELECTED;
        }
        // The pin-day range applies only when both days are non-zero, and both ends are included.
        if (startDay != 0 && endDay != 0) {
            selection = "(" + selection + ") AND pinDay >= " + startDay + " AND pinDay <= " + endDay;
        }
        // When the caller passes no sort order, the newest notes come first.
        final String DEFAULT_SORT_ORDER = "createdDate DESC";
        return resolver.query(demo ? PIContract.PINotes.CONTENT_URI_DEMO : PIContract.PINotes.CONTENT_URI,
                projection, selection, selectionArgs, 
                sortOrder == null ? DEFAULT_SORT_ORDER : sortOrder);
    }
}
