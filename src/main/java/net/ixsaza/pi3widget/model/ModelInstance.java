/*
 * Models one occurrence of a calendar event, read from the instances provider into public fields
 * that the base timed model reads through its getters. Cursors are turned into objects by
 * generateEventFromCursor, or by generateInstanceFromCV for event-style content values.
 * loadTagColors and loadEventInfo then add tag, icon and per-event colors to an already built list
 * by parsing event descriptions and querying extra columns, and filterCalendars keeps only events
 * from calendars shown in a widget. Static state is shared by every instance: the no-title text
 * and fallback color are set by the build methods before rows are converted, and the attachment
 * set is loaded lazily until resetAttachments clears it.
 */
package net.ixsaza.pi3widget.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3contract.provider.PIOwnCalendarContract;
import net.ixsaza.pi3contract.provider.utils.PICalendarContractUtils;
import net.ixsaza.pi3contract.shared.ParcelableEntity;
import net.ixsaza.pi3contract.shared.UtilsText;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.configure.CalendarHelper;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.CalendarInfoCache;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;

public class ModelInstance extends BaseTimedModel implements Cloneable {

	/**
	 * Both WHERE fragments filter on the dispAllday alias defined by projection column 19, so they
	 * only work with queries that use one of the projections below.
	 */
	private static final String	ALLDAY_WHERE			= "dispAllday=1";
	private static final String	DISPLAY_AS_ALLDAY		= "dispAllday";
	private static final String	EVENTS_WHERE			= "dispAllday=0";
	private static final boolean	PROFILE					= false;
	/**
	 * Column positions in EVENT_PROJECTION and EVENT_PROJECTION_GINGERBREAD; any reordering of
	 * those arrays must be mirrored here. Column 8 (_id) has no constant and is not read.
	 */
	private static final int	PROJECTION_ALL_DAY_INDEX	= 2;
	private static final int	PROJECTION_BEGIN_INDEX		= 6;
	private static final int	PROJECTION_CALENDAR_ID		= 20;
	private static final int	PROJECTION_COLOR_INDEX		= 3;
	private static final int	PROJECTION_DISPLAY_AS_ALLDAY	= 19;

	private static final int	PROJECTION_END_DAY_INDEX	= 10;
	private static final int	PROJECTION_END_INDEX		= 7;
	private static final int	PROJECTION_END_MINUTE_INDEX	= 12;
	private static final int	PROJECTION_EVENT_ID_INDEX	= 5;
	private static final int	PROJECTION_GUESTS_CAN_INVITE_OTHERS_INDEX	= 18;
	private static final int	PROJECTION_HAS_ALARM_INDEX	= 13;
	private static final int	PROJECTION_LOCATION_INDEX	= 1;
	private static final int	PROJECTION_NOTE	= 21;
	private static final int	PROJECTION_ORGANIZER_INDEX	= 17;
	private static final int	PROJECTION_RDATE_INDEX		= 15;
	private static final int	PROJECTION_RRULE_INDEX		= 14;
	private static final int	PROJECTION_SELF_ATTENDEE_STATUS_INDEX	= 16;
	private static final int	PROJECTION_START_DAY_INDEX	= 9;
	private static final int	PROJECTION_START_MINUTE_INDEX	= 11;
	private static final int	PROJECTION_TIMEZONE_INDEX	= 4;

	private static final int	PROJECTION_TITLE_INDEX		= 0;
	/**
	 * All-day rows sort by start day, then the longest span first via endDay DESC, then by title
	 * ignoring case.
	 */
	private static final String	SORT_ALLDAY_BY				= "startDay ASC, endDay DESC, title COLLATE NOCASE ASC";
	private static final String	SORT_EVENTS_BY	= "begin ASC, end DESC, title COLLATE NOCASE ASC";
	private static final String	TAG							= "CalEvent";

	/**
	 * Column 19 is an SQL expression rather than a column: it is 1 when the row is flagged all-day
	 * or lasts at least 86400000 ms (one day), so begin 0 and end 86400000 gives 1.
	 */
	public static final String[] EVENT_PROJECTION = new String[] { "title", // 0
			"eventLocation", // 1
			"allDay", // 2
			"calendar_color", // 3
			"eventTimezone", // 4
			"event_id", // 5
			"begin", // 6
			"end", // 7
			"_id", // 8
			"startDay", // 9
			"endDay", // 10
			"startMinute", // 11
			"endMinute", // 12
			"hasAlarm", // 13
			"rrule", // 14
			"rdate", // 15
			"selfAttendeeStatus", // 16
			"organizer", // 17
			"guestsCanModify", // 18
			"allDay=1 OR (end-begin)>=86400000 AS dispAllday", // 19
			"calendar_id", // 20
			"description", // 21
	};
	/**
	 * Differs from EVENT_PROJECTION only at index 3, which reads "color" instead of
	 * "calendar_color", so the same index constants apply.
	 */
	public static final String[] EVENT_PROJECTION_GINGERBREAD = new String[] { "title", // 0
			"eventLocation", // 1
			"allDay", // 2
			"color", // 3
			"eventTimezone", // 4
			"event_id", // 5
			"begin", // 6
			"end", // 7
			"_id", // 8
			"startDay", // 9
			"endDay", // 10
			"startMinute", // 11
			"endMinute", // 12
			"hasAlarm", // 13
			"rrule", // 14
			"rdate", // 15
			"selfAttendeeStatus", // 16
			"organizer", // 17
			"guestsCanModify", // 18
			"allDay=1 OR (end-begin)>=86400000 AS dispAllday", // 19
			"calendar_id", // 20
			"description", // 21
	};

