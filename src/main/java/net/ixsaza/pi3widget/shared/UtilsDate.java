/*
 * Static date and time helpers built on android.text.format.Time and java.text formatters. They
 * convert between millisecond timestamps, Julian day numbers, weekdays and minutes of the day, and
 * build labels such as today/yesterday/tomorrow, localized weekday and month names, date ranges
 * and hour strings. Shared state is lazily filled: the three relative-day labels come from
 * resources on the first call that needs them, each formatter is built once from the first Context
 * passed, and the weekday and month name arrays are filled once at class load in the default
 * locale. Week-start and working-day helpers read per-source preferences through the widget
 * provider.
 */
package net.ixsaza.pi3widget.shared;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.ixsaza.pi3widget.InformantWidget;
import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.R;

public class UtilsDate {

	/**
	 * Result is 0 for Sunday through 6 for Saturday, the same order as Time.weekDay and the
	 * WEEKDAY arrays; e.g. 2440588 gives 2440589 % 7 = 4, Thursday.
	 */
	public static int julianDayToWeekday(int julianDay){
		return (julianDay + 1) % 7;
	}
	
	/**
	 * Takes a 0-based month. January and February count as months 13 and 14 of the previous year,
	 * and a Gregorian correction is applied from the switch date on. Trace for year 2000, month 0,
	 * day 1: jy=1999, jm=14, 730134 + 428 + 1 + 1720995 = 2451558; ja=19, so 2451558 + 2 - 19 + 4
	 * = 2451545.
	 */
	public static int getJDFromYearMonthDay(int year, int month, int day)
    {
        int jy = year, jm = month + 1, jd = day;

        // There is no year zero, so negative years are moved up by one.
        if (jy < 0)
            jy++;

        // Adding one to later months is needed for the 30.6001 month-length term to give the right
        // day count.
        if (jm > 2)
            jm = jm + 1;
        else
        {
            jy--;
            jm = jm + 13;
        }

        int jul = (int)(Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + jd + 1720995.0);
        // Switch to the Gregorian calendar on 15 October 1582
        int IGREG = 15 + 31 * (10 + 12 * 1582);

        // Encodes the input date the same way as IGREG, with a 1-based month, so one integer
        // comparison finds dates on or after the switch.
        if ((year * 12 + month + 1) * 31 + jd >= IGREG)
        {
            int ja = (int)(0.01 * jy);
            jul = jul + 2 - ja + (int)(0.25 * ja);
        }

        return jul;
    }
	
	/**
	 * Midnight of the current local day, in milliseconds.
	 */
	public static long getToday(){
    	Time date = new Time();
        date.setToNow();
        date.hour=0;
        date.minute=0;
        date.second=0;
        return date.toMillis(true); 
    }
	
	public static int getTodayJulianDay(){
		return (getJulianDay(System.currentTimeMillis()));
	}
	
	/**
	 * Uses the default zone's offset at that instant, including DST, so the day number follows the
	 * local calendar day and not the UTC one.
	 */
	public static int getJulianDay(long time){
		long offsetMillis = TimeZone.getDefault().getOffset(time);
        int offsetSeconds = (int) (offsetMillis / 1000);
        return Time.getJulianDay(time, offsetSeconds);
	}
	
	/**
	 * Returns the start of that day in the default time zone.
	 */
	public static long julianDayToDate(int julianDay){
		Time date = new Time();
		date.setJulianDay(julianDay);
		return date.toMillis(true);
	}
	
	public static int dateToWeekday(long time){
		Time date = new Time();
		date.set(time);
		return date.weekDay;
	}	
	
	/**
	 * Minutes since local midnight, e.g. 14:35 gives 14*60 + 35 = 875; a time of 0 is treated as
	 * unset and also gives 0.
	 */
	public static int computeMinutes(long time) {
        if (time == 0)
            return 0;
        Time date = new Time();
        date.set(time);
        return date.hour * 60 + date.minute;
    }
	
