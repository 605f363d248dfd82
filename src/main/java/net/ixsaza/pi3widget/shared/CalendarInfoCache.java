/*
 * Caches each calendar's colour and icon, read once from the calendar-info content provider, so
 * widget drawing can look them up by calendar id without a query per event. getInstance hands out
 * a normal or a demo instance and builds a fresh one when it is missing or older than a minute.
 * The private constructor runs the single query and fills two maps, which getColor and getIcon
 * then read.
 */
package net.ixsaza.pi3widget.shared;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.HashMap;

import net.ixsaza.pi3contract.provider.PIContract;

public class CalendarInfoCache
{	
	/**
	 * Held for the content resolver during construction only.
	 */
	Context mCtx;

	private static CalendarInfoCache msSingleton = null;
	private static CalendarInfoCache msDemoSingleton = null;
	private final static long REFRESH_EVERY = DateUtils.MINUTE_IN_MILLIS;
	private static long msLastRefresh = 0L;

    /**
     * Both maps are keyed by calendar id; if the cursor yields the same id twice, the later row
     * wins.
     */
    HashMap<Long, Integer> mColors;
    HashMap<Long, String> mIcons;
	
	/**
	 * Keeps one cached instance per data source, the demo one when demo is true. Either one is
	 * rebuilt when missing, or when more than REFRESH_EVERY (60 s) has passed since the last
	 * rebuild. That rebuild time is shared by both instances.
	 */
	public static CalendarInfoCache getInstance(Context ctx, boolean demo)
	{
		CalendarInfoCache singleton = demo ? msDemoSingleton : msSingleton;
		
		if ( singleton == null || System.currentTimeMillis() - msLastRefresh > REFRESH_EVERY )
		{
		    if ( demo )
		        msDemoSingleton = new CalendarInfoCache(ctx, true);
		    else
		        msSingleton = new CalendarInfoCache(ctx, false);
		    
		    msLastRefresh = System.currentTimeMillis();
		}
		
		return demo ? msDemoSingleton : msSingleton;
	}
	
    private CalendarInfoCache(Context ctx, boolean demo)
    {
    	mCtx = ctx;
    	
    	mColors = new HashMap<Long, Integer>();
    	mIcons = new HashMap<Long, String>();
    	
    	ContentResolver cr = mCtx.getContentResolver();

    	// The projection order fixes the column indices read below: 0 is the id, 1 the icon and 2
    	// the colour.
    	Cursor c = cr.query(demo ? PIContract.PICalendarInfo.CONTENT_URI_DEMO : PIContract.PICalendarInfo.CONTENT_URI,
    			new String[] { 
    				"calendar_id",
    				"calendar_icon",
    				"calendar_color" },
    				null, null, null);

    	if ( c != null )
    	{
    		if ( c.moveToFirst() )
    		{
    			do {
    				long calendarId = c.getLong( 0 );
    				String calendarIcon = c.getString( 1 );
    				int calendarColor = c.getInt( 2 );
    				
    				mColors.put(calendarId, calendarColor);
    				mIcons.put(calendarId, calendarIcon);
    			} while ( c.moveToNext() );
    		}
    		c.close();
    	}
    	
    }
    
    public int getColor(long calendarId)
    {
    	// An id the provider did not return gives 0, which is a fully transparent colour.
    	return mColors.containsKey(calendarId) ? mColors.get(calendarId) : 0;
    }

    public String getIcon(long calendarId)
    {
        // Unknown ids give null, so callers must handle a missing icon.
        return mIcons.containsKey(calendarId) ? mIcons.get(calendarId) : null;
    }
}