	/**
	 * Fallback for rows with no calendar or event color; 0 until a build method sets it to black.
	 */
	static private int 		mNoColorColor = 0;
	/**
	 * Null until a build method loads the resource, so converting a row with an empty title before
	 * that leaves the title null.
	 */
	static private String	mNoTitleString;

	/**
	 * Ids of events that have attachments, shared by all instances; null means not loaded yet.
	 */
	static HashSet<Long> msEventsWithAttachments = null;

	/**
	 * Set by loadEventInfo from the "Icon" property of the event description.
	 */
	public String mEventIcon;

	/**
	 * Splits the Tags property into names; String.split treats it as a regular expression, which
	 * here matches just this one character.
	 */
	public static final String	TAG_SEPARATOR	= Character.toString('\uff0c');

	/**
	 * Reads a "prefix: value" line that sits at the very start of the note or right after a
	 * newline, and returns the text up to the next newline or the end. For note "x\nTags: a,b\ny"
	 * and prefix "Tags", the match at index 1 gives start 8 and end 11, so the result is "a,b".
	 * Returns null when the prefix is absent or the value is empty.
	 */
	public static String getPropertyFromNotes(String note, String prefix)
	{
		
		String result = null;
		if (!TextUtils.isEmpty(note))
		{
			int start = getPropertyStart(note, prefix);
			int end = getPropertyEnd(note, start);
			// start < end rejects an empty value such as "Tags: " at the end of the note.
			if (start < end && start != -1 && end != -1)
			{
				result = note.substring(start, end);
			}
		}
		return result;
	}

	private static int getPropertyStart(String note, String prefix)
	{
		int start = -1;
		if (!TextUtils.isEmpty(note))
		{
			// The colon and space are part of the match, so "Tags:a" without a space is not found.
			String search = prefix + ": ";
			if (note.startsWith(search))
			{
				start = 0;
			}
			else
			{
				// Outside the first line the prefix must follow a newline, so a prefix appearing
				// in the middle of a line is ignored.
				search = "\n" + search;
				start = note.indexOf(search);
			}
			if (start != -1)
			{
				// Moves past the matched text so start points at the first character of the value.
				start += search.length();
			}
		}
		return start;
	}

	/**
	 * Exclusive end index of the value; a value on the last line runs to the end of the note.
	 */
	private static int getPropertyEnd(String note, int start)
	{
		int end = -1;
		if (!TextUtils.isEmpty(note))
		{
			end = note.indexOf('\n', start);
			if (end == -1)
			{
				end = note.length();
			}
		}
		return end;
	}

	public String getIcon()
	{
		return mEventIcon;
	}
	/**
	 * Calendar color, or the row's own color, or mNoColorColor; used by getColor only when both
	 * tag and event colors are 0.
	 */
	public int				color;
	public long mCalendarId;
	public String mTagIcon;
	/**
	 * Color of the first tag in the description, set by loadTagColors.
	 */
	public int 	mTagColor;

	/**
	 * Per-event color set by loadEventInfo; it wins over every other color when non-zero.
	 */
	public int 	mEventColor;

	public boolean			allDay;
	public int				startDay;
	public int				endDay;
	public long			startMillis;
	public long				endMillis;
	/**
	 * Minutes since midnight as read from the provider's startMinute column.
	 */
	public int				startTime;
	/**
	 * -1 marks the value as not yet computed; getStartAbsoluteTime fills it on first use.
	 */
	public int				startAbsoluteTime = -1;
	public int				endTime;
	public int				endAbsoluteTime = -1;
	public CharSequence		title;
	public CharSequence		location;
	public boolean			hasAlarm;
	public boolean			hasNote;
	public boolean			isRepeating;
	public String	mRRule;
	public int				selfAttendeeStatus;
	public String			organizer;
	public boolean			guestsCanModify;

	public boolean 	isAndroidEvent;

	public String mTimeZone;

	@Override
	public int getColor()
	{

		// Zero means unset at each level, so for example mEventColor 0 with a non-zero mTagColor
		// returns the tag color.
		return mEventColor != 0 ? mEventColor : ( mTagColor != 0? mTagColor : color);
	}

	@Override
	public boolean isRepeating()
	{
		return isRepeating;
	}

	public boolean hasAlarm()
	{
		return hasAlarm;
	}

	public boolean hasNote()
	{
		return hasNote;
	}

	@Override
	public String getCompareTitle()
	{
		return title.toString();
	}

	@Override
	public CharSequence getTitle()
	{
		return title;
	}

	@Override
	public CharSequence getSubTitle()
	{
		return location;
	}

	@Override
	public int getStartDay()
	{
		return startDay;
	}

	@Override
	public int getEndDay()
	{
		return endDay;
	}

	@Override
	public int getStartTime()
	{
		return startTime;
	}