	/**
	 * These keep the first strings read from resources; initDayNames only fills the ones still
	 * null.
	 */
	public static String sToday = null;
    public static String sYesterday= null;
    public static String sTomorrow= null;
    
	public static void initDayNames(Context context){
		if(sToday == null)
    		sToday = context.getString(R.string.label_today);
    	if(sYesterday==null)
    		sYesterday = context.getString(R.string.label_yesterday);
    	if(sTomorrow == null)
    		sTomorrow = context.getString(R.string.label_tomorrow);
	}

	/**
	 * Returns null for any day beyond one day from today, leaving the caller to choose its own
	 * label.
	 */
	public static String getDayName(Context context, int julianDay, int todayJulianDay){
    	initDayNames(context); 
    	if(julianDay==todayJulianDay)
    		return UtilsDate.sToday;
		if(julianDay==todayJulianDay-1)
			return UtilsDate.sYesterday;
		if(julianDay==todayJulianDay+1)
			return UtilsDate.sTomorrow;
		return null;
	}
	
	public static String formatDayName(Context context, long date){
		return formatDayName(context, date, true);
	}
	
	 /**
	  * WEEKDAY_3 is indexed Sunday-first, matching Time.weekDay. Today is checked first, then
	  * yesterday and tomorrow through addDays.
	  */
	 public static String formatDayName(Context context, long date, boolean showWeekDay){
	    	initDayNames(context);
			String weekDayName = UtilsDate.WEEKDAY_3[dateToWeekday(date)];
			if(android.text.format.DateUtils.isToday(date))
	    		return UtilsDate.sToday + (showWeekDay ? ", " + weekDayName : "");
			if(UtilsDate.isYesterday(date))
				return UtilsDate.sYesterday + (showWeekDay ? ", " + weekDayName : "");
			if(UtilsDate.isTomorrow(date))
				return UtilsDate.sTomorrow + (showWeekDay ? ", " + weekDayName : "");			
			else 
				return weekDayName;
		}
	 
	 /**
	  * Days other than today, yesterday or tomorrow fall back to a month and day string without
	  * the year.
	  */
	 public static String formatDayName(Context context, long date, int julianDay, int todayJulianDay){
		initDayNames(context);
		if(julianDay==todayJulianDay)
    		return UtilsDate.sToday;
		if(julianDay==todayJulianDay-1)
			return UtilsDate.sYesterday;
		if(julianDay==todayJulianDay+1)
			return UtilsDate.sTomorrow;
		
		return dateToMonthDay(context, date);
	 }
	 
	 public static String formatLongDayName(Context context, long date, int julianDay, int todayJulianDay){
		initDayNames(context);
		if(julianDay==todayJulianDay)
			return UtilsDate.sToday;
		if(julianDay==todayJulianDay-1)
			return UtilsDate.sYesterday;
		if(julianDay==todayJulianDay+1)
			return UtilsDate.sTomorrow;
		return dateToLongMonthDay(context, date);
	 }

	 /**
	  * dayNames must hold seven entries starting with Sunday, since julianDayToWeekday returns 0
	  * for Sunday.
	  */
	 public static String formatDayName(Context context, int julianDay, int todayJulianDay, String[] dayNames){
    	initDayNames(context);
		String dayName = dayNames[julianDayToWeekday(julianDay)];
    	if(julianDay==todayJulianDay)
    		return UtilsDate.sToday + ", " + dayName;
		if(julianDay==todayJulianDay-1)
			return UtilsDate.sYesterday+ ", " + dayName;
		if(julianDay==todayJulianDay+1)
			return UtilsDate.sTomorrow+ ", " + dayName;
		else 
			return dayName;
	 }
	
	 /**
	  * Built once from the first Context; later calls reuse it whatever Context they pass.
	  */
	 static SimpleDateFormat m_hoursMinutesFormat = null;
	 public static String dateToHoursMinutesStr(Context context, long date){
		if(m_hoursMinutesFormat == null)
    		m_hoursMinutesFormat = (SimpleDateFormat)  	android.text.format.DateFormat.getTimeFormat(context);
    	return m_hoursMinutesFormat.format(date);
	 }
	 
