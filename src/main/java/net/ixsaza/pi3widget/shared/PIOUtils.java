/*
 * Converts between epoch milliseconds and the server's "yyyy-MM-ddTHH:mm:ssZ" text, GMT by
 * default. It also turns a server icon string into a single-character device icon. All methods are
 * static and keep no state.
 */
package net.ixsaza.pi3widget.shared;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PIOUtils
{
	public static String dateToString(long lTime)
	{
		// A zero time is treated as "no date" and gives null instead of the epoch.
		return ( lTime == 0L ) ? null : dateToString(lTime, true);
	}

    @SuppressLint("SimpleDateFormat")
	public static String dateToString(long lTime, boolean bGMT)
	{
		String strTime = null;
		
		if ( lTime != 0L )
		{
			// A new formatter is built per call, so no formatter instance is shared across calls
			// or threads.
			SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			
			if ( bGMT )
				df.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			strTime = df.format(new Date(lTime));
		}

		return strTime;
	}
	
	public static long stringToDate(String strDate)
	{
		return stringToDate(strDate, true);
	}
	
	public static long stringToDate(String strDate, boolean bGMT)
	{
		// A null strDate throws NullPointerException at the length check below.
		Calendar c;
		
		if ( bGMT )
			c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		else
			c = Calendar.getInstance();
		
		// Fields are read from fixed positions, so "2020-03-07" yields year 2020, month index 2
		// (March, as Calendar months start at 0) and day 7.
		if ( strDate.length() >= "yyyy-MM-dd".length() )
		{
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.YEAR, Integer.parseInt(strDate.substring(0, 4)));
			c.set(Calendar.MONTH, Integer.parseInt(strDate.substring(5, 7)) - 1);
			c.set(Calendar.DATE, Integer.parseInt(strDate.substring(8, 10)));
			
			if ( strDate.length() > 10 )
			{
				// The time part starts with the "T" separator at index 10, which is why hours are
				// read from offsets 1 to 3 of this substring.
				String strTime = strDate.substring(10);
				if ( strTime.length() >= "THH:mm:ss".length() )
				{
					c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strTime.substring(1, 3)));
					c.set(Calendar.MINUTE, Integer.parseInt(strTime.substring(4, 6)));
					c.set(Calendar.SECOND, Integer.parseInt(strTime.substring(7, 9)));
				}
			}
		}
		
		return c.getTimeInMillis();
	}
	
	public static String iconServerToDevice(String str)
	{
		String s = null;
		
		if ( TextUtils.isEmpty(str) )
		{
			// s stays null
		}
		else if ( str.length() == 1 )
		{
			// A single character is taken as an icon already in device form.
			s = str;
		}
		else if ( str.length() == 3 )
		{
			// decode a three-byte UTF-8 sequence stored as chars
			int b1 = str.charAt(0);
			int b2 = str.charAt(1);
			int b3 = str.charAt(2);

			// Requires a lead char with its top three bits set and two continuation chars with the
			// high bit set; anything else gives null.
			if ( (b1 & 0xE0) == 0xE0 && (b2 & 0x80) == 0x80 && (b3 & 0x80) == 0x80 )
			{
				// Keeps the low 4 bits of the lead and the low 6 bits of each continuation; for
				// example 0xE4, 0xB8, 0x80 gives 0x4000 | 0xE00 | 0x00 = 0x4E00.
				char c
				 = (char) ( ((b1 & 0x0F) << 12)
						| ((b2 & 0x3F) << 6)
						| (b3 & 0x3F) );
				
				s = String.valueOf(c);
			}
		}
		
		return s;
	}
}
