/*
 * Fills two caller-owned maps for the tasks or notes on screen: item id to the ids of its tags,
 * and tag id to that tag's title and color. Each public loader picks the link table and item
 * column, then hands off to one shared routine. That routine runs two queries in order: first the
 * links of the shown items, then the tags those links name. Both maps are cleared at the start of
 * every load, so they hold only the latest result. A null cursor ends the load early and may leave
 * them empty, or holding links with no details.
 */
package net.ixsaza.pi3widget.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import net.ixsaza.pi3contract.provider.PIContract;

/**
 * Loads the tags of the shown tasks and notes: the tag ids of each item and the title and color of
 * each tag.
 */
public class ItemTagDetail {

	/**
	 * Title and color of one tag, keyed by tag id in the details map.
	 */
	public static class TagInfo {
		public String mTitle;
		public int mColor;

		public TagInfo(String title, int color) {
			mTitle = title;
			mColor = color;
		}

		/**
		 * Returns a new holder with the same title and color, so changing the copy leaves the
		 * original as it was.
		 */
		public TagInfo copy() {
			return new TagInfo(mTitle, mColor);
		}
	}

	/**
	 * The selection prefix ends in AND so the shared routine can append its IN clause, and only
	 * links with is_template 0 are read.
	 */
	public static void loadTaskTagDetails(Context ctx, ArrayList<BaseModel> models, HashMap<Long, HashSet<Long>> tags,
			HashMap<Long, TagInfo> details) {
		loadTagDetails(ctx, models, ModelTask.class, PIContract.PITasksTags.CONTENT_URI, PIContract.PITasksTags.TASK_ID,
				PIContract.PITasksTags.IS_TEMPLATE + "=0 AND ", tags, details);
	}

	public static void loadNoteTagDetails(Context ctx, ArrayList<BaseModel> models, HashMap<Long, HashSet<Long>> tags,
			HashMap<Long, TagInfo> details) {
		// Note links are read with no extra condition, so the prefix is empty.
		loadTagDetails(ctx, models, ModelNote.class, PIContract.PINotesTags.CONTENT_URI, PIContract.PINotesTags.NOTE_ID, "",
				tags, details);
	}

	/**
	 * Replaces what the maps held with the tags of the models of the given class.
	 */
	private static void loadTagDetails(Context ctx, ArrayList<BaseModel> models, Class<? extends BaseModel> type,
			Uri linksUri, String itemColumn, String linkSelection, HashMap<Long, HashSet<Long>> tags,
			HashMap<Long, TagInfo> details) {
		// Clearing first means a load that finds no items leaves empty maps behind.
		tags.clear();
		details.clear();
		HashSet<Long> itemIds = new HashSet<Long>();
		for (BaseModel model : models) {
			// isInstance keeps models of the given class or its subclasses and skips the rest of
			// the mixed list, and the set collapses duplicate ids.
			if (type.isInstance(model))
				itemIds.add(model.mId);
		}
		// With no items of this type there is nothing to query, and an empty IN list would not be
		// valid SQL.
		if (itemIds.isEmpty())
			return;

		// Column 0 is the item id and column 1 the tag id, and these positions are used below.
		Cursor c = ctx.getContentResolver().query(linksUri, new String[] { itemColumn, "tag_id" },
				linkSelection + itemColumn + " IN (" + placeholders(itemIds) + ")", arguments(itemIds), null);
		if (c == null)
			return;
		while (c.moveToNext()) {
			// Links are grouped by item id, so an item without links gets no entry at all rather
			// than an empty set.
			HashSet<Long> itemTags = tags.get(c.getLong(0));
			if (itemTags == null) {
				itemTags = new HashSet<Long>();
				tags.put(c.getLong(0), itemTags);
			}
			itemTags.add(c.getLong(1));
		}
		c.close();

		// The union of all linked tag ids decides which tag rows the second query fetches.
		HashSet<Long> tagIds = new HashSet<Long>();
		for (HashSet<Long> itemTags : tags.values())
			tagIds.addAll(itemTags);
		if (tagIds.isEmpty())
			return;
		c = ctx.getContentResolver().query(PIContract.PITags.CONTENT_URI,
				new String[] { PIContract.PITags._ID, PIContract.PITags.TITLE, PIContract.PITags.COLOR },
				PIContract.PITags._ID + " IN (" + placeholders(tagIds) + ")", arguments(tagIds), null);
		if (c == null)
			return;
		while (c.moveToNext()) {
			// A linked tag id with no row in the tags table never gets an entry here.
			details.put(c.getLong(0), new TagInfo(c.getString(1), c.getInt(2)));
		}
		c.close();
		// A link to a tag that is gone would leave a row without its details.
		for (HashSet<Long> itemTags : tags.values())
			itemTags.retainAll(details.keySet());
	}

	/**
	 * One '?' per id, so three ids give "?,?,?"; arguments walks the same set, so the two counts
	 * always match.
	 */
	private static String placeholders(HashSet<Long> ids) {
		return TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
	}

	/**
	 * The order of a HashSet is arbitrary, but it does not matter inside an IN list.
	 */
	private static String[] arguments(HashSet<Long> ids) {
		String[] args = new String[ids.size()];
		int i = 0;
		for (Long id : ids)
			args[i++] = id.toString();
		return args;
	}
}
