/*
 * Static helpers read calendar events and calendars as ParcelableEntity objects (main column
 * values plus sub-values tagged by URI), edit them in memory, and write them back through a
 * ContentResolver. Icons and tags are kept as "Name: value" lines in the event description, and
 * the *Old variants keep them as extended-property rows. Many setters come in pairs: one edits an
 * entity that is saved later, the other writes one event or template at once. Tags arrive as
 * ASCII-comma id lists and are stored in notes as tag titles, converted by querying the tags
 * table. Every extended-property insert, update and delete goes through PropsWriteUri, while
 * lookups use the plain ExtendedProperties URI.
 */
package net.ixsaza.pi3contract.provider.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3contract.provider.PIOwnCalendarContract;
import net.ixsaza.pi3contract.shared.BiMap;
import net.ixsaza.pi3contract.shared.ParcelableEntity;
import net.ixsaza.pi3contract.shared.ParcelableEntityIterator;
import net.ixsaza.pi3contract.shared.Utils;
import net.ixsaza.pi3contract.shared.UtilsText;

public class PICalendarContractUtils {
    /**
     * The ExtendedProperties URI with caller_is_syncadapter=true and fixed account_name and
     * account_type query parameters. commit, deleteProperty and updateOrInsertProperty all write
     * extended properties through it, while every lookup here queries the plain CONTENT_URI.
     */
    public static Uri PropsWriteUri = PIOwnCalendarContract.ExtendedProperties.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_name", "PI").appendQueryParameter("account_type", "com.google").build();
    /**
     * The fullwidth comma U+FF0C joins tag titles inside a "Tags:" notes line, kept apart from the
     * ASCII comma that joins tag ids. As a single non-special character it can also be passed to
     * String.split as a regex.
     */
    public static final String TAG_SEPARATOR = Character.toString('\uff0c');

    /**
     * Fills exceptionEvent in place from the parent event's values, overwriting only these keys.
     * originalInstanceTime is set to start, so the exception stands for the instance that begins
     * at start. original_sync_id is copied from the parent's _sync_id and is null when the parent
     * has none. eventStatus is 2 when deleted is true and 0 otherwise.
     */
    public static void setupException(ContentValues event, ContentValues exceptionEvent, long start, long end, boolean deleted) {
        exceptionEvent.put("title", event.getAsString("title"));
        exceptionEvent.put("eventTimezone", event.getAsString("eventTimezone"));
        exceptionEvent.put("eventEndTimezone", event.getAsString("eventEndTimezone"));
        exceptionEvent.put("allDay", event.getAsInteger("allDay"));
        exceptionEvent.put("calendar_id", event.getAsLong("calendar_id"));
        exceptionEvent.put("dtstart", start);
        exceptionEvent.put("dtend", end);
        exceptionEvent.put("original_sync_id", event.getAsString("_sync_id"));
        exceptionEvent.put("originalInstanceTime", start);
        exceptionEvent.put("originalAllDay", event.getAsInteger("allDay"));
        exceptionEvent.put("eventStatus", deleted ? 2 : 0);
    }

    /**
     * Strips account, sync-state and sync-adapter columns from the event values in place. Among
     * the sub-values, only those whose URI is PIContract.PILocations, PIAttachments or PIReminders
     * lose _sync_id; any other sub-value keeps every column.
     */
    public static void removeSyncFields(ParcelableEntity event) {
        ContentValues cv = event.getEntityValues();
        cv.remove("account_name");
        cv.remove("account_type");
        cv.remove("_sync_id");
        cv.remove("dirty");
        cv.remove("deleted");
        cv.remove("canPartiallyUpdate");
        // Special columns for sync adapters
        cv.remove("cal_sync1");
        cv.remove("cal_sync2");
        cv.remove("cal_sync3");
        cv.remove("cal_sync4");
        cv.remove("cal_sync5");
        cv.remove("cal_sync6");
        cv.remove("cal_sync7");
        cv.remove("cal_sync8");
        cv.remove("cal_sync9");
        cv.remove("cal_sync10");
        cv.remove("sync_data1");
        cv.remove("sync_data2");
        cv.remove("sync_data3");
        cv.remove("sync_data4");
        cv.remove("sync_data5");
        cv.remove("sync_data6");
        cv.remove("sync_data7");
        cv.remove("sync_data8");
        cv.remove("sync_data9");
        cv.remove("sync_data10");

        // selfAttendeeStatus is removed as well, although it is not a sync column.
        cv.remove("selfAttendeeStatus");
        ArrayList<Entity.NamedContentValues> subValues = event.getSubValues();
        for (Entity.NamedContentValues ncv : subValues) {
            if(PIContract.PILocations.CONTENT_URI.equals(ncv.uri)) {
                ncv.values.remove("_sync_id");
            }
            else if(PIContract.PIAttachments.CONTENT_URI.equals(ncv.uri)) {
                ncv.values.remove("_sync_id");
            }
            else if(PIContract.PIReminders.CONTENT_URI.equals(ncv.uri)) {
                ncv.values.remove("_sync_id");
            }
        }
    }