	@Override
	public int getEndTime()
	{
		return endTime;
	}

	public boolean isAndroidEvent()
	{
		return isAndroidEvent;
	}

	public void isAndroidEvent(boolean isAndroidEvent)
	{
		this.isAndroidEvent = isAndroidEvent;
	}

	@Override
	public long getMillis()
	{
		return startMillis;
	}

	public boolean isPast()
	{
		// Compares with the current clock, so an event ending exactly now is not yet past.
		return endMillis < System.currentTimeMillis();
	}

	@Override
	public boolean sortAsAllDay()
	{
		// Uses only the allDay flag, unlike drawAsAllDay, which also counts events lasting a day
		// or more.
		return allDay ;
	}

	public String getUniqueId()
	{
		
		// Event id and occurrence start joined by a colon, e.g. id 42 starting at 3600000 gives
		// "42:3600000"; isInstanceId, idFromUnique, beginFromUnique and getInstanceById parse this
		// form.
		return String.valueOf(mId) + ":" + String.valueOf(startMillis);
	}
	public static String getUniqueId(String id, String begin)
	{

		return id + ":" + begin;
	}

	public boolean hasAttachments(Context ctx)
	{
		return hasAttachments(ctx, mId);
	}


	
	/**
	 * The first call loads the set with initAttachments; later calls reuse it until
	 * resetAttachments, so attachments added meanwhile are not seen.
	 */
	public static boolean hasAttachments(Context ctx, long eventId)
	{
		if (msEventsWithAttachments == null)
		{
			msEventsWithAttachments = initAttachments(ctx, PIContract.PIAttachments.PARENT_TYPE_EVENT);
		}

		return msEventsWithAttachments.contains(eventId);

	}



	public static void resetAttachments()
	{
		msEventsWithAttachments = null;
	}

	/**
	 * Shifts millis by the gap between the event's zone offset and the device zone offset at that
	 * instant. With the event zone at UTC+2 and the device at UTC, 7200000 ms is added. An empty
	 * zone or the same zone id leaves millis unchanged, and an unknown id is treated by TimeZone
	 * as GMT.
	 */
	private long adjustTz(long millis)
	{
		if (!TextUtils.isEmpty(mTimeZone))
		{
			TimeZone tzDefault = TimeZone.getDefault();
			if (!tzDefault.getID().equals(mTimeZone))
			{
				TimeZone tzEvent = TimeZone.getTimeZone(mTimeZone);
				millis += tzEvent.getOffset(millis) - tzDefault.getOffset(millis);
			}
		}
		return millis;
	}
	public long getStartAbsoluteMillis() {
		return adjustTz( startMillis );
	}
	public long getEndAbsoluteMillis() {
		return adjustTz( endMillis );
	}
	
	/**
	 * Converts the minute offset from adjustTz into start and end minutes, wrapping into the day.
	 * With offset +120 and startTime 1380, the sum 1500 becomes 60; with offset -120 and startTime
	 * 30, the sum -90 becomes 1350.
	 */
	private void calculateAbsoluteTime()
	{
		int timeOffset =  (int) ((adjustTz( startMillis ) - startMillis)/DateUtils.MINUTE_IN_MILLIS);
		startAbsoluteTime = startTime + timeOffset;
		if ( startAbsoluteTime < 0)
			startAbsoluteTime += 1440;
		else if ( startAbsoluteTime > 1440)
			startAbsoluteTime -= 1440;
		endAbsoluteTime = endTime + timeOffset;
		if ( endAbsoluteTime < 0)
			endAbsoluteTime += 1440;
		else if ( endAbsoluteTime > 1440)
			endAbsoluteTime -= 1440;
		
	}
	
	/**
	 * The value is computed once and cached, so later changes to startMillis or mTimeZone are not
	 * reflected.
	 */
	public int getStartAbsoluteTime()
	{
		if (startAbsoluteTime == -1)
			calculateAbsoluteTime();
		return startAbsoluteTime;
	}
	public int getEndAbsoluteTime()
	{
		if (endAbsoluteTime == -1)
			calculateAbsoluteTime();
		return endAbsoluteTime;
	}
	@Override
	final public Object clone() throws CloneNotSupportedException
	{
		// The object returned is a fresh instance filled by copyTo, so fields copyTo does not set,
		// such as isAndroidEvent and the cached absolute times, take their defaults.
		super.clone();
		ModelInstance e = new ModelInstance();
		copyTo(e);

		return e;
	}

	/**
	 * Copies field by field; title and location references are shared with the source rather than
	 * duplicated.
	 */
	final public void copyTo(ModelInstance e)
	{
		e.mId = mId;

		e.title = title;
		e.color = color;
		e.mTagColor = mTagColor;
		e.mEventColor = mEventColor;
		e.mTagIcon = mTagIcon;
		e.mEventIcon = mEventIcon;
		e.location = location;
		e.allDay = allDay;
		e.startDay = startDay;
		e.endDay = endDay;
		e.startTime = startTime;
		e.endTime = endTime;
		e.startMillis = startMillis;
		e.endMillis = endMillis;
		e.hasAlarm = hasAlarm;
		e.hasNote = hasNote;
		e.isRepeating = isRepeating;
		e.mRRule = mRRule;
		e.mCalendarId = mCalendarId;
		e.selfAttendeeStatus = selfAttendeeStatus;
		e.organizer = organizer;
		e.guestsCanModify = guestsCanModify;
		e.mTimeZone = mTimeZone;

	}

