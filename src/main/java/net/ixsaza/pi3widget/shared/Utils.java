/*
 * Static helpers shared by the widget code: update-action names, API and screen checks, density
 * scaling, colour contrast and shading, simple views and dialogs, cursor copying, date truncation
 * and string parsing. Several helpers keep static caches: the display density, per-colour
 * lightness and lighter or darker variants, and a small table of truncated dates. These caches
 * live for the whole process and are unsynchronized. getDayColor ties the date utilities to the
 * theme colours.
 */
package net.ixsaza.pi3widget.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.prefs.ThemePrefs;

public class Utils {
	public static String getWidgetUpdateAction(Context context)
	{
		// The package name prefix keeps the action string unique to this app's widget broadcasts.
		return context.getPackageName() + ".APPWIDGET_UPDATE";
	}
	public static String getWidgetScheduledUpdateAction(Context context)
	{
		return context.getPackageName() + ".APPWIDGET_SCHEDULED_UPDATE";
	}
	
	public static boolean isAPI( int api_level )
	{
		return Build.VERSION.SDK_INT >= api_level;
	}
    
    public static boolean isTablet(Context c) {
        // Large and extra-large screen layouts count as tablets.
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
    static final int MAX_CACHE_ITEMS = 10;
    public static float mScale = 0.0f;
	/**
	 * Maps a raw time to its truncated day start; see truncateDate.
	 */
	static Hashtable<Long, Long> m_tblTruncateDateCache = null;

	public static int scale(Context ctx, float val)
	{
		// Density is read once from the default display and then reused, so a later density change
		// is not seen. The result is truncated: density 1.5 and val 5 give 7.
		if ( mScale == 0.0f )
		{
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager)ctx.getSystemService( Context.WINDOW_SERVICE );
			wm.getDefaultDisplay().getMetrics(metrics);
			mScale = metrics.density;
		}
		
		return (int)( mScale * val );
	}
    
    public static boolean equals( Object o1, Object o2 )
    {
    	return (o1 == null) ? (o2 == null) : o1.equals(o2);
    }
    
    /**
     * Finds a complimentary good contrasting colour with the given colour
     * @param color Colour to find a contrast for
     * @return Contrasting colour to use for e.g. text
     */
    public static int getContrastColor(int color) {
    	// Alpha is ignored below. Example: grey 200,200,200 weighs 0.3*200 + 0.59*200 + 0.11*200 =
    	// 200, which is above 128, so black text is chosen.
    	if ( color == Color.TRANSPARENT )
    		return Color.TRANSPARENT;
    	
    	int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        float brightness = 0.3f * r + 0.59f * g + 0.11f * b;
        return brightness > 128 ? Color.BLACK : Color.WHITE;
    }
    