    /**
     * Only an entity without _id is written. The event row is inserted at once, so its new id can
     * be read from the returned URI. Child rows are not written here: attendees, reminders and
     * extended properties are queued in androidOps and linked by event_id, while PI attachments
     * and locations are queued in ops and linked by parent_id. The caller must apply both lists
     * after this returns. Sub-values under any other URI are skipped, and each queued child has
     * its _id removed in place so it gets a fresh row.
     */
    public static long commit(ContentResolver cr, ParcelableEntity event, ArrayList<ContentProviderOperation> ops, ArrayList<ContentProviderOperation> androidOps) {
        long eventId;
        if(event.getEntityValues().get("_id")==null) {
            Uri uri = cr.insert(PIOwnCalendarContract.Events.CONTENT_URI, event.getEntityValues());
            String strEventId = uri.getLastPathSegment();
            ArrayList<Entity.NamedContentValues> subValues = event.getSubValues();
            for (Entity.NamedContentValues ncv : subValues) {
                ncv.values.remove("_id");
                if(ncv.uri.equals(PIOwnCalendarContract.Attendees.CONTENT_URI)) {
                    // The id is stored as the string taken from the URI path, not as a long.
                    ncv.values.put("event_id", strEventId);
                    androidOps.add(ContentProviderOperation.newInsert(ncv.uri).withValues(ncv.values).build());
                }
                else if(ncv.uri.equals(PIOwnCalendarContract.Reminders.CONTENT_URI)) {
                    ncv.values.put("event_id", strEventId);
                    androidOps.add(ContentProviderOperation.newInsert(ncv.uri).withValues(ncv.values).build());
                }
                else if(ncv.uri.equals(PIOwnCalendarContract.ExtendedProperties.CONTENT_URI)) {
                    ncv.values.put("event_id", strEventId);
                    // Extended properties are written as a sync adapter, as in updateOrInsertProperty.
                    androidOps.add(ContentProviderOperation.newInsert(PropsWriteUri).withValues(ncv.values).build());
                }
                else if(ncv.uri.equals(PIContract.PIAttachments.CONTENT_URI)) {
                    // PI attachments and locations point at the event through parent_id rather
                    // than event_id.
                    ncv.values.put("parent_id", strEventId);
                    ops.add(ContentProviderOperation.newInsert(ncv.uri).withValues(ncv.values).build());
                }
                else if(ncv.uri.equals(PIContract.PILocations.CONTENT_URI)) {
                    ncv.values.put("parent_id", strEventId);
                    ops.add(ContentProviderOperation.newInsert(ncv.uri).withValues(ncv.values).build());
                }
            }
            eventId = Long.parseLong(strEventId);
        }
        else {
            // An entity that already has _id is neither written nor changed, and its sub-values
            // are ignored.
            eventId = event.getEntityValues().getAsLong("_id");
        }
        return eventId;
    }

    /**
     * Appends the id to the Calendars URI and returns the first entity from the cursor. The result
     * is null when the query returns no cursor or no row. The iterator is closed on every non-null
     * path.
     */
    public static ParcelableEntity getCalendar(Context ctx, long calendarId) {
        ParcelableEntity returnValue = null;
        ContentResolver cr = ctx.getContentResolver();
        Cursor c = cr.query(PIOwnCalendarContract.Calendars.CONTENT_URI.buildUpon().appendPath(calendarId+"").build(), null, null, null, null);
        if(c!=null) {
            ParcelableEntityIterator iterator = PIOwnCalendarContract.CalendarEntity.newEntityIterator(c);
            if(iterator.hasNext())
                returnValue = iterator.next();
            iterator.close();
        }
        return returnValue;
    }

    public static ParcelableEntity getEvent(Context ctx, String[] projection, long eventId) {
        ContentResolver cr = ctx.getContentResolver();
        return getEvent(cr, projection, eventId);
    }

    /**
     * Queries one event by appending its id to the Events URI and builds the entity with an
     * iterator that also receives the resolver. A null projection is passed on to the query as is.
     * The result is null when there is no cursor or no matching row.
     */
    public static ParcelableEntity getEvent(ContentResolver cr, String[] projection, long eventId) {
        ParcelableEntity returnValue = null;
        Cursor c = cr.query(PIOwnCalendarContract.Events.CONTENT_URI.buildUpon().appendPath(eventId + "").build(), projection, null, null, null);
        if (c != null) {
            ParcelableEntityIterator iterator = PIOwnCalendarContract.EventsEntity.newEntityIterator(c, cr);
            if (iterator.hasNext())
                returnValue = iterator.next();
            iterator.close();
        }
        return returnValue;
    }

