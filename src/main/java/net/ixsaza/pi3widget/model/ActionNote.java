package net.ixsaza.pi3widget.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3widget.shared.UtilsDate;

/**
 * What the widget does to a note in the Informant app's provider.
 */
public class ActionNote {
	/**
	 * Toggles the note's completion, as ActionTask does for a task, through completedDate and
	 * completedDay.
	 */
	public static void complete(Context ctx, ModelNote note, boolean demo) {
		if (note == null)
			return;
		boolean done = note.getCompletedDay() == 0;
		ContentValues values = new ContentValues();
		values.put(PIContract.PINotes.COMPLETED_DATE, done ? System.currentTimeMillis() : 0L);
		values.put(PIContract.PINotes.COMPLETED_DAY, done ? UtilsDate.getTodayJulianDay() : 0);
		ctx.getContentResolver().update(ContentUris.withAppendedId(
				demo ? PIContract.PINotes.CONTENT_URI_DEMO : PIContract.PINotes.CONTENT_URI, note.mId),
				values, null, null);
	}
}