     public static long truncateDate(long date){
        Time time = new Time();
        time.set(date);
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        // normalize(true) recomputes the fields and returns the resulting milliseconds.
        return time.normalize(true);
     }
	
	public static long addDays(long date, int count){
		Time time = new Time();
		time.set(date);
		// Adding to monthDay and normalizing lets Time roll over month and year ends, e.g. the
		// last day of a month plus one becomes the 1st of the next.
		time.monthDay+=count;
		return time.normalize(true);
	}
	
	 public static boolean isTomorrow(long date){
	     // A date is tomorrow when the date one day earlier is today.
	     return android.text.format.DateUtils.isToday(addDays(date, -1));
	}
	 
	public static boolean isYesterday(long date){
	     return android.text.format.DateUtils.isToday(addDays(date, 1));
	}
	
	public static String dateToMonthYear(long date){
		// Fixed pattern in the default locale, e.g. "Mar, 2024" style output.
		return new SimpleDateFormat("MMM, yyyy").format(date);
	}
	
	static DateFormat msMediumDateFormat = null;
	public static String dateToMediumString(Context context, long date){
		if(msMediumDateFormat == null)
			msMediumDateFormat = java.text.DateFormat.
					getDateInstance(java.text.DateFormat.MEDIUM);
		return msMediumDateFormat.format(new Date(date));
	}
	
	static DateFormat msMediumDateNoYearFormat = null;
	public static String dateToMediumNoYearString(Context context, long date){

		if(msMediumDateNoYearFormat == null) {
			SimpleDateFormat sdf = (SimpleDateFormat)java.text.DateFormat.
					getDateInstance(java.text.DateFormat.MEDIUM);
			// Reuses the locale's medium pattern with the year field removed, so day and month
			// order follow the locale.
			String formatWithoutYear = cutYear(sdf.toPattern());
			msMediumDateNoYearFormat = new SimpleDateFormat(formatWithoutYear);
		}
		return msMediumDateNoYearFormat.format(new Date(date));
	}
	
	static DateFormat msMonthDayDateFormat = null;
	public static String dateToMonthDay(Context context, long date){
		if(msMonthDayDateFormat == null) {
			SimpleDateFormat sdf = (SimpleDateFormat)  	android.text.format.DateFormat.
						getDateFormat(context);
			String formatWithoutYear = cutYear(sdf.toPattern());
			msMonthDayDateFormat = new SimpleDateFormat(formatWithoutYear);
		}
		return msMonthDayDateFormat.format(new Date(date));
	}
	
	/**
	 * Strips a year field at the end or the start of a pattern together with one adjacent
	 * separator character. The longer forms are tested first because endsWith("y") also matches
	 * "yyyy". Example: "MMM d, yyyy" loses " yyyy" to give "MMM d,", then the trailing comma is
	 * dropped to give "MMM d"; "yyyy-MM-dd" gives "MM-dd".
	 */
	private static String cutYear(String patternStr){
		if(patternStr.endsWith("yyyy"))
			patternStr = patternStr.substring(0, patternStr.length() - 5);
		else if(patternStr.endsWith("yy"))
			patternStr = patternStr.substring(0, patternStr.length() - 3);
		else if(patternStr.endsWith("y"))
			patternStr = patternStr.substring(0, patternStr.length() - 2);
		else if(patternStr.startsWith("yyyy"))
			patternStr = patternStr.substring(5);
		else if(patternStr.startsWith("yy"))
			patternStr = patternStr.substring(3);
		else if(patternStr.startsWith("y"))
			patternStr = patternStr.substring(2);
		
		patternStr = patternStr.trim();
		
		// Repeats so that several trailing dots or commas left after the cut are all removed.
		while(patternStr.endsWith(".") || patternStr.endsWith(",")){
			patternStr = patternStr.substring(0, patternStr.length() - 1);
		}
		
		return patternStr.trim();
	}
	