    /**
     * Returns only the first event matching the selection. No sort order is given, so which row
     * comes first when several match depends on the provider.
     */
    public static ParcelableEntity getEvent(Context ctx, String[] projection, String selection, String[] selectionParams) {
        ParcelableEntity returnValue = null;
        ContentResolver cr = ctx.getContentResolver();
        Cursor c = cr.query(PIOwnCalendarContract.Events.CONTENT_URI, projection, selection, selectionParams, null);
        if (c != null) {
            ParcelableEntityIterator iterator = PIOwnCalendarContract.EventsEntity.newEntityIterator(c, cr);
            if (iterator.hasNext())
                returnValue = iterator.next();
            iterator.close();
        }
        return returnValue;
    }

    /**
     * Makes sure the single eventLocation text also appears as a PI location sub-value. The match
     * against existing location titles is exact and case-sensitive, so eventLocation "Office" next
     * to a location titled "office" adds a new sub-value. That new sub-value holds only a title.
     * Nothing is added when eventLocation is null or empty.
     */
    public static void addMissingLocations(ParcelableEntity event) {
        String singleLocationString = event.getEntityValues().getAsString("eventLocation");
        if(!TextUtils.isEmpty(singleLocationString)) {
            boolean found = false;
            ArrayList<Entity.NamedContentValues> subValues = event.getSubValues();
            for (Entity.NamedContentValues ncv : subValues) {
                if(ncv.uri.equals(PIContract.PILocations.CONTENT_URI)) {
                    if(singleLocationString.equals(ncv.values.getAsString("title"))) {
                        found = true;
                        break;
                    }
                }
            }
            if(!found) {
                ContentValues cv = new ContentValues();
                cv.put("title", singleLocationString);
                event.addSubValue(PIContract.PILocations.CONTENT_URI, cv);
            }
        }
    }

    /**
     * An empty or null icon deletes the icon property row, and any other value upserts it. The
     * event id is concatenated into the selection, and only the property name is bound as a
     * parameter.
     */
    public static void saveEventIconOld(ContentResolver cr, long eventId, String newIcon) {
        if(TextUtils.isEmpty(newIcon)) {
            deleteProperty(cr, "event_id="+eventId+" AND name=?", new String[] {"net.ixsaza.pi3.icon"});
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("event_id", eventId);
            cv.put("name", "net.ixsaza.pi3.icon");
            cv.put("value", newIcon);
            updateOrInsertProperty(cr, cv, "event_id="+eventId+" AND name=?", new String[] {"net.ixsaza.pi3.icon"});
        }
    }

    /**
     * Icons are stored as an "Icon:" line in the notes, passed through UtilsText.emojiToString.
     * The *Old variants use the net.ixsaza.pi3.icon extended property instead.
     */
    public static void saveEventIcon(ContentResolver cr, long eventId, String newIcon) {
        // Writes at once: setPropertyToNotes(cr, ...) reads the current description, rewrites the
        // Icon line and updates the event row.
        setPropertyToNotes(cr, eventId, "Icon", UtilsText.emojiToString(newIcon));
    }

    public static void saveEventIconOld(ParcelableEntity event, String newIcon) {
        saveEventProperty(event, "net.ixsaza.pi3.icon", newIcon);
    }

    /**
     * Changes only the in-memory description, and nothing reaches the provider until the entity is
     * written.
     */
    public static void saveEventIcon(ParcelableEntity event, String newIcon) {
        setPropertyToNotes(event, "Icon", UtilsText.emojiToString(newIcon));
    }

    /**
     * Template icons are a plain template_icon column on the template row, with no notes line and
     * no emoji conversion.
     */
    public static void saveTemplateIcon(ParcelableEntity event, String newIcon) {
        event.getEntityValues().put("template_icon", newIcon);
    }

    public static String loadEventIconOld(ParcelableEntity event) {
       return loadEventPropertyAsString(event, "net.ixsaza.pi3.icon");
    }

    public static String loadEventIcon(ParcelableEntity event) {
        return UtilsText.stringToEmoji(getPropertyFromNotes(event, "Icon"));
    }

    public static String loadTemplateIcon(ParcelableEntity template) {
        return template.getEntityValues().getAsString("template_icon");
    }

    public static void saveTemplateIcon(ContentResolver cr, long templateId, String newIcon) {
        ContentValues cv = new ContentValues();
        cv.put("template_icon", newIcon);
        cr.update(PIContract.PIEventTemplates.CONTENT_URI.buildUpon().appendPath(""+templateId).build(), cv, null, null);
    }

    /**
     * An empty stored value is treated like a missing one, so callers get either null or a
     * non-empty icon.
     */
    public static String loadEventIconOld(ContentResolver cr, long eventId) {
        String icon = loadEventPropertyAsString(cr, eventId, "net.ixsaza.pi3.icon");
        if(icon==null || icon.length()==0)
            icon = null;
        return icon;
    }

    public static String loadEventIcon(ContentResolver cr, long eventId) {
        return UtilsText.stringToEmoji(getPropertyFromNotes(cr, eventId, "Icon"));
    }