	/**
	 * Unlike the plain constructor, this also sets mTimeZone to the device zone id, so adjustTz
	 * leaves times unchanged.
	 */
	final static public ModelInstance newInstance()
	{
		ModelInstance e = new ModelInstance();
		e.mId = 0;
		e.title = null;	
		e.color = 0;
		e.mTagColor = 0;
		e.mEventColor = 0;
		e.mTagIcon = null;
		e.mEventIcon = null;
		e.location = null;
		e.allDay = false;
		e.startDay = 0;
		e.endDay = 0;
		e.startTime = 0;
		e.endTime = 0;
		e.startMillis = 0;
		e.endMillis = 0;
		e.hasAlarm = false;
		e.hasNote = false;
		e.isRepeating = false;
		e.mRRule = null;
		e.mCalendarId = 0;
		e.selfAttendeeStatus = 0;
		e.mTimeZone = TimeZone.getDefault().getID();

		return e;

	}

	public static boolean isInstanceId(String id)
	{
		return id.contains(":");

	}
	/**
	 * Expects the "eventId:startMillis" form; a missing part, a non-numeric part or any failure in
	 * the query returns null.
	 */
	public static ModelInstance getInstanceById( boolean isDemo, Context ctx, String id )
	{
		String comps[] = id.split(":");
		ModelInstance ret = null;
		try
		{
		 ret = getInstance(isDemo, ctx, Long.parseLong(comps[0]), Long.parseLong(comps[1]));
		}
		catch (Exception e)
		{
			
		}
		return ret;
	}

	
	/**
	 * With no colon, split returns the whole input as its only part, so the input itself is
	 * returned.
	 */
	public static String idFromUnique(String id)
	{
		String comps[] = id.split(":");
		
		String ret = null;
		
		try
		{
			ret = comps[0];
		}
		catch (Exception e)
		{
			
		}
		return ret;
	}
	/**
	 * With no colon there is no second part, the index fails, and null is returned.
	 */
	public static String beginFromUnique(String id)
	{
		String comps[] = id.split(":");
		
		String ret = null;
		
		try
		{
			ret = comps[1];
		}
		catch (Exception e)
		{
			
		}
		return ret;
	}
	/**
	 * Keeps the time of day and the duration but moves the date to that of millis in the device
	 * zone: an event from 10:00 to 11:30 moved to another date runs from 10:00 to 11:30 on that
	 * date. Only startMillis and endMillis change; the day and minute fields keep their old
	 * values.
	 */
	public void moveTo(long millis)
	{
		Time moveTime = new Time();
		moveTime.set(millis);
		Time tMillis = new Time();
		tMillis.set(startMillis);
		tMillis.year = moveTime.year;
		tMillis.month = moveTime.month;
		tMillis.monthDay = moveTime.monthDay;
		long newStartMillis = tMillis.normalize(true);
		endMillis = (endMillis - startMillis) + newStartMillis;
		startMillis = newStartMillis;
		
	}

	
	
	
	/**
	 * Queries occurrences on Julian days day to day + 1 for this event id and converts the first
	 * row. No sort order is given, so if the event has more than one occurrence in that span, the
	 * row chosen is the provider's first.
	 */
	public static ModelInstance getInstance(boolean isDemo, Context ctx, long eventId, long startMillis)
	{
		int day = UtilsDate.getJulianDay(startMillis);
		
		Uri.Builder builder = PIOwnCalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
		ContentUris.appendId(builder, day );
		ContentUris.appendId(builder, day + 1);
		String sWhere = "event_id=" + eventId;
		Cursor c = ctx.getContentResolver().query(builder.build(),
								  ModelInstance.EVENT_PROJECTION,
								  sWhere,
								  null,
								  null);
		
		
		ModelInstance ret = null;
		if (c != null)
		{
			if (c.moveToFirst()) {
			ret = ModelInstance.generateEventFromCursor(ctx, c, isDemo);
			}
			c.close();
		}
		return ret;
	}
	
	
	
	
	/**
	 * Appends one entry per id, and a null entry for an id that cannot be loaded, so positions
	 * stay aligned with ids.
	 */
	public static void loadInstances(boolean isDemo, Context ctx, ArrayList<ModelInstance> instances, ArrayList<String> ids)
	{
		for ( String id : ids)
		{
			instances.add(ModelInstance.getInstanceById( isDemo, ctx, id ));
		}
		
		
	}
	
	
	/**
	 * Loads every tag's id, color, icon and trimmed title into maps, then reads the description of
	 * each event in models, takes the first name from its Tags property, maps it to a tag id and
	 * copies that tag's color and icon onto every matching instance. If two tags share a title,
	 * the row read later wins in tagNames.
	 */
	public static void loadTagColors(Context ctx, ArrayList<BaseModel> models, boolean isDemo)
	{
		
		
		
		if (models.size() == 0)
			return;
		
		// A comma-separated id list inserted directly into the IN clause below.
		String  ids =BaseModel.getModelIds( models );

		if ( TextUtils.isEmpty(ids))
		{
			return;
		}

		
		ContentResolver cResolver = ctx.getContentResolver();
		

		HashMap<Long, Integer> tagColors = new HashMap<Long, Integer>();
		HashMap<Long, String> tagIcons = new HashMap<Long, String>();
		HashMap<String, Long> tagNames = new HashMap<String, Long>();

		
		Cursor cColors = cResolver.query(isDemo ? PIContract.PITags.CONTENT_URI_DEMO : PIContract.PITags.CONTENT_URI, new String[]{ "_id", "tag_color", "tag_icon", "tag_title" }, null, null, null);

		if (cColors != null)
		{
			try
			{ 
				while (cColors.moveToNext())
				{
					long id = cColors.getLong(0);
					int color = cColors.getInt(1);
					String icon = cColors.getString(2);
					String title = cColors.getString(3).trim();

					tagColors.put( id, color);
					tagIcons.put( id, icon);
					tagNames.put( title, id );
				}
			}
			finally
			{
				cColors.close();
			}
			}

		
		final Cursor cEvents = cResolver.query(isDemo ? PIOwnCalendarContract.Events.CONTENT_URI_DEMO : PIOwnCalendarContract.Events.CONTENT_URI,
					          new String[] { "_id", "description" },
					          "_id IN (" + ids + ")", null, null);

		
		
		if (cEvents != null)
		{
			while (cEvents.moveToNext())
			{
				final long id = cEvents.getLong(0);
				
				String note = cEvents.getString(1);
				if (note == null)
					continue;

				String tagsString = ModelInstance.getPropertyFromNotes(note, "Tags");
				if (tagsString == null )
					continue;
				
				String tags[] = tagsString.split(ModelInstance.TAG_SEPARATOR);
				
				if (tags == null || tags.length == 0)
					continue;
					
				// The first tag decides the color and icon
				String firstTag = tags[0].trim();
				long tagId = 0;
				
				if (!tagNames.containsKey( firstTag))
					continue;
				else
				{
					tagId = tagNames.get(firstTag);
					// A tag id of 0 is treated as no tag.
					if (tagId == 0)
						continue;
					
					if (!tagColors.containsKey(tagId))
							continue;
				}

				int color = tagColors.get(tagId);
				String icon = tagIcons.get( tagId );
				
				// Several occurrences of one event share mId, so every one of them gets the tag
				// color and icon.
				for (BaseModel e : models)
				{
					
					if (e.mId == id )
					{
						if ( e instanceof ModelInstance)
						{
							ModelInstance event = (ModelInstance) e;
							event.mTagColor = color;
							event.mTagIcon = icon;
						}
					}
					
				}
			}
			cEvents.close();
		}
		
		
	}

