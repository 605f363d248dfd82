package net.ixsaza.pi3widget.configure;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.ArrayList;

import net.ixsaza.pi3contract.provider.PIOwnCalendarContract;
import net.ixsaza.pi3contract.shared.ParcelableEntity;
import net.ixsaza.pi3contract.shared.ParcelableEntityIterator;
import net.ixsaza.pi3widget.InformantWidget;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.prefs.Prefs;

/**
 * The Informant calendars and which of them each widget hides. A calendar is hidden for a widget
 * when its per-widget boolean pref under getHiddenCalendarKey is true.
 */
public class CalendarHelper {

	/** Every calendar row, with all its columns ("_id", "calendar_displayName", "calendar_color"...). */
	public static ArrayList<ParcelableEntity> getCalendars(Context ctx) {
		ArrayList<ParcelableEntity> calendars = new ArrayList<ParcelableEntity>();
		Cursor c = ctx.getContentResolver().query(PIOwnCalendarContract.Calendars.CONTENT_URI, null, null, null, null);
		if (c != null) {
			ParcelableEntityIterator it = PIOwnCalendarContract.CalendarEntity.newEntityIterator(c);
			while (it.hasNext()) {
				calendars.add(it.next());
			}
			it.close();
		}
		return calendars;
	}

	public static String getHiddenCalendarKey(String calendarId) {
		return InformantWidget.KEY_HIDE_CALENDAR + calendarId;
	}

	public static boolean isHidden(Context ctx, int widgetId, ParcelableEntity calendar) {
		String key = getHiddenCalendarKey(calendar.getEntityValues().getAsString("_id"));
		return Prefs.getInstance(ctx).getBoolean(key, widgetId);
	}

	/** Whether the widget shows at least one calendar. */
	public static boolean hasSelectedCalendars(Context ctx, int widgetId) {
		for (ParcelableEntity calendar : getCalendars(ctx)) {
			if (!isHidden(ctx, widgetId, calendar))
				return true;
		}
		return false;
	}

	/**
	 * The calendar row's label: its title, then the names of the visible calendars, each in its
	 * calendar's color.
	 */
	public static CharSequence getCalendarSpannedTitle(Context ctx, int widgetId) {
		SpannableStringBuilder title = new SpannableStringBuilder(ctx.getString(R.string.label_select_visible_calendars));
		String separator = "\n";
		for (ParcelableEntity calendar : getCalendars(ctx)) {
			if (isHidden(ctx, widgetId, calendar))
				continue;
			title.append(separator);
			separator = ", ";
			int start = title.length();
			title.append(calendar.getEntityValues().getAsString("calendar_displayName"));
			Integer color = calendar.getEntityValues().getAsInteger("calendar_color");
			if (color != null) {
				title.setSpan(new ForegroundColorSpan(0xff000000 | color), start, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			title.setSpan(new RelativeSizeSpan(0.8f), start, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return title;
	}
}