    /**
     * When Utils.isAPI(14) holds, the color is kept in the eventColor column. Otherwise it is kept
     * in the net.ixsaza.pi3.color extended property. A color of 0 means none: it becomes a null
     * column, or removes the property.
     */
    public static void saveEventColor(ParcelableEntity event, int eventColor) {
        if(Utils.isAPI(14)) {
            if(eventColor == 0) {
                event.getEntityValues().putNull("eventColor");
            }
            else {
                event.getEntityValues().put("eventColor", eventColor);
            }
        }
        else {
            // On the property path the color is stored as decimal text. For example, 0xFF00FF00
            // becomes "-16711936", which loadEventColor parses back with Integer.parseInt.
            saveEventProperty(event, "net.ixsaza.pi3.color", (eventColor == 0 ? null : eventColor+""));
        }
    }

    /**
     * Unlike saveEventColor, a color of 0 is stored as 0 and not as null. loadTemplateColor reads
     * both null and 0 as 0.
     */
    public static void saveTemplateColor(ParcelableEntity event, int newColor) {
        event.getEntityValues().put("eventColor", newColor);
    }

    /**
     * Returns 0 when the eventColor column is null or the color property is absent. On the
     * property path the stored text must be a decimal int as written by saveEventColor, and an
     * empty string is not screened out here.
     */
    public static int loadEventColor(ParcelableEntity event) {
        int color=0;
        if(Utils.isAPI(14)) {
            if(event.getEntityValues().get("eventColor")!=null)
                color = event.getEntityValues().getAsInteger("eventColor");
        }
        else {
            String c = loadEventPropertyAsString(event, "net.ixsaza.pi3.color");
            if(c!=null) {
                color = Integer.parseInt(c);
            }
        }
        return color;
    }

    public static int loadTemplateColor(ParcelableEntity template) {
        return template.getEntityValues().get("eventColor")!=null ? template.getEntityValues().getAsInteger("eventColor") : 0;
    }

    /**
     * Writes the color to one event at once. On the column path eventColor_index is also nulled,
     * so no color key stays paired with the new raw value. Any exception from either path is
     * caught and dropped, and the method returns normally.
     */
    public static void saveEventColor(ContentResolver cr, long eventId, int eventColor) {
        try {
            if(Utils.isAPI(14)) {
                ContentValues cv = new ContentValues();
                if(eventColor == 0) {
                    cv.putNull("eventColor");
                }
                else {
                    cv.put("eventColor", eventColor);
                }
                cv.putNull("eventColor_index");
                cr.update(PIOwnCalendarContract.Events.CONTENT_URI.buildUpon().appendPath(""+eventId).build(), cv, null, null);
            }
            else {
                if (eventColor == 0) {
                    // Color 0 deletes the property row, matching the null-property rule of the
                    // entity variant.
                    deleteProperty(cr, "event_id=" + eventId + " AND name=?", new String[]{"net.ixsaza.pi3.color"});
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("event_id", eventId);
                    cv.put("name", "net.ixsaza.pi3.color");
                    cv.put("value", eventColor);
                    updateOrInsertProperty(cr, cv, "event_id=" + eventId + " AND name=?", new String[]{"net.ixsaza.pi3.color"});
                }
            }
        }
        catch(Exception exc) {
        }
    }

    /**
     * Writes the color straight to one template row, and 0 is stored as is.
     */
    public static void saveTemplateColor(ContentResolver cr, long templateId, int color) {
        ContentValues cv = new ContentValues();
        cv.put("eventColor", color);
        cr.update(PIContract.PIEventTemplates.CONTENT_URI.buildUpon().appendPath(""+templateId).build(), cv, null, null);
    }


    /**
     * The column path fetches only _id and eventColor for the one event. A missing event and a
     * null column both give 0, and the property path treats a missing or empty value as 0.
     */
    public static int loadEventColor(ContentResolver cr, long eventId) {
        int color=0;
        if(Utils.isAPI(14)) {
            // use eventColor
            ParcelableEntity event = getEvent(cr, new String[]{"_id", "eventColor"},
                    eventId);
            if (event != null && event.getEntityValues().get("eventColor")!=null) {
                color = event.getEntityValues().getAsInteger("eventColor");
            }
        }
        else {
            // use extended property
            String c = loadEventPropertyAsString(cr, eventId, "net.ixsaza.pi3.color");
            if(c!=null && c.length()!=0) {
                color = Integer.parseInt(c);
            }
        }
        return color;
    }

    /**
     * The list is turned into a string by Utils.listToString. loadTemplateTagsAsLong reads it back
     * with Utils.stringToArray.
     */
    public static void saveTemplateTags(ParcelableEntity event, ArrayList<Long> tags) {
        event.getEntityValues().put("template_tags", Utils.listToString(tags));
    }

    public static void saveTemplateTags(ContentResolver cr, long templateId, long[] tags) {
        ContentValues cv = new ContentValues();
        cv.put("template_tags", Utils.longArrayToString(tags));
        cr.update(PIContract.PIEventTemplates.CONTENT_URI.buildUpon().appendPath(""+templateId).build(), cv, null, null);
    }