   /**
    * Makes two passes over the listed events: the "Icon" description property, converted by
    * UtilsText.stringToEmoji, goes into mEventIcon, then a per-event color goes into mEventColor.
    * On API 14 and later the color comes from the eventColor column; otherwise it comes from
    * extended property rows with a fixed name.
    */
   public static void loadEventInfo(Context ctx, ArrayList<BaseModel> models, boolean isDemo) {
        if (models.size() == 0)
            return;

        String  ids =BaseModel.getModelIds( models );
        if ( TextUtils.isEmpty(ids))
            return;

        ContentResolver cResolver = ctx.getContentResolver();
        final Cursor cEvents = cResolver.query(isDemo ? PIOwnCalendarContract.Events.CONTENT_URI_DEMO : PIOwnCalendarContract.Events.CONTENT_URI,
                new String[] { "_id", "description" },
                "_id IN (" + ids + ")", null, null);

        if (cEvents != null) {
            while (cEvents.moveToNext()) {
                final long id = cEvents.getLong(0);
                String note = cEvents.getString(1);

                if (note == null)
                    continue;

                String eventIcon = ModelInstance.getPropertyFromNotes(note, "Icon");
                if (eventIcon == null)
                    continue;

                for (BaseModel model : models) {
                    // Matches every occurrence that shares the event id, not just the first one.
                    if (model.mId != id || !(model instanceof ModelInstance))
                        continue;

                    ((ModelInstance) model).mEventIcon = UtilsText.stringToEmoji(eventIcon);
                }
            }
            cEvents.close();
        }

        if (Utils.isAPI(14)) {
            final Cursor cEventColors = cResolver.query(isDemo ? PIOwnCalendarContract.Events.CONTENT_URI_DEMO : PIOwnCalendarContract.Events.CONTENT_URI,
                    new String[] { "_id", "eventColor" },
                    "_id IN (" + ids + ")", null, null);

            if (cEventColors != null) {
                while (cEventColors.moveToNext()) {
                    final long id = cEventColors.getLong(0);
                    // A stored value of 0 leaves mEventColor at 0, so getColor falls back to the
                    // tag or calendar color.
                    int color = cEventColors.getInt(1);

                    for (BaseModel model : models) {
                        if (model.mId != id || !(model instanceof ModelInstance))
                            continue;

                        ((ModelInstance) model).mEventColor = color;
                    }
                }
                cEventColors.close();
            }
        } else {
            // Older platforms keep the event color in the extended properties
            final Cursor cEventColors = cResolver.query(isDemo ? PIOwnCalendarContract.ExtendedProperties.CONTENT_URI_DEMO : PIOwnCalendarContract.ExtendedProperties.CONTENT_URI,
                    new String[] { "event_id", "value" },
                    "event_id IN (" + ids + ") AND name=?",
                    new String[] { "net.ixsaza.pi3.color" },
                    null);

            if (cEventColors != null) {
                while (cEventColors.moveToNext()) {
                    final long id = cEventColors.getLong(0);
                    int color = cEventColors.getInt(1);

                    for (BaseModel model : models) {
                        if (model.mId != id || !(model instanceof ModelInstance))
                            continue;

                        ((ModelInstance) model).mEventColor = color;
                    }
                }
                cEventColors.close();
            }
        }
    }




	
/**
 * Builds an instances-by-day URI for startDay to endDay and limits rows to visible calendars. The
 * caller's selection is wrapped in parentheses so an OR inside it cannot escape the AND. When
 * orderBy is null, rows are sorted by begin.
 */
private static final Cursor instancesQuery(ContentResolver cr, String[] projection, int startDay,
          int endDay, String selection, String[] selectionArgs, String orderBy) {

    
    String WHERE_CALENDARS_SELECTED = " visible =1";
    String DEFAULT_SORT_ORDER = "begin ASC";
    
    
    Uri.Builder builder = PIOwnCalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
    ContentUris.appendId(builder, startDay);
    ContentUris.appendId(builder, endDay);

    String where = WHERE_CALENDARS_SELECTED;
    if (!TextUtils.isEmpty(selection)) {
        where = "(" + selection + ") AND " + WHERE_CALENDARS_SELECTED;
    }

    return cr.query(builder.build(), projection, where, selectionArgs,
            orderBy == null ? DEFAULT_SORT_ORDER : orderBy);
}
	
	
	