	static DateFormat msLongMonthDayDateFormat = null;
	public static String dateToLongMonthDay(Context context, long date){
		if(msLongMonthDayDateFormat == null) {
			SimpleDateFormat sdf = (SimpleDateFormat)android.text.format.DateFormat.
					getLongDateFormat(context);
			String formatWithoutYear = cutYear(sdf.toPattern());
			msLongMonthDayDateFormat = new SimpleDateFormat(formatWithoutYear);
		}
		return msLongMonthDayDateFormat.format(new Date(date));		
	}

	static DateFormat msShortDateFormat = null;
	public static String dateToShortString(Context context, long date){
		if(msShortDateFormat == null)
			msShortDateFormat = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context);
		return msShortDateFormat.format(new Date(date));
	}
	
	public static String formatDateRange(Context context, long startMillis,
            long endMillis) {
    	StringBuilder builder = new StringBuilder();
    	formatDateRange(builder, context, startMillis, endMillis);
    	return builder.toString();
    }
	
	/**
	 * Month names here are fixed English text, unlike the locale-based MONTH_FULL.
	 */
	public static String jDayToMonthName(int jDay){
		String monthName = "";
		Time timeDate = new Time();
		timeDate.set(julianDayToDate(jDay));
		int month = timeDate.month;
		switch(month){
		case 0: monthName="January"; break;
		case 1: monthName="February"; break;
		case 2: monthName="March"; break;
		case 3: monthName="April"; break;
		case 4: monthName="May"; break;
		case 5: monthName="June"; break;
		case 6: monthName="July"; break;
		case 7: monthName="August"; break;
		case 8: monthName="September"; break;
		case 9: monthName="October"; break;
		case 10: monthName="November"; break;
		case 11: monthName="December"; break;
		}
		return monthName;
	}
	/**
	 * Any month outside 0..11 gives an empty string.
	 */
	public static String getMonthName(int month){
		String monthName = "";
		switch(month){
		case 0: monthName="January"; break;
		case 1: monthName="February"; break;
		case 2: monthName="March"; break;
		case 3: monthName="April"; break;
		case 4: monthName="May"; break;
		case 5: monthName="June"; break;
		case 6: monthName="July"; break;
		case 7: monthName="August"; break;
		case 8: monthName="September"; break;
		case 9: monthName="October"; break;
		case 10: monthName="November"; break;
		case 11: monthName="December"; break;
		}
		return monthName;
	}
	/**
	 * Within one year the year is written once. The no-year start string is located inside the
	 * full start string, and the end date is inserted right after it. Example: "Mar 5, 2024" and
	 * "Mar 5" give yearIndex 5, so the output is "Mar 5" + "-" + "Mar 9" + ", 2024". Across years
	 * both full medium strings are joined with "-".
	 */
	public static void formatDateRange(StringBuilder builder, Context context, long startMillis,
            long endMillis) {
		Time startTime = new Time();
		startTime.set(startMillis);
		Time endTime = new Time();
		endTime.set(endMillis);

		if (startTime.year == endTime.year) {
			String startDate = dateToMediumNoYearString(context, startMillis);
			String endDate = dateToMediumNoYearString(context, endMillis);
			String startDateYear = dateToMediumString(context, startMillis);
			int yearIndex = startDateYear.indexOf(startDate) + startDate.length();
			builder.append(startDateYear.substring(0, yearIndex));
			builder.append("-");
			builder.append(endDate);
			builder.append(startDateYear.substring(yearIndex));
		} else {
			builder.append(dateToMediumString( context, startMillis));
			builder.append("-");
			builder.append(dateToMediumString( context, endMillis));
		}
	}

	/**
	 * Short weekday resource ids in Sunday-first order, the same indexing as Time.weekDay.
	 */
	public static final int[] mWeekDayName = new int[] {
		R.string.label_sunday_short,
		R.string.label_monday_short,
		R.string.label_tuesday_short,
		R.string.label_wednesday_short,
		R.string.label_thursday_short,
		R.string.label_friday_short,
		R.string.label_saturday_short
	};
	
	
	/**
	 * All these arrays are indexed Sunday-first and filled by the static block below.
	 */
	public static String[] WEEKDAY_1 = new String[7];
	public static String[] WEEKDAY_2 = new String[7];
	public static String[] WEEKDAY_3 = new String[7];
	public static String[] WEEKDAY_FULL = new String[7];
	public static String[] MONTH_3;
	public static String[] MONTH_FULL;
	static{
    	Time instance = new Time();
    	instance.setToNow();
    	// weekDay 0 is Sunday; any other day is moved back to the Sunday of the same week so that
    	// position 0 of each array is Sunday.
    	if(instance.weekDay!=0){
    		int weekdayDiff = 0 - instance.weekDay;
    		instance.monthDay+=weekdayDiff;
    		instance.normalize(true);
    	}
    	
    	SimpleDateFormat weekdayFullFormat = new SimpleDateFormat("EEEE");
    	SimpleDateFormat simpleWeekdayFormat3 = new SimpleDateFormat("EEE");
    	SimpleDateFormat simpleWeekdayFormat2 = new SimpleDateFormat("EE");
    	int pos = 0;
    	while(pos<7){
    		Date date = new Date(instance.toMillis(true));
    		WEEKDAY_FULL[pos] = weekdayFullFormat.format(date);
    		WEEKDAY_3[pos] = simpleWeekdayFormat3.format(date);
    		WEEKDAY_2[pos] = simpleWeekdayFormat2.format(date);
    		// The one-letter name is the first character of the "EE" form.
    		WEEKDAY_1[pos] = WEEKDAY_2[pos].substring(0, 1);
    		instance.monthDay++;
    		pos++;
    	} 
    	
    	SimpleDateFormat monthFormatFull = new SimpleDateFormat("MMMM");
    	SimpleDateFormat monthFormat3 = new SimpleDateFormat("MMM");
    	MONTH_3 = new String[12];
    	MONTH_FULL = new String[12];
    	// Day 1 exists in every month, so setting month alone cannot overflow into the next month,
    	// as a day 31 could.
    	instance.monthDay = 1;
    	pos = 0;
    	while(pos<12){
    		instance.month = pos;
    		Date date = new Date(instance.toMillis(true));
    		MONTH_FULL[pos] = monthFormatFull.format(date);
    		MONTH_3[pos] = monthFormat3.format(date);
    		pos++;
    	}
   	
    }
    
    /**
     * Any stored value other than the Sunday or Saturday constants gives Monday.
     */
    static public int getFirstDayOfWeek(Context context, int source){
    	int firstDay = InformantWidgetProvider.getIntPref(context, source, "calendarWeekStart");
    	if(firstDay==InformantWidget.CALENDAR_WEEK_START_SUNDAY)
    		return Time.SUNDAY;
    	if(firstDay==InformantWidget.CALENDAR_WEEK_START_SATURDAY)
    		return Time.SATURDAY;
    	return Time.MONDAY;
    }
    
    /**
     * Steps back one day at a time until the weekday matches the configured week start. This ends
     * within six steps because getFirstDayOfWeek returns a real weekday, but each step reads the
     * preference again.
     */
    public static int getJulianFirstDayOfWeek(int julianDay, Context context, int source){
    	boolean isFirstDay = false;
    	while(!isFirstDay){
    		long date = julianDayToDate(julianDay);
    		isFirstDay = isFirstWeekDay(date, context, source);
    		if(!isFirstDay)
    			julianDay--;
    	}
    	return julianDay;
    }
    
    public static int getWeekday(long date){
    	Time time = new Time();
    	time.set(date);
    	return time.weekDay;
    }
    
    public static int getMonthDay(long date){
    	Time time = new Time();
    	time.set(date);
    	return time.monthDay;
    }
    
	/**
	 * Returns the device's default zone ID.
	 */
	public static String getTimeZone(Context context, Runnable callback) {
		return TimeZone.getDefault().getID();
	}
	
	/**
	 * Reads the instant as UTC wall-clock fields, then relabels those same fields with tz. An
	 * all-day event at midnight UTC therefore becomes midnight of the same day in tz. When recycle
	 * is passed, the caller's Time is changed.
	 */
	public static long convertAlldayUtcToLocal(Time recycle, long utcTime, String tz) {
		if (recycle == null) {
			recycle = new Time();
		}
		recycle.timezone = Time.TIMEZONE_UTC;
		recycle.set(utcTime);
		recycle.timezone = tz;
		return recycle.normalize(true);
	}
	
	   /**
	    * The reverse of convertAlldayUtcToLocal: local wall-clock fields in tz are kept and
	    * relabeled as UTC.
	    */
	   public static long convertAlldayLocalToUTC(Time recycle, long localTime, String tz) {
           if (recycle == null) {
               recycle = new Time();
           } 
           recycle.timezone = tz;
           recycle.set(localTime);
           recycle.timezone = Time.TIMEZONE_UTC;
           return recycle.normalize(true);
       }
	   
	   /**
	    * The fields are moved to GMT wall time and then relabeled with the original zone. In a
	    * zone at UTC+2, 10:00 local becomes 08:00 read as local, which is two hours earlier in
	    * milliseconds.
	    */
	   public static long toGMT(long utcTime){
		   Time time = new Time();
		   time.set(utcTime);
       	   String tz = time.timezone;
       	   time.switchTimezone("GMT");
       	   time.timezone = tz;
       	   return time.toMillis(true);
	   }
	   
		/**
		 * With showAmPmLong the short "a"/"p" variant is used. Otherwise minutes are always shown
		 * with an uppercase suffix, e.g. 870 minutes in 12-hour form gives hour 14, 14 % 12 = 2,
		 * "2:30PM", and 0 gives "12:00AM".
		 */
		public static void minutesToTimeString(
				boolean is24HourFormat,	SpannableStringBuilder ssb, int time, boolean showAmPmLong) {
			if(showAmPmLong){
				minutesToTimeString(is24HourFormat, ssb, time);
				return;
			}
			int hour = time/60;
			if (is24HourFormat) {
				ssb.append(String.format("%02d", hour));
				
			} else {
				int hourDisp = hour % 12;
				if(hourDisp==0)
					ssb.append("12");
				else ssb.append(Integer.toString(hourDisp));
			}
			ssb.append(String.format(":%02d", time % 60));
			if (!is24HourFormat) {
				ssb.append(hour<12 ? "AM" :"PM");
			}
		}
		
	   /**
	    * Minutes are omitted on the hour, and 12-hour form ends in "a" or "p". For example 540
	    * gives "9a" in 12-hour form and "09" in 24-hour form, and 570 gives "9:30a".
	    */
	   public static void minutesToTimeString(
				boolean is24HourFormat,	SpannableStringBuilder ssb, int time){
			int hour = time/60;
			if (is24HourFormat) {
				ssb.append(String.format("%02d", hour));
				
			} else {
				int hourDisp = hour % 12;
				if(hourDisp==0)
					ssb.append("12");
				else ssb.append(Integer.toString(hourDisp));
			}
			if(time%60!=0)
				ssb.append(String.format(":%02d", time % 60));
			if (!is24HourFormat) {
				ssb.append(hour<12 ? "a" : "p");
			}
		}
	   
	   /**
	    * Same rules as the SpannableStringBuilder variant above, returned as a String.
	    */
	   public static String minutesToTimeString(
				boolean is24HourFormat, int time){
		    StringBuilder result = new StringBuilder(); 
			int hour = time/60;
			if (is24HourFormat) {
				result.append(String.format("%02d", hour));
			} else {
				int hourDisp = hour % 12;
				if(hourDisp==0)
					result.append("12");
				else result.append(Integer.toString(hourDisp));
			}
			if(time%60!=0)
				result.append(String.format(":%02d", time % 60));
			if (!is24HourFormat) {
				result.append(hour<12 ? "a" : "p");
			}
			return result.toString();
		}
	   
	   /**
	    * Always shows minutes, and 12-hour form adds " AM" or " PM" with a space, e.g. 0 gives
	    * "12:00 AM".
	    */
	   public static void minutesToLongTimeString(
				boolean is24HourFormat,	SpannableStringBuilder ssb, int time){
			int hour = time/60;
			if (is24HourFormat) {
				ssb.append(String.format("%02d", hour));
				
			} else {
				int hourDisp = hour % 12;
				if(hourDisp==0)
					ssb.append("12");
				else ssb.append(Integer.toString(hourDisp));
			}
			ssb.append(String.format(":%02d", time % 60));
			if (!is24HourFormat) {
				ssb.append(hour<12 ? " AM" : " PM");
			}
		}
	   public static boolean isFirstWeekDay(long lDate, Context context, int source) {
			int iDay = dateToWeekday(lDate);
			return (iDay==getFirstDayOfWeek(context, source));		
	   }
	
		public static boolean isLastWeekDay(long lDate, Context context, int source){
			int iDay = dateToWeekday(lDate);
			// An identity table, so the index equals the weekday number; the last day is the one
			// six places after the first, wrapping: Monday (1) gives 0, Sunday, and Sunday gives
			// 6, Saturday.
			int[] iDefault = new int[]{0,1,2,3,4,5,6};
			int iFirstDay = getFirstDayOfWeek(context, source);
			int iFirstDayIndex = 0;
			for(int i=0; i<iDefault.length;i++){
				if(iDefault[i]==iFirstDay){
					iFirstDayIndex=i;
					break;
				}
				
			}
			return iDay == iDefault[(iFirstDayIndex+6)%7];
		}
		
		public static long addMonthToDate(long date){
			return addMonthsToDate(date, 1);
		}
		
		public static long addMonthsToDate(long date, int month){
			Time time = new Time();
			time.set(date);
			// normalize rolls over a day past the new month's end, so day 31 plus one month into a
			// 30-day month lands in the month after.
			time.month+=month;
			return time.normalize(true);
		}
		
		public static int dateToDayOfTheMonth(long lDate) {
			Time timeDate = new Time();
			timeDate.set(lDate);
			return timeDate.monthDay;
		}

		public static String getLongestTime(boolean is24HourFormat, boolean showAmPmLong) {
			if(is24HourFormat){
				// Each branch returns one fixed sample string for its format; the 12-hour long
				// flag selects the lowercase "a" suffix.
				return "23:99";
			}else
				return showAmPmLong ? "12:99a" : "12:99AM";
		}

		public static boolean isWorking(Context context, int source, int weekDay) {
			// weekDay uses 0 for Sunday through 6 for Saturday; any other value returns false.
			switch(weekDay){
			case 0: return InformantWidgetProvider.getBooleanPref(context, source, "workSunday");
			case 1: return InformantWidgetProvider.getBooleanPref(context, source, "workMonday");
			case 2: return InformantWidgetProvider.getBooleanPref(context, source, "workTuesday");
			case 3: return InformantWidgetProvider.getBooleanPref(context, source, "workWednesday");
			case 4: return InformantWidgetProvider.getBooleanPref(context, source, "workThursday");
			case 5: return InformantWidgetProvider.getBooleanPref(context, source, "workFriday");
			case 6: return InformantWidgetProvider.getBooleanPref(context, source, "workSaturday");
			}
			return false;
		}

		public static long getMillisFromDayStart() {
			Time time = new Time();
			time.setToNow();
			// Milliseconds since local midnight, built from the current wall-clock fields.
			return (time.hour*3600L + time.minute*60L + time.second)*1000L;
		}
 }