    /**
     * Stores the given string unchanged. It should be in the same id-list form that
     * loadTemplateTagsAsLong parses.
     */
    public static void saveTemplateTags(ContentResolver cr, long templateId, String tags) {
        ContentValues cv = new ContentValues();
        cv.put("template_tags", tags);
        cr.update(PIContract.PIEventTemplates.CONTENT_URI.buildUpon().appendPath(""+templateId).build(), cv, null, null);
    }

    /**
     * The id-based overloads all turn their ids into a string and end in saveEventTags(cr,
     * eventId, String).
     */
    public static void saveEventTags(ContentResolver cr, long eventId, ArrayList<Long> tags) {
        saveEventTags(cr, eventId, Utils.longArrayToString(tags));
    }

    public static void saveEventTags(ContentResolver cr, long eventId, long[] tags) {
        saveEventTags(cr, eventId, Utils.longArrayToString(tags));
    }

    public static void saveEventTags(ContentResolver cr, ParcelableEntity event, ArrayList<Long> tags) {
        saveEventTags(cr, event, Utils.longArrayToString(tags));
    }

    /**
     * Queries the tags table to turn ids into titles, then edits only the in-memory description.
     * An empty id string, or ids that match no tag, give an empty or null value, which removes the
     * Tags line.
     */
    public static void saveEventTags(ContentResolver cr, ParcelableEntity event, String tags) {
        setPropertyToNotes(event, "Tags", convertTagsFromLong(cr, tags));
    }

    public static void saveEventTagsOld(ParcelableEntity event, ArrayList<Long> tags) {
        saveEventProperty(event, "net.ixsaza.pi3.tags", Utils.longArrayToString(tags));
    }
    public static void saveEventTagsOld(ParcelableEntity event, String tags) {
        saveEventProperty(event, "net.ixsaza.pi3.tags", tags);
    }
    /**
     * Only null deletes the property. An empty string is upserted as is, unlike the icon setter,
     * which also deletes on empty.
     */
    public static void saveEventTagsOld(ContentResolver cr, long eventId, String tags) {
        if(tags==null) {
            deleteProperty(cr, "event_id="+eventId+" AND name=?", new String[] {"net.ixsaza.pi3.tags"});
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("event_id", eventId);
            cv.put("name", "net.ixsaza.pi3.tags");
            cv.put("value", tags);
            updateOrInsertProperty(cr, cv, "event_id=" + eventId + " AND name=?", new String[]{"net.ixsaza.pi3.tags"});
        }
    }

    /**
     * For example, "3,7" where tag 3 is "Work" and tag 7 is "Home" becomes the notes line "Tags:
     * Work，Home", written to the event at once.
     */
    public static void saveEventTags(ContentResolver cr, long eventId, String tags) {
        setPropertyToNotes(cr, eventId, "Tags", convertTagsFromLong(cr, tags));
    }

    /**
     * A missing or empty property gives null rather than an empty array.
     */
    public static long[] loadEventTagsAsLongOld(ContentResolver cr, long eventId) {
        String tags = loadEventPropertyAsString(cr, eventId, "net.ixsaza.pi3.tags");
        return tags!=null && tags.length()!=0 ? Utils.stringToArray(tags) : null;
    }

    /**
     * Reads the tags from the entity's in-memory extended-property sub-values, with no query.
     */
    public static long[] loadEventTagsAsLongOld(ContentResolver cr, ParcelableEntity event) {
        String tags = loadEventPropertyAsString(event, "net.ixsaza.pi3.tags");
        return tags!=null && tags.length()!=0 ? Utils.stringToArray(tags) : null;
    }

    /**
     * Reads the description from the provider, takes the Tags line and maps its titles back to
     * ids.
     */
    public static long[] loadEventTagsAsLong(ContentResolver cr, long eventId) {
        String tags = getPropertyFromNotes(cr, eventId, "Tags");
        return convertTagsToLong(cr, tags);
    }

    public static long[] loadEventTagsAsLong(ContentResolver cr, ParcelableEntity event) {
        String tags = getPropertyFromNotes(event, "Tags");
        return convertTagsToLong(cr, tags);
    }

    /**
     * Splits the notes value on the fullwidth comma, trims each title and looks up all titles in
     * one query, with one placeholder per title. For example, "Work，Home" gives the selection
     * trim(tag_title) IN (?,?). The ids come back in the order of the notes, titles with no tag
     * row are dropped, and a repeated title gives a repeated id. The result is null for empty
     * input or when the query returns no cursor.
     */
    public static long[] convertTagsToLong(ContentResolver cr, String tags) {
        long[] retVal = null;
        if(!TextUtils.isEmpty(tags)) {
            String[] tagsString = tags.split(TAG_SEPARATOR);
            for(int i=0; i<tagsString.length; i++)
                tagsString[i] = tagsString[i].trim();
            BiMap<String, Long> mapTags = buildTagMap(cr, "trim(tag_title) IN (" + buildTemplate(tagsString.length) + ")", tagsString);
            if (mapTags != null) {
                ArrayList<Long> lst = new ArrayList<Long>();
                for (String t : tagsString) {
                    if(mapTags.containsKey(t))
                        lst.add(mapTags.get(t));
                }

                // Utils.toArrayLong turns the matched ids into the returned long array.
                retVal = Utils.toArrayLong(lst);
            }
        }
        return retVal;
    }