    //
    // Build events from cursor
    //
    static public void buildEventsFromCursor(boolean isDemo, ArrayList<BaseModel> models, final Cursor cEvents, Context context, int firstJulianDay, int lastJulianDay)
    {
    	buildEventsFromCursor(isDemo, models, cEvents, context, firstJulianDay, lastJulianDay, true);
    }
    /**
     * Sets the no-title text and fallback color first, because generateEventFromCursor reads them.
     * It then keeps rows whose day span overlaps firstJulianDay to lastJulianDay: with 100 to 106,
     * an event on days 98 to 100 is kept and one on day 107 is dropped. When addPassedEvents is
     * false, it also drops events that have already ended.
     */
    static public void buildEventsFromCursor(boolean isDemo, ArrayList<BaseModel> models, final Cursor cEvents, Context context, int firstJulianDay, int lastJulianDay, boolean addPassedEvents )
    {
    	if (cEvents == null || models == null)
        {
    		Log.e(TAG, "buildEventsFromCursor: null cursor or null mModels list!");
           return;
        }

    	final int count = cEvents.getCount();
    	
    	if (count == 0)
    		return;

    	
        mNoTitleString =  context.getResources().getString(R.string.label_no_title);

        mNoColorColor = Color.BLACK;

        
    	Time t = new Time();
        t.setToNow();
        // Despite the name, this is the current moment, not the start of today, so an event that
        // ended a minute ago counts as passed.
        long todayMillis = t.toMillis(true);
        
    	
    	// Iterates from the cursor's current position, so a cursor already moved past its rows
    	// yields nothing.
    	while (cEvents.moveToNext())
    	{
    		ModelInstance e = generateEventFromCursor(context, cEvents, isDemo);
    		
    		if (e.startDay > lastJulianDay)
    			continue;
    			
    		if (e.endDay < firstJulianDay)
    			continue;
        	
    		if (!addPassedEvents && e.endMillis < todayMillis)
    			continue;
    			
    		models.add(e);
				
    	}
    }
    
    
    
    /**
     * Has an empty body; it adds nothing to models.
     */
    static public void buildAndroidEventsFromCursor(final ArrayList<BaseModel> models, final MatrixCursor cEvents, Context context, int firstJulianDay, int lastJulianDay)
    {
    }


    
    
    
    
    /**
     * Same filtering as buildEventsFromCursor, but every converted row is flagged as an Android
     * event before the checks.
     */
    static public void buildAndroidEventsFromCursor(boolean isDemo, ArrayList<BaseModel> models, final Cursor cEvents, Context context, int firstJulianDay, int lastJulianDay, boolean addPassedEvents)
    {
    	if (cEvents == null || models == null)
        {
    		Log.e(TAG, "buildEventsFromCursor: null cursor or null mModels list!");
           return;
        }

    	int count = cEvents.getCount();
    	
    	if (count == 0)
    		return;


        mNoTitleString =  context.getResources().getString(R.string.label_no_title);

        mNoColorColor = Color.BLACK;
        
    	Time t = new Time();
        t.setToNow();
        long todayMillis = t.toMillis(true);
    	
    	while (cEvents.moveToNext())
    	{
    		ModelInstance e = generateEventFromCursor(context, cEvents, isDemo);
    		e.isAndroidEvent(true);
    		
    		if (e.startDay > lastJulianDay)
    			continue;
    			
    		if (e.endDay < firstJulianDay)
    			continue;
    		
    		if (!addPassedEvents && e.endMillis < todayMillis)
    			continue;

    		models.add(e);
				
    	}	

    }

