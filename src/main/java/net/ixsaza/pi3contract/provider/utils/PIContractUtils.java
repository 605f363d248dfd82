/*
 * Static helpers over the PIContract provider: loading images by URI, mapping between row IDs and
 * sync IDs, fetching single entities, and writing new tasks or notes. Most single-entity getters
 * pass a table URI and an IteratorCreator to getEntity. getEntity appends the id to the URI,
 * queries it, wraps the cursor in that table's entity iterator and returns the first entity, or an
 * empty one, so it never returns null. commitTask and commitNote insert the parent row at once but
 * only queue their child rows into a caller-owned operation list, which are written when the
 * caller applies it. The remove helpers strip keys from entities or values in place.
 */
package net.ixsaza.pi3contract.provider.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.util.ArrayList;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3contract.shared.BiMap;
import net.ixsaza.pi3contract.shared.ParcelableEntity;
import net.ixsaza.pi3contract.shared.ParcelableEntityIterator;

public class PIContractUtils {

    /**
     * Opens the URI read-only and decodes it. Any exception is logged and yields null, and the
     * decoder also returns null for data it cannot decode, so callers must handle a null bitmap.
     */
    public static Bitmap getImageByUri(ContentResolver contentResolver, String path) {
        Bitmap result = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(
                    Uri.parse(path), "r");
            result = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();
        } catch (Exception e) {
            Log.e("PI3", "Drawing load exception", e);
        }
        return result;
    }

    /**
     * True only when the calendar's "visible" value is exactly 1. A missing calendar arrives as an
     * empty entity and, like a null "visible", gives false.
     */
    public static boolean isCalendarVisible(Context context, long id) {
        ParcelableEntity result = getCalendar(context, new String[] {
                "_id", "visible"
        }, id);
        if (result != null && result.getEntityValues() != null
                && result.getEntityValues().get("visible") != null) {
            return result.getEntityValues().getAsInteger("visible") == 1;

        } else {
            return false;
        }
    }

    /**
     * Maps each task or note calendar ID to the ID of its sync account.
     */
    public static BiMap<Long, Long> getCalendarAccounts(Context context, boolean isTasks) {
        // Keys are calendar IDs and values are sync account IDs, so the account for a calendar is
        // a key lookup.
        BiMap<Long, Long> calendarAccounts = new BiMap<Long, Long>();

        ContentResolver contentResolver = context.getContentResolver();

        // Query sync account table
        Cursor cr = contentResolver.query(PIContract.PISyncAccounts.CONTENT_URI, new String[] {
                "_id", isTasks ? "taskCalendarId"
                        : "noteCalendarId"
        }, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    calendarAccounts.put(cr.getLong(1), cr.getLong(0));
                } while (cr.moveToNext());
            }
            cr.close();
        }
        return calendarAccounts;
    }

    /**
     * Returns the sync ID for the row with the given rowId, or null if not
     * applicable.
     */
    public static String getSyncIdById(Context context, Uri uri, long rowId) {
        // Stays null when the cursor is null or no row exists for CONTENT_URI/rowId.
        String result = null;

        ContentResolver contentResolver = context.getContentResolver();

        // Query database
        Cursor cr = contentResolver.query(uri.buildUpon().appendPath("" + rowId).build(),
                new String[] {
                    "_sync_id",
                }, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                result = cr.getString(0);
            }
            cr.close();
        }
        return result;
    }

    /**
     * Returns the row ID for the row with the given sync ID, or zero if not
     * applicable.
     */
    public static long getIdBySyncId(Context context, Uri uri, String syncId) {
        // Stays 0 when the cursor is null or no row has this _sync_id. If several rows share it,
        // only the first row's _id is returned.
        long result = 0;

        ContentResolver contentResolver = context.getContentResolver();

        // Query database
        Cursor cr = contentResolver.query(uri, new String[] {
                "_id",
        }, "_sync_id=?", new String[] {
                syncId
        }, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                result = cr.getLong(0);
            }
            cr.close();
        }
        return result;
    }

    /**
     * Keeps getEntity generic: each getter supplies the iterator for its table. The task, task
     * template, event template and note iterators also take a ContentResolver, which is why those
     * getters capture a final Context.
     */
    public static interface IteratorCreator {
        public ParcelableEntityIterator create(Cursor cursor);
    }

    /**
     * Reads from the calendars table. isCalendarVisible relies on it to request the "visible"
     * column.
     */
    public static ParcelableEntity getCalendar(Context context, final String[] projection, long id) {
        return getEntity(context, PIContract.PICalendars.CONTENT_URI, projection, id,
                new IteratorCreator() {
                    @Override
                    public ParcelableEntityIterator create(Cursor cursor) {
                        return PIContract.PICalendarEntity.newEntityIterator(cursor);
                    }
                });
    }

    /**
     * Uses the default tags table URI; the overload below takes any URI with the same row layout.
     */
    public static ParcelableEntity getTag(Context context, final String[] projection, long id) {
        return getTag(context, PIContract.PITags.CONTENT_URI, projection, id);
    }

    public static ParcelableEntity getTag(Context context, final Uri uri,
            final String[] projection, long id) {
        return getEntity(context, uri, projection, id, new IteratorCreator() {
            @Override
            public ParcelableEntityIterator create(Cursor cursor) {
                return PIContract.PITagEntity.newEntityIterator(cursor);
            }
        });
    }

    /**
     * Uses the default folders table URI with the overload below.
     */
    public static ParcelableEntity getFolder(Context context, final String[] projection, long id) {
        return getFolder(context, PIContract.PIFolders.CONTENT_URI, projection, id);
    }

    public static ParcelableEntity getFolder(Context context, final Uri uri,
            final String[] projection, long id) {
        return getEntity(context, uri, projection, id, new IteratorCreator() {
            @Override
            public ParcelableEntityIterator create(Cursor cursor) {
                return PIContract.PIFolderEntity.newEntityIterator(cursor);
            }
        });
    }

    /**
     * Uses the default contexts table URI with the overload below.
     */
    public static ParcelableEntity getContext(Context context, final String[] projection, long id) {
        return getContext(context, PIContract.PIContexts.CONTENT_URI, projection, id);
    }

    public static ParcelableEntity getContext(Context context, final Uri uri,
            final String[] projection, long id) {
        return getEntity(context, uri, projection, id, new IteratorCreator() {
            @Override
            public ParcelableEntityIterator create(Cursor cursor) {
                return PIContract.PIContextEntity.newEntityIterator(cursor);
            }
        });
    }

    /**
     * Passes a null projection, which asks the provider for all columns.
     */
    public static ParcelableEntity getContact(Context context, long id) {
        return getEntity(context, PIContract.PIContacts.CONTENT_URI, null, id,
                new IteratorCreator() {
                    @Override
                    public ParcelableEntityIterator create(Cursor cursor) {
                        return PIContract.PIContactEntity.newEntityIterator(cursor);
                    }
                });
    }

    /**
     * Uses the default smart groups table URI with the overload below.
     */
    public static ParcelableEntity getSmartGroup(Context context, String[] projection, long id) {
        return getSmartGroup(context, PIContract.PISmartGroups.CONTENT_URI, projection, id);
    }

    public static ParcelableEntity getSmartGroup(Context context, Uri uri,
            String[] projection, final long id) {
        return getEntity(context, uri, projection, id,
                new IteratorCreator() {
                    @Override
                    public ParcelableEntityIterator create(Cursor cursor) {
                        return PIContract.PISmartGroupEntity.newEntityIterator(cursor);
                    }
                });
    }

    public static ParcelableEntity getTask(final Context context, final String[] projection,
            long id) {
        return getEntity(context, PIContract.PITasks.CONTENT_URI, projection, id, new IteratorCreator() {
            @Override
            public ParcelableEntityIterator create(Cursor cursor) {
                return PIContract.PITaskEntity.newEntityIterator(cursor, context.getContentResolver());
            }
        });
    }

    public static ParcelableEntity getTaskTemplate(final Context context,
            final String[] projection, long id) {
        return getEntity(context, PIContract.PITaskTemplates.CONTENT_URI, projection, id,
                new IteratorCreator() {
                    @Override
                    public ParcelableEntityIterator create(Cursor cursor) {
                        return PIContract.PITaskTemplateEntity.newEntityIterator(cursor,
                                context.getContentResolver());
                    }
                });
    }

    public static ParcelableEntity getEventTemplate(final Context context,
            final String[] projection, long id) {
        return getEntity(context, PIContract.PIEventTemplates.CONTENT_URI, projection, id,
                new IteratorCreator() {
                    @Override
                    public ParcelableEntityIterator create(Cursor cursor) {
                        return PIContract.PIEventTemplateEntity.newEntityIterator(cursor,
                                context.getContentResolver());
                    }
                });
    }

    public static ParcelableEntity getNote(final Context context, String[] projection, long id) {
        return getEntity(context, PIContract.PINotes.CONTENT_URI, projection, id,
                new IteratorCreator() {
                    @Override
                    public ParcelableEntityIterator create(Cursor cursor) {
                        return PIContract.PINoteEntity.newEntityIterator(cursor, context.getContentResolver());
                    }
                });

    }

    /**
     * Builds the item URI from the table URI and id, so a table URI ending in /tasks with id 42
     * queries /tasks/42. Only the first entity is taken, and the iterator is closed in every case
     * where a cursor was returned.
     */
    public static ParcelableEntity getEntity(Context context, Uri uri, String[] projection,
            long id, IteratorCreator creator) {
        ParcelableEntity result = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cr = contentResolver.query(
                uri.buildUpon().appendPath("" + id).build(), projection, null, null, null);
        if (cr != null) {
            ParcelableEntityIterator i = creator.create(cr);
            if (i.hasNext()) {
                result = i.next();
            }
            i.close();
        }
        // Substitutes an empty entity for a null cursor or no row, so callers test its values
        // rather than testing for null.
        if (result == null) {
            result = new ParcelableEntity();
        }
        return result;
    }

    /**
     * If the entity has no _id, inserts the task row and uses the last segment of the returned URI
     * as the new id. For example, .../57 gives "57", which is written into each child as its
     * foreign key, and 57 is returned. Attachments, reminders and locations get parent_id,
     * task-tag links get task_id, and children with other URIs are queued unchanged. Each child is
     * only added to ops as an insert. If _id is already present, nothing is written or queued and
     * that id is returned. The child values are changed in place.
     */
    public static long commitTask(ContentResolver contentResolver, ParcelableEntity model,
            ArrayList<ContentProviderOperation> ops) {
        long result;
        if (model.getEntityValues().get("_id") == null) {
            Uri uri = contentResolver.insert(PIContract.PITasks.CONTENT_URI, model.getEntityValues());
            String id = uri.getLastPathSegment();
            for (Entity.NamedContentValues ncv : model.getSubValues()) {
                if (ncv.uri.equals(PIContract.PIAttachments.CONTENT_URI)) {
                    ncv.values.put("parent_id", id);
                } else if (ncv.uri.equals(PIContract.PITasksTags.CONTENT_URI)) {
                    ncv.values.put("task_id", id);
                } else if (ncv.uri.equals(PIContract.PIReminders.CONTENT_URI)) {
                    ncv.values.put("parent_id", id);
                } else if (ncv.uri.equals(PIContract.PILocations.CONTENT_URI)) {
                    ncv.values.put("parent_id", id);
                }
                ops.add(ContentProviderOperation.newInsert(ncv.uri)
                        .withValues(ncv.values).build());
            }
            result = Long.parseLong(id);
        } else {
            result = model.getEntityValues()
                    .getAsLong("_id");
        }
        return result;
    }

    /**
     * Works the same as commitTask for notes. Attachments get parent_id and note-tag links get
     * note_id, while any other child, such as a location, is queued without a foreign key.
     */
    public static long commitNote(ContentResolver contentResolver, ParcelableEntity model,
            ArrayList<ContentProviderOperation> ops) {
        long result;
        if (model.getEntityValues().get("_id") == null) {
            Uri uri = contentResolver.insert(PIContract.PINotes.CONTENT_URI, model.getEntityValues());
            String id = uri.getLastPathSegment();
            for (Entity.NamedContentValues ncv : model.getSubValues()) {
                if (ncv.uri.equals(PIContract.PIAttachments.CONTENT_URI)) {
                    ncv.values.put("parent_id", id);
                } else if (ncv.uri.equals(PIContract.PINotesTags.CONTENT_URI)) {
                    ncv.values.put("note_id", id);
                }
                ops.add(ContentProviderOperation.newInsert(ncv.uri)
                        .withValues(ncv.values).build());
            }
            result = Long.parseLong(id);
        } else {
            result = model.getEntityValues()
                    .getAsLong("_id");
        }
        return result;
    }

    /**
     * Removes _sync_id from the entity and from its location, attachment and reminder children;
     * tag links keep theirs. Comparing from the constant side means a child with a null URI is
     * skipped rather than throwing.
     */
    public static void removeTaskSyncFields(ParcelableEntity model) {
        model.getEntityValues().remove("_sync_id");
        ArrayList<Entity.NamedContentValues> sublist = model.getSubValues();
        for (Entity.NamedContentValues ncv : sublist) {
            if (PIContract.PILocations.CONTENT_URI.equals(ncv.uri)) {
                ncv.values.remove("_sync_id");
            } else if (PIContract.PIAttachments.CONTENT_URI.equals(ncv.uri)) {
                ncv.values.remove("_sync_id");
            } else if (PIContract.PIReminders.CONTENT_URI.equals(ncv.uri)) {
                ncv.values.remove("_sync_id");
            }
        }
    }

    /**
     * Same body as removeTaskSyncFields, applied to a note entity.
     */
    public static void removeNoteSyncFields(ParcelableEntity model) {
        model.getEntityValues().remove("_sync_id");
        ArrayList<Entity.NamedContentValues> sublist = model.getSubValues();
        for (Entity.NamedContentValues ncv : sublist) {
            if (PIContract.PILocations.CONTENT_URI.equals(ncv.uri)) {
                ncv.values.remove("_sync_id");
            } else if (PIContract.PIAttachments.CONTENT_URI.equals(ncv.uri)) {
                ncv.values.remove("_sync_id");
            } else if (PIContract.PIReminders.CONTENT_URI.equals(ncv.uri)) {
                ncv.values.remove("_sync_id");
            }
        }
    }

    /**
     * Removes seven keys in place. Absent keys are ignored, so repeated calls are harmless.
     */
    public static void removeTaskViewFields(ContentValues values) {
        values.remove("visible");
        values.remove("calendar_color");
        values.remove("tag_color");
        values.remove("tag_icon");
        values.remove("context_title");
        values.remove("context_icon");
        values.remove("folder_title");
    }

    /**
     * Removes the same keys as the task version except context_title and context_icon, five in
     * all.
     */
    public static void removeNoteViewFields(ContentValues values) {
        values.remove("visible");
        values.remove("calendar_color");
        values.remove("tag_color");
        values.remove("tag_icon");
        values.remove("folder_title");
    }
}