    /**
     * Splits on the ASCII comma and queries the tags by _id, then maps each id back to its title
     * in input order, dropping ids that have no row. Each piece must be plain digits:
     * Long.parseLong rejects a piece such as " 7" taken from "3, 7". When no id matches, the join
     * gives an empty string.
     */
    public static String convertTagsFromLong(ContentResolver cr, String tags) {
        String retValue = null;
        if(!TextUtils.isEmpty(tags)) {
            String[] tagsString = tags.split(",");
            BiMap<String, Long> mapTags = buildTagMap(cr, "_id IN (" + buildTemplate(tagsString.length) + ")", tagsString);
            if (mapTags != null) {
                ArrayList<String> lst = new ArrayList<String>();
                for (String t : tagsString) {
                    Long tL = Long.parseLong(t);
                    if(mapTags.containsValue(tL))
                        lst.add(mapTags.getKeyByValue(tL));
                }

                retValue = TextUtils.join(TAG_SEPARATOR, lst);
            }
        }
        return retValue;
    }

    /**
     * Builds a title-to-id map from the tags table. Column 0 is _id and column 1 is tag_title, as
     * set by the projection. Titles are trimmed so they match the trimmed keys used in
     * convertTagsToLong. The result is null only when the query returns no cursor, and otherwise
     * it may be empty.
     */
    private static BiMap<String, Long> buildTagMap(ContentResolver cr, String selection, String[] params) {
        BiMap<String, Long> map = null;
        Cursor c = cr.query(PIContract.PITags.CONTENT_URI, new String[]{"_id", "tag_title"}, selection, params, null);
        if(c!=null) {
            map = new BiMap<String, Long>();
            while(c.moveToNext()) {
                map.put(c.getString(1).trim(), c.getLong(0));
            }
            c.close();
        }
        return map;
    }

    /**
     * Returns count placeholders joined by commas, for example 3 gives "?,?,?" and 0 gives "".
     * Only the number of loop turns matters, not the direction of the loop.
     */
    private static String buildTemplate(int count) {
        StringBuilder b = new StringBuilder();
        boolean empty = true;
        for(int i=count-1; i>=0; i--) {
            if(empty) {
                b.append("?");
            }
            else {
                b.append(",?");
            }
            empty = false;
        }
        return b.toString();
    }

    /**
     * Reads the template_tags column written by saveTemplateTags, giving null when it is missing
     * or empty.
     */
    public static long[] loadTemplateTagsAsLong(ParcelableEntity template) {
        String tags = template.getEntityValues().getAsString("template_tags");
        return tags!=null && tags.length()!=0 ? Utils.stringToArray(tags) : null;
    }

    /*end eventColor/tags */

    private static void deleteProperty(ContentResolver cr, String appendix, String[] params) {
        // Looks up the first matching property row and deletes only that row, by id, through
        // PropsWriteUri. When nothing matches, id stays 0 and no delete is issued, which relies on
        // real row ids never being 0.
        Cursor c = cr.query(PIOwnCalendarContract.ExtendedProperties.CONTENT_URI, new String[] {"_id"}, appendix, params, null);
        long id=0;
        if(c!=null) {
            if(c.moveToFirst())
                id = c.getLong(0);
            c.close();
        }
        if(id!=0)
            cr.delete(PropsWriteUri.buildUpon().appendPath(""+id).build(), null, null);
    }

    /**
     * Uses the same first-match lookup as deleteProperty. With no match the whole cv is inserted
     * as a new row, so cv must already hold event_id, name and value. With a match only that row
     * is updated.
     */
    private static void updateOrInsertProperty(ContentResolver cr, ContentValues cv, String appendix, String[] params) {
        Cursor c = cr.query(PIOwnCalendarContract.ExtendedProperties.CONTENT_URI, new String[] {"_id"}, appendix, params, null);
        long id=0;
        if(c!=null) {
            if(c.moveToFirst())
                id = c.getLong(0);
            c.close();
        }
        if(id==0)
            cr.insert(PropsWriteUri, cv);
        else {
            cr.update(PropsWriteUri.buildUpon().appendPath(""+id).build(), cv, null, null);
        }
    }

    /**
     * Returns the description of one event, or null when the query returns no cursor or no row.
     */
    public static String getNotes(ContentResolver cr, long eventId) {
        Cursor c = cr.query(Uri.withAppendedPath(PIOwnCalendarContract.Events.CONTENT_URI, "" + eventId),
                new String[]{"description"}, null, null, null);
        String notes = null;
        if (c != null) {
            if(c.moveToFirst()) {
                notes = c.getString(0);
            }
            c.close();
        }
        return notes;
    }