    /**
     * Keeps events that have already ended.
     */
    public static void buildAndroidEventsFromCursor(boolean isDemo, ArrayList<BaseModel> models, final Cursor cEvents, Context context, int startDay, int endDay)
    {
    	buildAndroidEventsFromCursor( isDemo, models, cEvents, context, startDay, endDay, true);
    	
    }





/**
 * Builds from event-style values that use dtstart and dtend, so the day and minute fields are
 * computed from the millis by UtilsDate rather than read. Missing keys leave defaults, so an
 * absent dtstart gives 0 millis and the day and minute derived from it.
 */
public static ModelInstance generateInstanceFromCV(Context ctx, ContentValues cv) 
{
	ModelInstance event = new ModelInstance();

	if (cv.containsKey("_id"))
		event.mId = cv.getAsLong("_id");	

	// Fill in the rest of the information.
	if (cv.containsKey("title"))
		event.title = cv.getAsString("title");
	if (cv.containsKey("eventLocation"))
		event.location = cv.getAsString("eventLocation");
	if (cv.containsKey("allDay"))
		event.allDay = cv.getAsInteger("allDay") != 0;
	if (cv.containsKey("organizer"))
		event.organizer = cv.getAsString("organizer");
	if (cv.containsKey("guestsCanModify"))
	event.guestsCanModify = cv.getAsInteger("guestsCanModify") != 0;

	if (TextUtils.isEmpty(event.title))
	{
		event.title = mNoTitleString;
	}
	
	if (cv.containsKey("calendar_id")) {
		event.mCalendarId = cv.getAsLong("calendar_id");
		// The calendar color is read only when calendar_id is present.
		event.color = cv.getAsInteger("calendar_color");
	}

	if (event.color == 0) {
		if (cv.containsKey("eventColor") && cv.get("eventColor") != null) {
			// Forces full opacity, so 0x00ff0000 becomes 0xffff0000.
			event.color = 0xff000000 | cv.getAsInteger("eventColor");
		}
		else
		{
			event.color = ModelInstance.mNoColorColor;
		}
	}
	if (cv.containsKey("dtstart"))
		event.startMillis = cv.getAsLong("dtstart");
	
	event.startTime = UtilsDate.computeMinutes(event.startMillis);
	event.startDay = UtilsDate.getJulianDay(event.startMillis);
	
	if (cv.containsKey("dtend"))
		event.endMillis = cv.getAsLong("dtend");

	event.endTime = UtilsDate.computeMinutes(event.endMillis);
	event.endDay = UtilsDate.getJulianDay(event.endMillis);

	if (cv.containsKey("hasAlarm"))
		event.hasAlarm = cv.getAsInteger("hasAlarm") != 0;
	if (cv.containsKey("description"))
		event.hasNote = !TextUtils.isEmpty(cv.getAsString("description"));

	// The event counts as repeating when either the rrule or the rdate value has text.
	event.mRRule = cv.getAsString("rrule");
	String rdate = cv.getAsString("rdate");
	if (TextUtils.isEmpty(event.mRRule) && TextUtils.isEmpty(rdate))
		event.isRepeating = false;
	else
		event.isRepeating = true;
	if (cv.containsKey("selfAttendeeStatus"))
		event.selfAttendeeStatus = cv.getAsInteger("selfAttendeeStatus");

	return event;


}






/**
 * Converts the cursor's current row without moving it; the cursor must use the EVENT_PROJECTION
 * column order.
 */
private static ModelInstance generateEventFromCursor(Context ctx, Cursor c, boolean isDemo)
{
	ModelInstance e = new ModelInstance();

	// Read all the fields from the cursor
	e.mId = c.getLong(PROJECTION_EVENT_ID_INDEX);
	e.title = c.getString(PROJECTION_TITLE_INDEX);
	e.location = c.getString(PROJECTION_LOCATION_INDEX);
	e.allDay = c.getInt(PROJECTION_ALL_DAY_INDEX) != 0;
	e.organizer = c.getString(PROJECTION_ORGANIZER_INDEX);
	e.guestsCanModify = c.getInt(PROJECTION_GUESTS_CAN_INVITE_OTHERS_INDEX) != 0;

	// Set the title to (no title) if it is not set.
	if( e.title == null || e.title.length() == 0)
	{
		e.title = mNoTitleString;
	}
	
	e.mCalendarId = c.getLong(ModelInstance.PROJECTION_CALENDAR_ID);
	e.mTimeZone = c.getString(PROJECTION_TIMEZONE_INDEX);

	
	// The cached calendar color takes priority; the row's own color column is read only when the
	// cache returns 0.
	e.color = CalendarInfoCache.getInstance(ctx, isDemo).getColor(e.mCalendarId);
	if (e.color == 0)
	{

		if (!c.isNull(PROJECTION_COLOR_INDEX)) {
			e.color = 0xff000000 | c.getInt(PROJECTION_COLOR_INDEX);
		}
		else
		{
			e.color = ModelInstance.mNoColorColor;
		}
	}

	e.startMillis = c.getLong(PROJECTION_BEGIN_INDEX);
	e.startTime = c.getInt(PROJECTION_START_MINUTE_INDEX);
	e.startDay = c.getInt(PROJECTION_START_DAY_INDEX);

	e.endMillis = c.getLong(PROJECTION_END_INDEX);
	e.endTime = c.getInt(PROJECTION_END_MINUTE_INDEX);
	e.endDay = c.getInt(PROJECTION_END_DAY_INDEX);

	e.hasAlarm = c.getInt(PROJECTION_HAS_ALARM_INDEX) != 0;
	
	String note = c.getString(PROJECTION_NOTE);
	// The note flag is set only if the description still has text after
	// PICalendarContractUtils.cleanNotes processes it.
	e.hasNote = !TextUtils.isEmpty( PICalendarContractUtils.cleanNotes(note) ) ;
	
	e.mRRule = c.getString(PROJECTION_RRULE_INDEX);
	String rdate = c.getString(PROJECTION_RDATE_INDEX);
	if (TextUtils.isEmpty(e.mRRule) && TextUtils.isEmpty(rdate))
		e.isRepeating = false;
	else
		e.isRepeating = true;
	e.selfAttendeeStatus = c.getInt(PROJECTION_SELF_ATTENDEE_STATUS_INDEX);
	// buildAndroidEventsFromCursor sets this back to true after conversion.
	e.isAndroidEvent = false;
	return e;
}

