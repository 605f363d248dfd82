package net.ixsaza.pi3widget.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3widget.R;

/**
 * One item the widget shows: an event instance, a task, a note or a weather item. The defaults
 * describe an item without dates; the models override what they have.
 */
public class BaseModel {
	public long mId;

	public int getColor() {
		return 0;
	}

	public CharSequence getTitle() {
		return null;
	}

	public CharSequence getSubTitle() {
		return "";
	}

	/**
	 * The title used to order items with the same date; never null.
	 */
	public String getCompareTitle() {
		CharSequence title = getTitle();
		return title == null ? "" : title.toString();
	}

	/**
	 * The title as a row shows it, after the item's icons: an empty title reads as the no-title
	 * label.
	 */
	public CharSequence getDisplayTitle(Context ctx) {
		CharSequence title = getTitle();
		return TextUtils.isEmpty(title) ? ctx.getString(R.string.label_no_title) : title;
	}

	public boolean isRepeating() {
		return false;
	}

	public int getStartDay() {
		return 0;
	}

	public int getEndDay() {
		return 0;
	}

	/** Minutes from midnight. */
	public int getStartTime() {
		return 0;
	}

	public int getEndTime() {
		return 0;
	}

	/** The time the item sorts by. */
	public long getMillis() {
		return 0;
	}

	public long getStartMillis() {
		return getMillis();
	}

	public boolean sortAsAllDay() {
		return true;
	}

	/**
	 * The distinct ids of the models, comma separated, or "" for none.
	 */
	public static String getModelIds(ArrayList<BaseModel> models) {
		HashSet<Long> ids = new HashSet<Long>();
		for (BaseModel model : models) {
			ids.add(model.mId);
		}
		return TextUtils.join(",", ids);
	}

	/**
	 * The ids of the items of one PIContract.PIAttachments parent type that have attachments.
	 */
	public static HashSet<Long> initAttachments(Context ctx, int parentType) {
		HashSet<Long> ids = new HashSet<Long>();
		Cursor c = ctx.getContentResolver().query(PIContract.PIAttachments.CONTENT_URI,
				new String[] { PIContract.PIAttachments.PARENT_ID }, PIContract.PIAttachments.PARENT_TYPE + "=?",
				new String[] { Integer.toString(parentType) }, null);
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
			c.close();
		}
		return ids;
	}
}