    public static String getPropertyFromNotes(ContentResolver cr, long eventId, String property) {
        return getPropertyFromNotes(getNotes(cr, eventId), property);
    }

    public static String getPropertyFromNotes(ParcelableEntity event, String property) {
        return getPropertyFromNotes(event.getEntityValues().getAsString("description"), property);
    }

    /**
     * Returns the text between the end of "Name: " and the next line break. For example, in "Icon:
     * abc\nLunch" the start is 6, the end is 9 and the value is "abc". An empty value, as in
     * "Icon: \nx", has start equal to end and gives null.
     */
    public static String getPropertyFromNotes(String notes, String property) {
        String propertyValue = null;
        if(!TextUtils.isEmpty(notes)) {
            int propertyStart = getPropertyStart(notes, property);
            // When the keyword is missing, start is -1. indexOf treats a negative start as 0, so
            // the end is still non-negative, and the -1 check below rejects the match.
            int propertyEnd = getPropertyEnd(notes, propertyStart);
            if(propertyStart<propertyEnd && propertyStart != -1 && propertyEnd != -1) {
                //the string has the keyword embedded
                propertyValue = notes.substring(propertyStart, propertyEnd);
            }
        }
        return propertyValue;
    }

    /**
     * Reads the title and the description in two separate queries, then updates the row with the
     * new description and its current title. Any exception is caught and dropped, so a failed
     * write is not reported.
     */
    public static void setPropertyToNotes(ContentResolver cr, long eventId, String property, String value) {
        try {
            Uri eventUri = Uri.withAppendedPath(PIOwnCalendarContract.Events.CONTENT_URI, "" + eventId);
            ContentValues cv = new ContentValues();
            Cursor c = cr.query(eventUri, new String[]{"title"}, null, null, null);
            if (c != null) {
                if (c.moveToFirst())
                    cv.put("title", c.getString(0));
                c.close();
            }
            cv.put("description", setPropertyToNotes(getNotes(cr, eventId), property, value));
            cr.update(eventUri, cv, null, null);
        }
        catch(Exception e) {}
    }

    public static void setPropertyToNotes(ParcelableEntity event, String property, String value) {
        event.getEntityValues().put("description", setPropertyToNotes(event.getEntityValues().getAsString("description"), property, value));
    }

    /**
     * Has three outcomes: replace an existing value, remove the whole "Name: value" line when
     * value is empty, or prepend a new line when the keyword is absent and value is not empty.
     * When the keyword is absent and value is empty, notes is returned unchanged. The line
     * terminator length is 4 for HTML notes ("<br>") and 1 otherwise.
     */
    public static String setPropertyToNotes(String notes, String property, String value) {
        int propertyStart = getPropertyStart(notes, property);
        int propertyEnd = getPropertyEnd(notes, propertyStart);
        String retVal = notes;
        if(propertyStart<propertyEnd && propertyStart != -1 && propertyEnd != -1) {
            //the string has the keyword embedded

            int endCharLength = "\n".length();
            if(UtilsText.isHtml(notes))
                endCharLength = "<br>".length();

            if(!TextUtils.isEmpty(value)) {
                // For example, "Icon: a\nHi" with value "b" has start 6 and end 7, so the result
                // is "Icon: " + "b" + "\nHi". When no more than one terminator follows the value,
                // the tail is dropped.
                retVal = (propertyStart==0?"":notes.substring(0, propertyStart))+value+(propertyEnd<notes.length()-endCharLength ? notes.substring(propertyEnd, notes.length()) : "");
            }
            else {
                // Moves start back over "Name: " so the keyword is removed too. For example,
                // "Icon: a\nHi" gives start 0 and keeps the text after "\n", which is "Hi". When
                // nothing remains, the result is null.
                propertyStart = propertyStart-(property+": ").length();
                retVal = (propertyStart==0?"":notes.substring(0, propertyStart))+(propertyEnd<notes.length()-endCharLength?notes.substring(propertyEnd+endCharLength, notes.length()):"");
                if(retVal.length()==0)
                    retVal = null;
            }
        }
        else {
            //the string does not contain the keyword
            if(!TextUtils.isEmpty(value)) {
                // New lines always go first, joined to any existing notes with "<br>" for HTML
                // notes or "\n" otherwise. For null notes the result is just "Name: value".
                retVal = property + ": " + value + (TextUtils.isEmpty(notes) ? "" : (UtilsText.isHtml(notes) ? "<br>" : "\n") + notes);
            }
        }
        return retVal;
    }

    /**
     * Removes the first Tags line and the first Icon line. The result can be null when the notes
     * held nothing else.
     */
    public static String cleanNotes(String notes) {
        if(!TextUtils.isEmpty(notes)) {
            notes = setPropertyToNotes(notes, "Tags", null);
            notes = setPropertyToNotes(notes, "Icon", null);
        }
        return notes;
    }