    public static MatrixCursor matrixCursorFromCursor(Cursor cursor) {
        MatrixCursor newCursor = new MatrixCursor(cursor.getColumnNames());
        int numColumns = cursor.getColumnCount();
        String data[] = new String[numColumns];
        // Rewinds first so every row is copied whatever the cursor's current position. All values
        // are read as strings, and the source is left past its last row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            for (int i = 0; i < numColumns; i++) {
                data[i] = cursor.getString(i);
            }
            newCursor.addRow(data);
        }
        return newCursor;
    }
    public static String longArrayToString(long[] cats)
    {
		// Returns null for a null or empty array; {3, 7} gives "3,7".
		if ( cats == null || cats.length == 0 )
			return null;
		
		StringBuffer str = new StringBuffer();
		
		boolean bFirst = true;
		for ( long cat : cats )
		{
			if ( !bFirst )
				str.append(",");
			str.append(Long.toString(cat));
			bFirst = false;
		}
		
		return str.toString();
    }
    
    // find a color which has contrast against a given background
    public static int makeColorContrast(int colorBackground, int colorMaybeFront)
    {
		Boolean b1 = sIsLightColorCache.get(colorBackground);
		if (b1 == null) {
			b1 = isLight(colorBackground);
			sIsLightColorCache.put(colorBackground, b1);
		}
		
		Boolean b2 = sIsLightColorCache.get(colorMaybeFront);
		if (b2 == null) {
			b2 = isLight(colorMaybeFront);
			sIsLightColorCache.put(colorMaybeFront, b2);
		}
		
		// When both colours are light the foreground is darkened, and when both are dark it is
		// lightened. If they already differ it is returned unchanged.
		if ( b1 == b2 )
		{
			// oops, contrast fail
			// try adjusting the other color
			if ( b1 )
				return getDarkColorFromColor(colorMaybeFront);
			else
				return getLightColorFromColor(colorMaybeFront);
		}

		return colorMaybeFront;
    }
    
    private static final float VALUE_ADJUST = 0.25f;
    private static final float SATURATION_ADJUST = 0.3f;
	
	private static final SparseIntArray sLightColorCache = new SparseIntArray();
	
	public static int getLightColorFromColor(int color) {
		// SparseIntArray returns 0 for a missing key, so 0 doubles as "not cached yet".
		int retVal = sLightColorCache.get(color);
		if (retVal == 0) {
			// Black gets a fixed grey because raising the value of pure black alone would stay too
			// dark.
			if (color == Color.BLACK) {
				sLightColorCache.put(color, 0xff666666);
			} else {
				float[] hsv = new float[3];
				Color.colorToHSV(color, hsv);
				
				// Saturation drops by 0.15 and value rises by 0.25, both clamped to the 0 to 1
				// range.
				hsv[1] = Math.max(hsv[1] - SATURATION_ADJUST / 2f, 0f);
				
				hsv[2] = Math.min(hsv[2] + VALUE_ADJUST, 1f);
				
				sLightColorCache.put(color, Color.HSVToColor(hsv));
			}
		}
		
		return sLightColorCache.get(color);
	}
	
	private static final SparseArray<Boolean> sIsLightColorCache = new SparseArray<Boolean>();
	
	public static int pickContrastColor(int colorOption1, int colorOption2, int colorCompare) {
		Boolean b1 = sIsLightColorCache.get(colorCompare);
		if (b1 == null) {
			b1 = isLight(colorCompare);
			sIsLightColorCache.put(colorCompare, b1);
		}
		
		Boolean b2 = sIsLightColorCache.get(colorOption1);
		if (b2 == null) {
			b2 = isLight(colorOption1);
			sIsLightColorCache.put(colorOption1, b2);
		}
		
		// Option 1 wins when its lightness differs from the compared colour; otherwise option 2 is
		// returned without being checked.
		if ( b1 != b2 )
			return colorOption1;
		
		return colorOption2;
	}
	
	public static boolean isLight(int color) {
		// Transparent counts as dark. Other colours use the same weighted brightness as
		// getContrastColor, with 128 as the cut-off.
		if ( color == Color.TRANSPARENT )
			return false;
		
		int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        float brightness = 0.3f * r + 0.59f * g + 0.11f * b;
        return brightness > 128;
	}
	
	private static final SparseIntArray sDarkColorCache = new SparseIntArray();
	
	public static int getDarkColorFromColor(int color) {
		int retVal = sDarkColorCache.get(color);
		if (retVal == 0) {
			// White gets a fixed grey; other colours gain 0.15 saturation and lose 0.25 value,
			// clamped to 0 to 1.
			if (color == Color.WHITE) {
				sDarkColorCache.put(color, 0xff999999);
			} else {
				float[] hsv = new float[3];
				Color.colorToHSV(color, hsv);
				
				hsv[1] = Math.min(hsv[1] + SATURATION_ADJUST / 2f, 1f);
				
				hsv[2] = Math.max(hsv[2] - VALUE_ADJUST, 0f);
				
				sDarkColorCache.put(color, Color.HSVToColor(hsv));
			}
		}
		
		return sDarkColorCache.get(color);
	}
    
	public static TextView getTextView( Context ctx, int resid )
	{
		// Padding is 5 dp in pixels via the cached density, and the text size is in sp.
		int scaled5 = Utils.scale(ctx, 5);

		// larger for readability
		TextView infoLabel = new TextView(ctx);
		infoLabel.setText(resid);
		infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		infoLabel.setPadding(scaled5, scaled5, scaled5, scaled5);
		
		return infoLabel;
	}
	
	public static TextView getTextView( Context ctx, String text )
	{
		int scaled5 = Utils.scale(ctx, 5);

		// larger for readability
		TextView infoLabel = new TextView(ctx);
		infoLabel.setText(text);
		infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		infoLabel.setPadding(scaled5, scaled5, scaled5, scaled5);
		
		return infoLabel;
	}
    
    public static View getSeparatorView(Context ctx)
    {
    	return getSeparatorView(ctx, Color.LTGRAY, 1);
    }
    
    public static View getSeparatorView(Context ctx, int colour, final int nHeight)
    {
    	// horizontal line underneath for some clean UI
		final View vw = new View(ctx) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The width follows the parent's spec, but the height is forced to nHeight pixels
				// whatever the parent offers.
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), nHeight);
			}
		};
		vw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nHeight));
		vw.setBackgroundColor(colour);
		
		return vw;
    }
    
    // get the smaller dimension of screen - width or height, whichever is smaller
    public static int getMinScreenSide(Activity activity)
    {
    	Display disp = activity.getWindowManager().getDefaultDisplay();
    	
    	// Display.getSize exists from API 13; older devices use the width and height getters.
    	if ( isAPI(13) )
    	{
			Point size = new Point();
			disp.getSize( size );
			return Math.min( size.x, size.y );
    	}
    	else
    	{
			return Math.min( disp.getWidth(), disp.getHeight() );
    	}
    }
    
    public static boolean isAppInstalled(Context ctx, String strUri) {
		boolean bInstalled = true;
		PackageManager pm = ctx.getPackageManager();
		try {
			// Any exception, not only a missing package, is reported as not installed.
			pm.getPackageInfo(strUri, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			bInstalled = false;
		}

        return bInstalled;
	}
    
    public static void showYesNoDialog(Context ctx, int nTitleId, int nTextId, DialogInterface.OnClickListener lstServ )
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
    	alert.setTitle(nTitleId);
    	alert.setMessage(nTextId);
    	
    	alert.setPositiveButton(R.string.button_yes, lstServ);
    	// The no button has no listener, so it only dismisses the dialog.
    	alert.setNegativeButton(R.string.button_no, null);
    	alert.show();
    }
    
    public static void showDialog(Context ctx, int nTextId)
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
    	alert.setMessage(nTextId);
    	alert.setPositiveButton(R.string.button_ok, null);
    	alert.show();
    }
	
	public static long truncateDate(long lDate) {
		// the provider does this, too, but there's no point in doing it again and again for the same date
		// it gets really slow when you do it for all events

		if (m_tblTruncateDateCache == null) {
			m_tblTruncateDateCache = new Hashtable<Long, Long>();
		}

		long retVal = lDate;

		// 0 and the long extremes are returned unchanged and never cached.
		if (lDate != 0L && lDate != Long.MAX_VALUE && lDate != Long.MIN_VALUE) {
			if (m_tblTruncateDateCache.containsKey(lDate)) {
				try {
					return m_tblTruncateDateCache.get(lDate);
				} catch (Exception e) {
					// fall through and compute it again
				}
			}

			// Truncates to local midnight of the same day; normalize(true) computes the time
			// ignoring daylight-saving.
			Time time = new Time();
			time.set(lDate);
			time.hour = 0;
			time.minute = 0;
			time.second = 0;

			retVal = time.normalize(true);

			// When the table is over MAX_CACHE_ITEMS, whichever key the enumeration gives first is
			// dropped, so the table holds at most 11 entries after the put.
			while (m_tblTruncateDateCache.size() > MAX_CACHE_ITEMS) {
				m_tblTruncateDateCache.remove(m_tblTruncateDateCache.keys().nextElement());
			}
			
			m_tblTruncateDateCache.put(lDate, retVal);
		}
		
		return retVal;
	}

	public static float dipToPixels(Context context, float dipValue) {
		// Uses the resources' display metrics, unlike scale, so the result is not cached and is
		// not truncated.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	public static int optimiseColor(int color) {
		final int MIN_VALUE = 0x1a;

		int r = (color >> 16) & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = (color >> 0) & 0xFF;

		// Raises each non-zero channel below 0x1a (26) to 26 while pure zeros stay; 0x05 becomes
		// 0x1a. Alpha is always set to opaque.
		if (r < MIN_VALUE && r != 0)
			r = MIN_VALUE;
		if (g < MIN_VALUE && g != 0)
			g = MIN_VALUE;
		if (b < MIN_VALUE && b != 0)
			b = MIN_VALUE;

		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	public static long fcToLetter(String fc) {
		if (!TextUtils.isEmpty(fc)) {
			// Only an uppercase A to Z first char counts, so "C12" gives 3 and "c12" gives 0.
			char ch = fc.charAt(0);
			if (ch >= 'A' && ch <= 'Z') {
				return ch - 'A' + 1;
			}
		}
		return 0;
	}

	public static long fcToDigit(String fc) {
		if (!TextUtils.isEmpty(fc) && fc.length() > 1) {
			try {
				// Everything after the first char is parsed, so "C12" gives 12; a non-number or a
				// single char gives 0.
				return Long.parseLong(fc.substring(1));
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	public static int compare(String a, String b) {
		// Nulls sort first; two nulls still give -1.
		if (a == null)
			return -1;
		if (b == null)
			return 1;
		return a.compareTo(b);
	}
	
	public static int getDayColor(Context ctx, int julianDay, int source) {
		int yearDay = UtilsDate.getTodayJulianDay();
		
		int col;
		
		// Today takes precedence over the working-day check, so today uses the today colour even
		// on a non-working weekday.
		if ( julianDay == yearDay ) {
			// today
			col = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_BG_TODAY);
		} else {
			int curDay = UtilsDate.julianDayToWeekday(julianDay);
			if (!UtilsDate.isWorking(ctx, source, curDay)) {
				col = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_BG_HOLIDAY);
			} else {
				col = InformantWidgetProvider.getColor(ctx, source, ThemePrefs.COLOR_BG_WORK);
			}
		}
		
		return col;
	}

}