    /**
     * Every element of events must be a ModelInstance because of the cast. Visible calendars are
     * those returned by CalendarHelper whose hidden-calendar preference is false for widgetId.
     * Events from calendars missing from that list are dropped as well.
     */
    public static ArrayList<BaseModel> filterCalendars(final ArrayList<BaseModel> events, Context ctx, int widgetId)
    {
        ArrayList<BaseModel> filteredEvents = new ArrayList<BaseModel>();
        ArrayList<ParcelableEntity> calendars = CalendarHelper.getCalendars(ctx);
        Set<Long> visibleCalendars = new HashSet<Long>();

        Prefs prefs = Prefs.getInstance(ctx);

        // Collect the calendars not hidden for this widget
        for( ParcelableEntity e : calendars)
        {
            String calId = e.getEntityValues().getAsString("_id");
            String key = CalendarHelper.getHiddenCalendarKey(calId);

            
            if ( !prefs.getBoolean(key, widgetId))
            {
            	// A calendar _id that is not numeric throws here.
            	visibleCalendars.add(Long.parseLong(calId));
            }
        }
        for( BaseModel e : events)
        {
            ModelInstance m = (ModelInstance) e;

            Long calId = m.mCalendarId;

            if ( visibleCalendars.contains(calId))
            {
            	filteredEvents.add(e);
            }
        }

        return filteredEvents;

    }






/**
 * Logs at error level under the tag "Cal".
 */
public final void dump()
{
	Log.e("Cal", "+-----------------------------------------+");
	Log.e("Cal", "+        id = " + mId );
	Log.e("Cal", "+     color = " + color);
	Log.e("Cal", "+     title = " + title);
	Log.e("Cal", "+  location = " + location);
	Log.e("Cal", "+    allDay = " + allDay);
	Log.e("Cal", "+  startDay = " + startDay);
	Log.e("Cal", "+    endDay = " + endDay);
	Log.e("Cal", "+ startTime = " + startTime);
	Log.e("Cal", "+   endTime = " + endTime);
	Log.e("Cal", "+ organizer = " + organizer);
	Log.e("Cal", "+  guestwrt = " + guestsCanModify);
}

/**
 * True when the event covers julianDay and overlaps minutes startMinute..endMinute on it. An event
 * ending exactly at startMinute counts only if it has zero length on a single day. An event
 * starting on julianDay must start no later than endMinute.
 */
public final boolean intersects(int julianDay, int startMinute, int endMinute)
{
	// Does the event overlap the given day between the start and end minute?
	return endDay >= julianDay
		&& startDay <= julianDay
		&& (endDay != julianDay
			|| endTime >= startMinute && (endTime != startMinute || startTime == endTime && startDay == endDay))
		&& (startDay != julianDay || startTime <= endMinute);
}

/**
 * Appends ", location" unless the title already ends with it: "Lunch" with "Cafe" gives "Lunch,
 * Cafe", while "Lunch at Cafe" stays unchanged. An empty location matches endsWith, so nothing is
 * appended.
 */
public String getTitleAndLocation()
{
	String text = title.toString();
	if (location != null)
	{
		String location = this.location.toString();
		if (!text.endsWith(location))
		{
			text += ", " + location;
		}
	}
	return text;
}

public void setStartMillis(long l) {
	startMillis = l;
}

@Override
public long getStartMillis() {
	return startMillis;
}

public void setEndMillis(long l) {
	endMillis = l;
}

@Override
public long getEndMillis() {
	return endMillis;
}

@Override
public boolean drawAsAllDay() {
	// Also true for spans of at least one day, the same rule as projection column 19.
	return allDay || (this.endMillis - this.startMillis >= DateUtils.DAY_IN_MILLIS );
}

}