    /**
     * This returns the index just past "Name: ", or -1 when the notes are empty or the keyword is
     * not found. The keyword matches only at the very start of the notes or right after a "\n"
     * or a "<br>". The match is case-sensitive and needs exactly one space after the colon.
     */
    private static int getPropertyStart(String notes, String property) {
        int propertyStart = 0;
        if(TextUtils.isEmpty(notes)) {
            propertyStart = -1;
        }
        else {
            String keyWord = property + ": ";

            if (notes.startsWith(keyWord)) {
                //the string starts with the keyword
                propertyStart = 0;
            } else {
                // The "\n" form is searched before the "<br>" form. When both occur, the "\n"
                // match wins even if it comes later in the text.
                keyWord = "\n" + keyWord;
                propertyStart = notes.indexOf(keyWord);
                if (propertyStart == -1) {
                    keyWord = "<br>" + property + ": ";
                    propertyStart = notes.indexOf(keyWord);
                }
            }

            // The skipped length includes the leading "\n" or "<br>". For example, "Hi\nIcon: a"
            // has indexOf 2 and keyword length 7, so the value starts at 9.
            if(propertyStart!=-1) {
                //move past the keyword to the value
                propertyStart += keyWord.length();
            }
        }
        return propertyStart;
    }

    /**
     * Finds where a value ends, starting from startAt. The first "<br>" at or after startAt wins
     * even when a "\n" comes earlier, and "\n" is used only when no "<br>" follows. Without
     * either, the end of the text is used. The result is -1 only for empty notes.
     */
    private static int getPropertyEnd(String notes, int startAt) {
        int propertyEnd = 0;
        if(TextUtils.isEmpty(notes)) {
            propertyEnd = -1;
        }
        else {
            //trying to get the html end "<br>"
            propertyEnd = notes.indexOf("<br>", startAt);

            //checking if there is no "<br>" remaining check the next "\n"
            if (propertyEnd == -1)
                propertyEnd = notes.indexOf('\n', startAt);

            //checking if still no "\n" == end of string -> take string length
            if (propertyEnd == -1)
                propertyEnd = notes.length();
        }
        return propertyEnd;
    }

    /**
     * Works on the entity's extended-property sub-values in memory, and nothing is written until
     * the entity is saved. The first sub-value with this name gets the new value, or is removed
     * from the sub-value list when the value is null. When no sub-value has this name, one is
     * added. It carries event_id only when the event already has an _id, since a new event gets
     * its id in commit.
     */
    public static void saveEventProperty(ParcelableEntity event, String extendedPropertyName, String extendedPropertyValue) {
        event.getSubValues(PIOwnCalendarContract.ExtendedProperties.CONTENT_URI);
        boolean updated = false;
        ArrayList<Entity.NamedContentValues> subValues = event.getSubValues();
        for(Entity.NamedContentValues ncv : subValues) {
            if(!PIOwnCalendarContract.ExtendedProperties.CONTENT_URI.equals(ncv.uri))
                continue;
            ContentValues cv = ncv.values;
            if (cv.getAsString("name").equals(extendedPropertyName)) {
                // replace
                if(extendedPropertyValue==null) {
                    event.getSubValues().remove(ncv);
                }
                else {
                    cv.put("value", extendedPropertyValue);
                }
                updated = true;
                // Only the first sub-value with this name is changed, because the loop stops here.
                break;
            }
        }
        if(!updated) {
            // add
            ContentValues cv = new ContentValues();
            if(event.getEntityValues().get("_id")!=null) {
                cv.put("event_id", event.getEntityValues().getAsLong("_id"));
            }
            cv.put("name", extendedPropertyName);
            cv.put("value", extendedPropertyValue);
            event.addSubValue(PIOwnCalendarContract.ExtendedProperties.CONTENT_URI, cv);
        }
    }

    // EXTENDED PROPERTY
    public static String loadEventPropertyAsString(ContentResolver cr, long eventId, String extendedPropertyName) {
        // Returns the value of the first property row for this event and name. The result is null
        // when there is no row or no cursor.
        Cursor c = cr.query(PIOwnCalendarContract.ExtendedProperties.CONTENT_URI, new String[] {"value"}, "event_id="+eventId+" AND name=?", new String[] {extendedPropertyName}, null);
        String retVal = null;
        if(c!=null) {
            if(c.moveToFirst())
                retVal = c.getString(0);
            c.close();
        }
        return retVal;
    }

    /**
     * Scans only sub-values under the ExtendedProperties URI and returns the value of the first
     * one with a matching name, or null when none matches.
     */
    public static String loadEventPropertyAsString(ParcelableEntity event, String extendedPropertyName) {
        ArrayList<ContentValues> subValues = event.getSubValues(PIOwnCalendarContract.ExtendedProperties.CONTENT_URI);
        String retVal = null;
        for(ContentValues cv : subValues)
            if(cv.getAsString("name").equals(extendedPropertyName)) {
                retVal = cv.getAsString("value");
                break;
            }
        return retVal;
    }

}
