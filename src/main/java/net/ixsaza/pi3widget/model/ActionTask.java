package net.ixsaza.pi3widget.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3widget.shared.UtilsDate;

/**
 * What the widget does to a task in the Informant app's provider.
 */
public class ActionTask {
	/**
	 * Toggles the task's completion in the provider it came from (source 1 is the demo data):
	 * an open task gets the current time and today's Julian day as completed and completedDay, a
	 * completed one gets both back to 0. A missing task is left alone.
	 */
	public static void complete(Context ctx, ModelTask task, int source) {
		if (task == null)
			return;
		boolean done = !task.isCompleted();
		ContentValues values = new ContentValues();
		values.put(PIContract.PITasks.COMPLETED_DATE, done ? System.currentTimeMillis() : 0L);
		values.put(PIContract.PITasks.COMPLETED_DAY, done ? UtilsDate.getTodayJulianDay() : 0);
		ctx.getContentResolver().update(ContentUris.withAppendedId(
				source == 1 ? PIContract.PITasks.CONTENT_URI_DEMO : PIContract.PITasks.CONTENT_URI, task.mId),
				values, null, null);
	}
}
