/*
 * Small static helpers: an SDK level check, conversions between long collections and
 * comma-separated strings, and turning text into a CharSequence that may be rendered from HTML.
 */
package net.ixsaza.pi3contract.shared;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;

public class Utils 
{
	/**
	 * True when the running SDK level is at least APINumber, e.g. isAPI(11) is true on level 14.
	 */
	public static boolean isAPI(int APINumber)
	{
		return Build.VERSION.SDK_INT >= APINumber;
	}
	
	/**
	 * Returns null rather than an empty string when there are no values; [3,4] gives "3,4".
	 */
	public static String longArrayToString(Iterable<Long> strings)
	{
		StringBuffer str = new StringBuffer();
		
		boolean first = true;
		for(long value: strings)
		{
			if(!first)
				str.append(",");
			
			str.append(value);
			first = false;
		}
		
		return first ? null : str.toString();
		
	}
	
	public static String longArrayToString(long[] strings)
	{
		if((strings == null) || (strings.length == 0))
			return null;
		
		StringBuffer str = new StringBuffer();
		
		boolean first = true;
		for(long value: strings)
		{
			if(!first)
				str.append(",");
			
			str.append(value);
			first = false;
		}
		
		return str.toString();
		
	}
	
	/**
	 * Reverses the joins above: "3,4" gives [3,4], null or empty gives null, and a non-numeric
	 * part throws NumberFormatException.
	 */
	public static long[] stringToArray(String str)
	{
		if(!TextUtils.isEmpty(str))
		{
			String[] array = str.split(",");
			long[] rval = new long[array.length];
			
			for(int i = 0;i < array.length;i++)
				rval[i] = Long.parseLong(array[i]);
			
			return rval;
		}
		
		return null;
	}
	
	public static String listToString(ArrayList<Long> list)
	  {
		if((list == null) || (list.size() == 0))
			return null;
		
	    StringBuilder buf = new StringBuilder();

	    for (Long item : list)
	    {
	      if (buf.length() != 0)
	        buf.append(",");
	      buf.append(item);
	    }
	    return buf.toString();
	  }
	
	public static long[] toArrayLong(ArrayList<Long> list)
	{
	    long[] values = new long[list.size()];
	    for (int i = 0; i < values.length; i++)
	    {
	      values[i] = (Long) list.get(i);
	    }
	    return values;
	}
	
	/**
	 * null becomes an empty string; text is parsed as HTML only when it has <br> or <p>, or has a
	 * tag starting with a lowercase letter and no "<http". Any other text is returned unchanged.
	 */
	public static CharSequence formatCS(String text)
	{
		CharSequence cs = text;
		
		if(text == null)
		{
			text = "";
			cs = text;
		}
		else if((text.contains("<br>") || text.contains("<p>")) || (text.matches("[\\s\\S]*<[a-z][\\s\\S]*>[\\s\\S]*") && !text.contains("<http")))
		{
			// Without <br> or <p> the new lines are plain text, so they are kept by turning them into <br> before parsing
	    	cs = !text.contains("<p>") && !text.contains("<br>") ? Html.fromHtml(text.replace("\n", "<br>")) : Html.fromHtml(text);
		}
		
		return cs;				
	}
}
