/*
 * Converts between RRule objects and bare recurrence-rule strings that lack the "RRULE:" prefix,
 * adding the prefix when parsing and stripping it when serializing; a null rule, an empty string
 * or an unparsable string all give null.
 */
package net.ixsaza.pi3widget.shared;

import android.text.TextUtils;
import android.util.Log;

import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.DateValue;
import com.google.ical.values.RRule;
import com.google.ical.values.TimeValue;

public class UtilsRRule {
	public static String rruleToString(RRule rrule){
		if(rrule==null)
			return null;
		// A date-only UNTIL is widened to 23:59:59 of that day, changing the caller's rule before
		// it is serialized.
		if(rrule.getUntil()!=null && !(rrule.getUntil() instanceof TimeValue)){
			DateValue dezDate = rrule.getUntil();
			DateTimeValueImpl date = new DateTimeValueImpl(dezDate.year(), dezDate.month(), dezDate.day(), 23, 59, 59);
			rrule.setUntil(date);
		}
		return rrule.toIcal().substring("RRULE:".length());
	}
	
	public static RRule stringToRRule(String rrStr) {
	    if (!TextUtils.isEmpty(rrStr)) {
	        try {
	            return new RRule("RRULE:" + rrStr);
	        } catch (Exception e) {
	            // An invalid rule is logged and ignored.
	            Log.w("InformantWidget", "Exception when parsing rule: " + rrStr, e);
	        }
	    }
	    return null;
	}
}
