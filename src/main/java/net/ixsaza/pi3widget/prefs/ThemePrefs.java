/*
 * Defines numeric ids for theme color slots and default ARGB values, plus a light-theme check.
 * isLight asks InformantWidgetProvider.getColor for the color of the given source in the
 * COLOR_BG_MAIN slot. It then reports light when Utils.getContrastColor of that color is exactly
 * Color.BLACK. The ids are plain ints, and the defaults are opaque colors meant for the same
 * slots.
 */
package net.ixsaza.pi3widget.prefs;

import android.content.Context;
import android.graphics.Color;

import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.shared.Utils;

public class ThemePrefs {

	// general theme colors

	public static final int COLOR_BG_MAIN = 1;
	/**
	 * Slot ids are grouped in ranges (general, task view from 30, headers from 50, importance from
	 * 60), leaving gaps such as 19 and 23 to 29. No two ids share a value.
	 */
	public static final int COLOR_BG_HEADER_SCREEN = 2;
	public static final int COLOR_SEPARATORS = 3;
	public static final int COLOR_TEXT = 4;
	public static final int COLOR_ICONS = 5;
	public static final int COLOR_BG_MENU = 6;
	public static final int COLOR_TEXT_FADED = 7;
	public static final int COLOR_HIGHLIGHT = 8;
	public static final int COLOR_BG_HEADER_OTHER = 9;

	public static final int COLOR_BG_TODAY = 10;
	public static final int COLOR_BG_TODAY_WORK = 11;
	public static final int COLOR_BG_HOLIDAY = 12;
	public static final int COLOR_BG_WORK = 13;
	public static final int COLOR_BG_WORK_WORK = 14;
	public static final int COLOR_BG_OVERDUE = 15;

	public static final int COLOR_HEADER_ICONS = 16;
	public static final int COLOR_HEADER_SEPARATORS = 17;
	public static final int COLOR_TEXT_OVERDUE = 18;

	public static final int COLOR_BG_TODAY_DARK = 20;
	public static final int COLOR_BG_HOLIDAY_DARK = 21;
	public static final int COLOR_BG_WORK_DARK = 22;

	// task view

	public static final int COLOR_MARKED = 30;
	public static final int COLOR_MARKED_PROGRESS = 31;

	public static final int COLOR_NH_BG = 40;
	public static final int COLOR_NH_TEXT = 41;
	public static final int COLOR_NH_SEPARATORS = 42;

	// headers

	public static final int COLOR_HEADER_TODAY = 50;
	public static final int COLOR_HEADER_WORK = 51;
	public static final int COLOR_HEADER_HOLIDAY = 52;

	// importance colors

	public static final int COLOR_IMP_LOW = 60;
	public static final int COLOR_IMP_NORMAL = 61;
	public static final int COLOR_IMP_HIGH = 62;
	public static final int COLOR_IMP_TOP = 63;

	/**
	 * Defaults are 0xAARRGGBB ints, and every one here has alpha 0xff, so all are fully opaque. As
	 * Java ints such literals are negative, for example 0xff000000 is -16777216.
	 */
	public static final int DEFAULT_BG_MAIN = 0xffffffff;

	public static final int DEFAULT_COLOR_TEXT = 0xff000000;
	public static final int DEFAULT_BG_COLOR_WORK_DAY = 0xffffffff;
	public static final int DEFAULT_BG_COLOR_HOLIDAY = 0xffeeffee;
	public static final int DEFAULT_BG_COLOR_WORK_DAY_INACTIVE = 0xffeeeeee;
	public static final int DEFAULT_BG_COLOR_HOLIDAY_INACTIVE = 0xffddeedd;

	public static final int DEFAULT_COLOR_BG_TODAY = 0xffffffdd;
	public static final int DEFAULT_COLOR_BG_WORK_TODAY = 0xffeeeecc;
	public static final int DEFAULT_COLOR_BG_HEADER_OTHER = 0xffdddddd;
	public static final int DEFAULT_COLOR_BG_HEADER_SCREEN = 0xffffffff;
	public static final int DEFAULT_COLOR_HEADER_TODAY = 0xffe08000;
	public static final int DEFAULT_COLOR_HEADER_WORK = 0xff404080;
	public static final int DEFAULT_COLOR_HEADER_HOLIDAY = 0xff408040;
	public static final int DEFAULT_COLOR_ICONS = 0xff333333;
	public static final int DEFAULT_COLOR_HEADER_ICONS = 0xff333333;

	/**
	 * These defaults pair with COLOR_IMP_LOW through COLOR_IMP_TOP, from lowest to highest
	 * importance.
	 */
	public static final int DEFAULT_COLOR_IMP_LOW = 0xff00ffff;
	public static final int DEFAULT_COLOR_IMP_NORMAL = 0xff00ff00;
	public static final int DEFAULT_COLOR_IMP_HIGH = 0xffff8000;
	public static final int DEFAULT_COLOR_IMP_TOP = 0xffff0000;

	/**
	 * source is passed to getColor unchanged. Any contrast color other than Color.BLACK, including
	 * a near-black one, counts as not light.
	 */
	public static boolean isLight(Context ctx, int source) {
		return Utils.getContrastColor(InformantWidgetProvider.getColor(ctx, source, COLOR_BG_MAIN)) == Color.BLACK;
	}
}
