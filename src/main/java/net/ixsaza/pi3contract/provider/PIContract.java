/*
 * Defines the contract for a content provider that holds notes, tasks, folders, contexts, tags,
 * calendars, reminders, locations, attachments, attendees, templates and preferences: the
 * authority strings, table URIs, column names and the integer codes those columns hold. Per-table
 * Entity classes wrap a cursor in an iterator whose getEntityAndIncrementCursor copies the current
 * row into a ParcelableEntity and then advances the cursor itself. The note, task and template
 * iterators also take a ContentResolver and attach child rows as named sub-values through the
 * shared static readers readAlarms, readAttachments, readLocations, readAttendees and
 * PITaskEntity.readTaskTags. Those readers select children by parent id plus a parent-type code or
 * a template flag, and each child table numbers its parent types differently. PITaskAlerts stores
 * task alert rows and registers RTC_WAKEUP broadcasts with AlarmManager, including re-registering
 * alarms that came due in the last day.
 */
package net.ixsaza.pi3contract.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.format.DateUtils;

import net.ixsaza.pi3contract.shared.PICursorEntityIterator;
import net.ixsaza.pi3contract.shared.PIDatabaseUtils;
import net.ixsaza.pi3contract.shared.ParcelableEntity;
import net.ixsaza.pi3contract.shared.ParcelableEntityIterator;

/**
 * Top-level holder of contract constants and nested types; it keeps no instance state, and all of
 * its fields, methods and nested classes are static.
 */
public class PIContract {
	public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";
	/**
	 * Of these three authorities, only AUTHORITY and AUTHORITY_DEMO are turned into URIs in this
	 * class. Many table classes build a main URI on AUTHORITY and a _DEMO twin on AUTHORITY_DEMO
	 * with the same path, so both must be updated together when a path changes.
	 */
	public static final String AUTHORITY = "net.ixsaza.informant.data";
	public static final String AUTHORITY_PI2 = "net.ixsaza.pocketinformant.database";
	public static final String AUTHORITY_DEMO = "net.ixsaza.informantdemo.data";
	/**
	 * Root URI with no path; PITaskAlerts.scheduleAlarm appends the alarm time to it as a numeric
	 * id to form each alarm intent's data.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri CONTENT_URI_DEMO = Uri.parse("content://" + AUTHORITY_DEMO);
	
	/**
	 * Path segments for BACKUP_URI and RESTORE_URI; BACKUP_FILE_PREFIX and RESTORE_FILE_NAME are
	 * separate key strings and are not used to build any URI here.
	 */
	public static final String BACKUP_CONTENT = "backup";
	public static final String BACKUP_FILE_PREFIX = "backup_prefix";
	public static final String RESTORE_CONTENT = "restore";
	public static final String RESTORE_FILE_NAME = "restore_file_name";
	
	public static final Uri BACKUP_URI = Uri.parse("content://" + AUTHORITY + "/" + BACKUP_CONTENT);
    public static final Uri RESTORE_URI = Uri.parse("content://" + AUTHORITY + "/" + RESTORE_CONTENT);

	/**
	 * Action string of the broadcast that PITaskAlerts.scheduleAlarm hands to AlarmManager; a
	 * receiver must match this exact string to get task reminders.
	 */
	public static final String ACTION_TASK_REMINDER = "net.ixsaza.informant.provider.TASK_REMINDER";
	public static final String ACTION_TASK_LOCATION_REMINDER = "net.ixsaza.informant.provider.TASK_LOCATION_REMINDER";
	public static final String ACTION_NOTE_REMINDER = "net.ixsaza.informant.provider.NOTE_REMINDER";
	
	/**
	 * Same string as the account_id column of PITagSyncInfoColumns and PIAttachmentColumns.
	 */
	public static final String CALLER_ACCOUNT_ID = "account_id";
	
	/**
	 * Key/value pair used by the three typed preference URIs in PIPref; those URIs differ only in
	 * their path segment, which names the value type.
	 */
	protected interface PIPrefColumns extends BaseColumns {
		public static final String KEY = "key";
		public static final String VALUE = "value";
	}
	
	/**
	 * Base columns for synced items. Every entity iterator whose columns extend this set puts _ID
	 * and then copies these four columns before its table-specific ones.
	 */
	public static interface PIItemColumns extends BaseColumns {
		/**
		 * Copied as an int by the iterators, like DELETED; CREATED_DATE is copied as a long and
		 * _SYNC_ID as a string.
		 */
		public static final String DIRTY = "dirty";
		public static final String DELETED = "deleted";
		public static final String CREATED_DATE = "createdDate";
		public static final String _SYNC_ID = "_sync_id";
	}

	/**
	 * Links a tag to an account; PITagsSyncInfo exposes these names but defines no URI.
	 */
	protected interface PITagSyncInfoColumns extends PIItemColumns {
		public static final String TAG_ID = "tag_id";
		public static final String ACCOUNT_ID = "account_id";
	}

	/**
	 * The tag_ prefixes keep these names apart from the plain title and icon columns other tables
	 * use, so a row can carry a tag title next to another title without a clash. The note and task
	 * tag readers sort by PITags.TITLE.
	 */
	protected interface PITagColumns extends PIItemColumns {
		public static final String TITLE = "tag_title";
		public static final String COLOR = "tag_color";
		public static final String ICON = "tag_icon";
	}
	
	/**
	 * Smart group rows are copied as strings in full by PISmartGroupEntity: title, entity,
	 * predicate, predicate_parsed and icon.
	 */
	protected interface PISmartGroupColumns extends PIItemColumns {
		public static final String ICON = "icon";
		public static final String TITLE = "title";
		public static final String ENTITY_NAME = "entity";
		public static final String PREDICATE = "predicate";
		public static final String PREDICATE_PARSED = "predicate_parsed";
	}

	/**
	 * Note-to-tag link table; it extends BaseColumns only, so its rows have no dirty, deleted,
	 * createdDate or _sync_id columns.
	 */
	protected interface PINoteTagColumns extends BaseColumns {
		public static final String NOTE_ID = "note_id";
		public static final String TAG_ID = "tag_id";
	}
	
	/**
	 * ACCOUNT_ID and TITLE carry a folder_ prefix, so a task row can hold folder_title beside its
	 * own title; PITaskEntity.populateCv relies on that. COMPLETED is read as a long by
	 * PIFolderEntity.
	 */
	protected interface PIFolderColumns extends PIItemColumns {
		public static final String ACCOUNT_ID = "folder_account_id";
		public static final String TITLE = "folder_title";
		public static final String SEQ = "seq";
		public static final String COMPLETED = "completed";
		public static final String TYPE = "folder_type";
	}

	/**
	 * Context rows include a geographic point: PIContextEntity copies LAT and LONG as doubles and
	 * RADIUS as a float, the same names and types PILocationColumns uses.
	 */
	protected interface PIContextColumns extends PIItemColumns {
		public static final String ACCOUNT_ID = "context_account_id";
		public static final String TITLE = "context_title";
		public static final String SEQ = "seq";
		public static final String ICON = "context_icon";
		public static final String LAT = "lat";
		public static final String LONG = "long";
		public static final String RADIUS = "radius";
	}

	/**
	 * Task columns stack on PITimedItemColumns, PICalendarItemColumns and PIItemColumns, so
	 * PITasks and PITaskTemplates see the whole chain of names; PITaskEntity.populateCv copies
	 * every one of them.
	 */
	protected interface PITaskColumns extends PITimedItemColumns {
		public static final String PARENT_ID = "parentId";
		public static final String CONTEXT_ID = "contextId";
		public static final String FOLDER_ID = "folderId";
		/**
		 * Stored under the name completed, while the note counterpart is completedDate, so the
		 * task and note constants are not interchangeable in selections; populateCv reads it as a
		 * long.
		 */
		public static final String COMPLETED_DATE = "completed";
		public static final String COMPLETED_DAY = "completedDay";
		public static final String FIRST_TAG_ID = "firstTagId";
        public static final String STARRED = "starred";

		/**
		 * Holds TYPE_REGULAR (0) or TYPE_CHECKLIST (1); copied as an int.
		 */
		public static final String TYPE = "task_type";
		public static final int TYPE_REGULAR = 0;
		public static final int TYPE_CHECKLIST = 1;

		public static final String ACTION = "action";

		/**
		 * IMPORTANCE and PROGRESS are both copied as ints by populateCv.
		 */
		public static final String IMPORTANCE = "importance";
		public static final String PROGRESS = "progress";

		/**
		 * Prefixed like the tag and context columns so a task's icon and color do not share a name
		 * with other tables' icon columns.
		 */
		public static final String ICON = "task_icon";
		public static final String COLOR = "task_color";
		
		/**
		 * The task's day column is created_day, while the note counterpart is createdDay; use the
		 * constant of the right table.
		 */
		public static final String CREATED_DAY = "created_day";
		public static final String SEQ = "task_seq";

		/**
		 * Unlike the other priority-like columns, fc_priority is copied as a string.
		 */
		public static final String FC_PRIORITY = "fc_priority";
		
		/**
		 * Picks which date the rrule is anchored to, using the three codes below; populateCv
		 * copies it as an int and RRULE as a string.
		 */
		public static final String REC_TYPE = "recType";
        public static final int REC_TYPE_DUE = 0; // rrule anchored at due date
        public static final int REC_TYPE_COMPLETED = 1; // rrule anchored at completed date
        public static final int REC_TYPE_START = 2; // rrule anchored at start date

        public static final String RRULE = "rrule";

        /**
         * 0 If no alarms have been set for this task.
         * 1 If at least one alarm exists for this task.
         */
		public static final String HAS_ALARM = "has_alarm";

        /**
         * Indicates whether a task has a location-based alarm associated with it. 0 means there is
         * none, 1 means that it should trigger when the user arrives at that location and 2 means
         * that it should trigger when the user leaves that location.
         */
        public static final String LOC_ALARM = "locAlarm";

        public static final int LOC_ALARM_NONE = 0;

        public static final int LOC_ALARM_ARRIVING = 1;

        public static final int LOC_ALARM_LEAVING = 2;

        /**
         * Both WITH_TIME columns are copied as ints by populateCv, next to the START_DAY and
         * END_DAY columns.
         */
        public static final String END_DATE_WITH_TIME = "endDateWithTime";
        public static final String START_DATE_WITH_TIME = "startDateWithTime";
	}

	/**
	 * Each bound comes in three columns: START_RAW and END_RAW are copied as strings, START_DATE
	 * and END_DATE as longs, and START_DAY and END_DAY as ints.
	 */
	protected interface PITimedItemColumns extends PICalendarItemColumns {
		public static final String START_RAW = "startRaw";
		public static final String END_RAW = "endRaw";
		public static final String START_DATE = "startDate";
		public static final String END_DATE = "endDate";
		public static final String START_DAY = "startDay";
		public static final String END_DAY = "endDay";
	}

	/**
	 * Title, note text and calendar id shared by notes directly and by tasks through
	 * PITimedItemColumns.
	 */
	protected interface PICalendarItemColumns extends PIItemColumns{
		public static final String TITLE = "title";
		public static final String NOTE = "note";
		public static final String CALENDAR_ID = "calendar_id";
	}
	/**
	 * Note columns; ALARM_STATUS holds one of the three ALARM_STATUS_ codes below.
	 */
	protected interface PINoteColumns extends PICalendarItemColumns {
		public static final String FOLDER_ID = "folderId";
		public static final String FIRST_TAG_ID = "firstTagId";
        /**
         * Same column name as the task STARRED column; both are copied as ints.
         */
        public static final String STARRED = "starred";
		public static final String ALARM_TIME = "alarmTime";
		public static final String ALARM_STATUS = "alarmStatus";
		public static final String REMINDER_ADDED = "reminderAdded";

		/**
		 * The note's day column is createdDay, unlike the task's created_day.
		 */
		public static final String CREATED_DAY = "createdDay";
		public static final String VOICE_NOTE = "voiceNote";
		
		public static final int ALARM_STATUS_SCHEDULED = 0; // initial state
		public static final int ALARM_STATUS_DISPLAYED = 1; // notification displayed
		public static final int ALARM_STATUS_DISMISSED = 2; // dismissed by user

		
		public static final String ICON = "note_icon";
		public static final String COMPLETED_DATE = "completedDate";
		public static final String COMPLETED_DAY = "completedDay";

		/**
		 * Pattern used across notes and tasks: each *_DATE column is copied as a long and each
		 * *_DAY column as an int, e.g. PIN_DATE long and PIN_DAY int.
		 */
		public static final String PIN_DATE = "pinDate";
		public static final String PIN_DAY = "pinDay";
		public static final String MODIFIED_DATE = "modifiedDate";
	}

	/**
	 * Mixed into PINotes, PINoteEntity, PITasks and PITaskEntity; the column is copied as an int
	 * that holds one of the four SENS_ codes.
	 */
	public static interface PISensitivityColumns {
		public static final String SENSITIVITY = "sensitivity";
		public static final int SENS_NORMAL = 0; // default
		public static final int SENS_PERSONAL = 1;
		public static final int SENS_PRIVATE = 2;
		public static final int SENS_CONFIDENTIAL = 3;
	}

	/**
	 * Note URIs plus statistics endpoints; STATS_FOLDERS_URI and STATS_TAGS_URI exist only on the
	 * main authority, and STATS_COUNT, STATS_FOLDER_ID and STATS_TAG_ID share their strings with
	 * the PITasks statistics names.
	 */
	public static final class PINotes implements PINoteColumns, PISensitivityColumns{
		public static final String CONTENT = "notes";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
		public static final String STATS_FOLDER_ID = "statsFolderId";
		public static final String STATS_COUNT = "statsCount";
		public static final String STATS_FOLDERS = "notesStatsFolders";
		public static final Uri STATS_FOLDERS_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + STATS_FOLDERS);
		public static final String STATS_TAGS = "notesStatsTags";
		public static final Uri STATS_TAGS_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + STATS_TAGS);
		public static final String STATS_TAG_ID = "statsTagId";
	}

	/**
	 * Cannot be instantiated; it serves its static factory and the column names it inherits.
	 */
	public static final class PINoteEntity implements PINoteColumns, PISensitivityColumns {
        private PINoteEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @param cr     Resolver used to read tags and attachments, may be null
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor, ContentResolver cr) {
            return new ParcelableEntityIteratorImpl(cursor, cr);
        }

        /**
         * Keeps the resolver for child queries; with a null resolver the entity gets no tag or
         * attachment sub-values.
         */
        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
        	ContentResolver mResolver;
            public ParcelableEntityIteratorImpl(Cursor cursor, ContentResolver cr) {
                super(cursor);
                mResolver = cr;
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
            	// getColumnIndexOrThrow makes _ID mandatory: a cursor without it throws
            	// IllegalArgumentException before anything is copied, while the remaining columns
            	// go through the IfPresent helpers.
            	long id = cursor.getLong(cursor.getColumnIndexOrThrow(PINotes._ID));
                
                final ContentValues cv = new ContentValues();
                cv.put(PINotes._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PINotes._SYNC_ID);
                
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PINotes.TITLE);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.CALENDAR_ID);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.FOLDER_ID);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.FIRST_TAG_ID);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.STARRED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.CREATED_DATE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.CREATED_DAY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.VOICE_NOTE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PINotes.NOTE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.SENSITIVITY);

                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PINotes.ICON);
                              
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.PIN_DATE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.PIN_DAY);

                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.COMPLETED_DATE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.COMPLETED_DAY);
                
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.MODIFIED_DATE);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.REMINDER_ADDED);
                
                // The entity is built from cv first; tag and attachment rows are appended to its
                // sub-value list afterwards.
                ParcelableEntity entry = new ParcelableEntity(cv);

                if (mResolver != null) {
                	// Tag links of this note, with the id concatenated into the selection and only
                	// tag_id projected, ordered by tag title without regard to case; e.g. note id
                	// 7 gives note_id=7.
                	Cursor c = mResolver.query(PINotesTags.CONTENT_URI, new String[] { PINotesTags.TAG_ID }, PINotesTags.NOTE_ID + "=" + id, null, PITags.TITLE + " COLLATE NOCASE");
                	if (c != null) {
                		// moveToFirst guards the do-while, so an empty result adds no tag rows and
                		// falls straight through to close.
                		if (c.moveToFirst()) {
                			do {
            	                final ContentValues cvTags = new ContentValues();
            	                PIDatabaseUtils.cursorLongToContentValuesIfPresent(c, cvTags, PINotesTags.TAG_ID);
            	                // Each tag link becomes a sub-value named by
            	                // PINotesTags.CONTENT_URI, which lets a reader of the entity tell
            	                // tags apart from attachments by URI.
            	                entry.getSubValues().add(new Entity.NamedContentValues(PINotesTags.CONTENT_URI, cvTags));
                			} while (c.moveToNext());
                		} 
                		c.close();
                	} 
                	// Attachments are read with PIAttachments.PARENT_TYPE_NOTE (1); notes get no
                	// reminder or location children from this iterator.
                	readAttachments(mResolver, entry, id, PIAttachments.PARENT_TYPE_NOTE);
                }
                // The cursor is advanced only after the child queries, so the next call reads the
                // next note row.
                cursor.moveToNext();
                return entry;
            }
        }
    }

	public static final class PINotesTags implements PINoteTagColumns {
		public static final String CONTENT = "notes_tags";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
	}

	/**
	 * Event-tag links carry both event_id and event_sync_id, plus an is_template flag like
	 * PITaskTagColumns.
	 */
	protected interface EXP_PIEventTagColumns extends BaseColumns {
		public static final String EVENT_SYNC_ID = "event_sync_id";
		public static final String EVENT_ID = "event_id";
		public static final String TAG_ID = "tag_id";
		public static final String IS_TEMPLATE = "is_template";
	}

	/**
	 * URIs for the event-tag link table, with a demo twin like the other link tables.
	 */
	public static final class EXP_PIEventsTags implements EXP_PIEventTagColumns {
		public static final String CONTENT = "events_tags";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
	}

	/**
	 * is_template separates links of tasks from links of task templates; readTaskTags filters on
	 * it as 1 or 0.
	 */
	protected interface PITaskTagColumns extends BaseColumns {
		public static final String TASK_ID = "task_id";
		public static final String TAG_ID = "tag_id";
		public static final String IS_TEMPLATE = "is_template";
	}

	/**
	 * Task-tag link URIs; readTaskTags queries the main one and names each tag sub-value with it.
	 */
	public static final class PITasksTags implements PITaskTagColumns {
		public static final String CONTENT = "tasks_tags";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
	}

    /**
     * Each row, as written by PITaskAlerts.insert, ties a task id and a reminder id to one alarm
     * time, with creation, received and notify times and a state among the STATE_ codes.
     */
    protected interface PITaskAlertColumns extends BaseColumns {
        String TASK_ID = "task_id";
        String REMINDER_ID = "reminder_id";
        String ALARM_TIME = "alarm_time";
        String CREATION_TIME = "creation_time";
        String RECEIVED_TIME = "received_time";
        String NOTIFY_TIME = "notify_time";
        String STATE = "state";

        // States for the "state" field.
        public static final int STATE_SCHEDULED = 0;
        /**
         * insert writes STATE_SCHEDULED, and that is the only state rescheduleMissedAlarms
         * selects.
         */
        public static final int STATE_FIRED = 1;
        public static final int STATE_DISMISSED = 2;

        public static final String DEFAULT_SORT_ORDER = "begin ASC,title ASC";
    }

    /**
     * Standalone iterator over attachment rows; it takes no resolver and, unlike readAttachments,
     * also copies DELETED.
     */
    public static final class PIAttachmentEntity implements PIAttachmentColumns {
        private PIAttachmentEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {

            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PIAttachments._ID));
                final ContentValues cv = new ContentValues();
                cv.put(PIAttachments._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttachments.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttachments.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIAttachments.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIAttachments._SYNC_ID);
                
                // ACCOUNT_ID, PARENT_ID and CONTACT_ID are copied as longs; PARENT_TYPE, TYPE and
                // SEQ as ints; DATA_URI as a string.
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIAttachments.ACCOUNT_ID);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttachments.PARENT_TYPE);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIAttachments.PARENT_ID);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttachments.TYPE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttachments.SEQ);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIAttachments.CONTACT_ID);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIAttachments.DATA_URI);


                // Attachment entities have no children, so the cursor moves on right after the
                // entity is built.
                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }

	/**
	 * PARENT_TYPE and PARENT_ID together name the owning row; PARENT_TYPE takes the PIAttachments
	 * PARENT_TYPE_ codes, which differ from the reminder and location codes for the same kind of
	 * parent.
	 */
	protected interface PIAttachmentColumns extends PIItemColumns {
        public static final String ACCOUNT_ID = "account_id";

        public static final String PARENT_TYPE = "parent_type";
        public static final String PARENT_ID = "parent_id";
        public static final String TYPE = "type"; // contact, image, audio, pdf, ...
        public static final String SEQ = "seq";
        public static final String CONTACT_ID = "contact_id";
        public static final String DATA_URI = "data_uri";

	}

    /**
     * Attachment URIs exist only on the main authority; CONTENT_FILE_URI uses the separate path
     * attachment_file.
     */
    public static final class PIAttachments implements PIAttachmentColumns {
        public static final String CONTENT = "attachments";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT);
        public static final String CONTENT_FILE = "attachment_file";
        public static final Uri CONTENT_FILE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT_FILE);

        /**
         * Attachment belongs to a note
         */
        public static final int PARENT_TYPE_NOTE = 1;

        /**
         * Attachment belongs to an event
         */
        public static final int PARENT_TYPE_EVENT = 2;

        /**
         * Attachment belongs to a task
         */
        public static final int PARENT_TYPE_TASK = 3;

        /**
         * Attachment belongs to a template for a calendar event
         */
        public static final int PARENT_TYPE_EVENT_TEMPLATE = 4;

        /**
         * Attachment belongs to a template for a task
         */
        public static final int PARENT_TYPE_TASK_TEMPLATE = 5;

        /**
         * Values for the TYPE column; the codes are not a dense range because of the gap before
         * TYPE_PDF, so they cannot serve as array indexes.
         */
        public static final int TYPE_CONTACT = 0;
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_AUDIO = 2;
        public static final int TYPE_PDF = 100;

    }

    /**
     * Contact rows hold their data in one vcard string column; there is no demo URI.
     */
    public static final class PIContacts implements PIContactColumns {
        public static final String CONTENT = "contacts";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT);
    }

    protected interface PIContactColumns extends PIItemColumns {
        public static final String VCARD = "vcard";

    }

    /**
     * Cannot be instantiated; its iterator copies the four item columns and the vcard string.
     */
    public static final class PIContactEntity implements PIContactColumns {
        private PIContactEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PIContacts._ID));

                final ContentValues cv = new ContentValues();
                cv.put(PIContacts._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIContacts.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIContacts.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIContacts.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIContacts._SYNC_ID);

                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIContacts.VCARD);

                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }

	/**
	 * Task iterator plus two static helpers that PITaskTemplateEntity reuses: populateCv for the
	 * row's own columns and readTaskTags for tag links.
	 */
	public static final class PITaskEntity implements PITaskColumns, PISensitivityColumns {
		private PITaskEntity() {
		}

		/**
		 * Creates an iterator over the entities of a cursor.
		 *
		 * @param cursor The cursor to iterate
		 * @param cr     Resolver used to read tags, alarms, attachments and locations, may be null
		 * @return The entity iterator.
		 */
		public static ParcelableEntityIterator newEntityIterator(Cursor cursor, ContentResolver cr) {
			return new ParcelableEntityIteratorImpl(cursor, cr);
		}

        /**
         * Copies every task column except _ID from the cursor's current row into cv, so callers
         * put _ID themselves; it does not move the cursor. Both PITaskEntity and
         * PITaskTemplateEntity call it after putting _ID.
         */
        public static void populateCv(ContentValues cv, Cursor cursor) {
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.DIRTY);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.DELETED);
            PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITasks.CREATED_DATE);
            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITasks._SYNC_ID);

            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITasks.TITLE);
            PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITasks.CALENDAR_ID);

            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITasks.START_RAW);
            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITasks.END_RAW);
            PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITasks.START_DATE);
            PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITasks.END_DATE);

            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.START_DAY);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.END_DAY);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.START_DATE_WITH_TIME);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.END_DATE_WITH_TIME);

            PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITasks.PARENT_ID);
            PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITasks.CONTEXT_ID);
            PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITasks.FOLDER_ID);
            PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITasks.COMPLETED_DATE);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.COMPLETED_DAY);

            PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITasks.FIRST_TAG_ID);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.STARRED);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.TYPE);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.ACTION);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.IMPORTANCE);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.PROGRESS);

            // These come under other tables' names, context_title, folder_title and
            // calendar_color; their prefixes keep them apart from the task's own title.
            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIContexts.TITLE);
            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIFolders.TITLE);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PICalendars.CALENDAR_COLOR);
            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITasks.NOTE);
            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITasks.RRULE);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.REC_TYPE);

            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITasks.ICON);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.COLOR);

            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.CREATED_DAY);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.SEQ);

            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.SENSITIVITY);

            PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITasks.FC_PRIORITY);

            // HAS_ALARM and LOC_ALARM are copied as ints holding the codes described on their
            // declarations.
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.HAS_ALARM);
            PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITasks.LOC_ALARM);
        }

		/**
		 * Keeps the resolver for child queries; with a null resolver only the row's own columns
		 * are copied.
		 */
		private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
			ContentResolver mResolver;
			public ParcelableEntityIteratorImpl(Cursor cursor, ContentResolver cr) {
				super(cursor);
				mResolver = cr;
			}

			@Override
			public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
				final ContentValues cv = new ContentValues();
                // getColumnIndexOrThrow makes _ID mandatory; the id is kept in taskId because
                // every child query below filters on it.
                long taskId = cursor.getLong(cursor.getColumnIndexOrThrow(PITasks._ID));
                cv.put(PITasks._ID, taskId);

                populateCv(cv, cursor);

				ParcelableEntity entry = new ParcelableEntity(cv);
				// With a resolver, four child queries run per task row: tags with is_template=0,
				// reminders with PIReminders.PARENT_TYPE_TASK (1), attachments with
				// PIAttachments.PARENT_TYPE_TASK (3) and locations with
				// PILocations.PARENT_TYPE_TASK (1), since each table has its own parent-type
				// numbering.
				if (mResolver != null) {
					readTaskTags(mResolver, entry, taskId, false); // need to pass cr for queries for tags
					readAlarms(mResolver, entry, taskId, PIReminders.PARENT_TYPE_TASK);
                    readAttachments(mResolver, entry, taskId, PIAttachments.PARENT_TYPE_TASK);
					readLocations(mResolver, entry, taskId, PILocations.PARENT_TYPE_TASK);
				}
				// The cursor moves on only after the child queries, so the next call reads the
				// next task.
				cursor.moveToNext();
				return entry;
			}
		}

        /**
         * Appends one sub-value per tag link of a task or task template, each holding only tag_id
         * and named by PITasksTags.CONTENT_URI. Example: taskId 42 with isTemplate false gives
         * is_template=0 AND task_id=42, sorted by tag title without case. A null cursor or an
         * empty result adds nothing.
         */
        public static void readTaskTags(ContentResolver cr, ParcelableEntity entry, long taskId, boolean isTemplate) {
            Cursor c = cr.query(PITasksTags.CONTENT_URI, new String[] { PITasksTags.TAG_ID }, PITasksTags.IS_TEMPLATE + "=" + (isTemplate ? 1 : 0) + " AND " + PITasksTags.TASK_ID + "=" + taskId, null, PITags.TITLE + " COLLATE NOCASE");
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        final ContentValues cvTags = new ContentValues();
                        PIDatabaseUtils.cursorLongToContentValuesIfPresent(c, cvTags, PITasksTags.TAG_ID);
                        entry.getSubValues().add(new Entity.NamedContentValues(PITasksTags.CONTENT_URI, cvTags));
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
	}

    /**
     * Appends the reminders of one parent as sub-values named by PIReminders.CONTENT_URI. Example:
     * parentType 1 and itemId 42 give parent_type=1 AND parent_id=42; parentType must be a
     * PIReminders PARENT_TYPE_ code. Only the eight projected columns are copied, so parent_id is
     * filtered on but not copied.
     */
    public static void readAlarms(final ContentResolver cr, final ParcelableEntity parcelableEntity,
                                  final long itemId, final int parentType) {
        final Cursor alarms = cr.query(PIReminders.CONTENT_URI, new String[]{PIReminders._ID,
                PIReminders.PARENT_TYPE, PIReminders.DATE, PIReminders.RELATIVE, PIReminders.ACTION,
                PIReminders.SOUND, PIReminders.SEQ, PIReminders.EMAIL},
                PIReminders.PARENT_TYPE + "=" + parentType + " AND " + PIReminders.PARENT_ID + "=" + itemId, null, null);
        if (alarms != null) {
            // moveToFirst guards the do-while; with no sort order the rows come back in the
            // provider's default order, and SEQ is copied with each one.
            if (alarms.moveToFirst()) {
                do {
                    final ContentValues cvAlarms = new ContentValues();
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(alarms, cvAlarms, PIReminders._ID);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(alarms, cvAlarms, PIReminders.PARENT_TYPE);
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(alarms, cvAlarms, PIReminders.DATE);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(alarms, cvAlarms, PIReminders.RELATIVE);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(alarms, cvAlarms, PIReminders.ACTION);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(alarms, cvAlarms, PIReminders.SOUND);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(alarms, cvAlarms, PIReminders.SEQ);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(alarms, cvAlarms, PIReminders.EMAIL);

                    Entity.NamedContentValues alarm = new Entity.NamedContentValues(
                            PIReminders.CONTENT_URI, cvAlarms);
                    parcelableEntity.getSubValues().add(alarm);
                } while (alarms.moveToNext());
            }
            // The cursor is closed whether or not rows were found; a null cursor skips both
            // reading and closing.
            alarms.close();
        }
    }

    /**
     * Same pattern as readAlarms for attachments, with the selection written parent id first, e.g.
     * parent_id=42 AND parent_type=3 for a task; parentType must be a PIAttachments code. The
     * eleven projected columns are copied, and deleted is not among them.
     */
    public static void readAttachments(final ContentResolver cr, final ParcelableEntity parcelableEntity,
                                       final long itemId, final int parentType) {
        final Cursor attachments = cr.query(PIAttachments.CONTENT_URI, new String[] { PIAttachments._ID, PIAttachments._SYNC_ID, PIAttachments.CREATED_DATE, PIAttachments.DIRTY, PIAttachments.ACCOUNT_ID,
        		PIAttachments.PARENT_TYPE, PIAttachments.PARENT_ID, PIAttachments.TYPE, PIAttachments.SEQ, PIAttachments.CONTACT_ID, PIAttachments.DATA_URI },
                PIAttachments.PARENT_ID + "=" + itemId + " AND " + PIAttachments.PARENT_TYPE + "=" + parentType, null, null);
        if (attachments != null) {
            if (attachments.moveToFirst()) {
                do {
                    final ContentValues cvAttach = new ContentValues();
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(attachments, cvAttach, PIAttachments._ID);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(attachments, cvAttach, PIAttachments._SYNC_ID);
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(attachments, cvAttach, PIAttachments.CREATED_DATE);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(attachments, cvAttach, PIAttachments.DIRTY);
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(attachments, cvAttach, PIAttachments.ACCOUNT_ID);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(attachments, cvAttach, PIAttachments.PARENT_TYPE);
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(attachments, cvAttach, PIAttachments.PARENT_ID);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(attachments, cvAttach, PIAttachments.TYPE);
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(attachments, cvAttach, PIAttachments.CONTACT_ID);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(attachments, cvAttach, PIAttachments.SEQ);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(attachments, cvAttach, PIAttachments.DATA_URI);

                    // Each attachment row becomes a sub-value named by PIAttachments.CONTENT_URI,
                    // which separates it from the reminder and location sub-values on the same
                    // entity.
                    Entity.NamedContentValues alarm = new Entity.NamedContentValues(
                            PIAttachments.CONTENT_URI, cvAttach);
                    parcelableEntity.getSubValues().add(alarm);
                } while (attachments.moveToNext());
            }
            attachments.close();
        }
    }

    /**
     * Task alert rows and the AlarmManager calls around them: insert writes a scheduled row,
     * findNextAlarmTime finds the earliest alarm time at or after an instant, scheduleAlarm
     * registers a wake-up broadcast, and rescheduleMissedAlarms registers again the scheduled
     * alarms that came due in the last day.
     */
    public static final class PITaskAlerts implements PITaskAlertColumns {
        public static final String CONTENT = "task_alerts";
        public static final String TABLE_NAME = "task_alerts"; // for internal use only

        public static final Uri CONTENT_URI = Uri.parse(
                ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT);
        public static final Uri CONTENT_URI_BY_TASK = Uri.parse(
                ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT + "/by_task");

        /**
         * The positional arguments are the task id, the reminder id and the alarm time, all passed
         * as decimal strings.
         */
        private static final String WHERE_ALARM_EXISTS = TASK_ID + "=?" + " AND "
                + REMINDER_ID + "=?" + " AND " + ALARM_TIME + "=?";
        /**
         * Inclusive bound: an alarm exactly at the given millis is found.
         */
        private static final String WHERE_FINDNEXTALARMTIME = ALARM_TIME + ">=?";
        /**
         * Both time bounds are exclusive, and the two placeholders take now first and then the
         * window start, matching the order of the arguments built in rescheduleMissedAlarms.
         */
        private static final String WHERE_RESCHEDULE_MISSED_ALARMS = STATE + "="
                + STATE_SCHEDULED + " AND " + ALARM_TIME + "<?" + " AND "
                + ALARM_TIME + ">?";
        /**
         * Ascending order lets findNextAlarmTime read only the first row and lets
         * rescheduleMissedAlarms skip adjacent equal times.
         */
        private static final String SORT_ORDER_ALARMTIME_ASC = ALARM_TIME + " ASC";

        /**
         * Writes a new alert in STATE_SCHEDULED with received and notify times zeroed and the
         * creation time set to the current wall-clock millis. It inserts without checking, so
         * callers that must not duplicate an alert call alarmExists first. Returns what
         * ContentResolver.insert returns, which can be null.
         */
        public static final Uri insert(final ContentResolver cr, final long taskId,
                                       final long reminderId, final long alarmTime){
            final ContentValues values = new ContentValues();
            values.put(TASK_ID, taskId);
            values.put(REMINDER_ID, reminderId);
            values.put(ALARM_TIME, alarmTime);
            values.put(CREATION_TIME,  System.currentTimeMillis());
            values.put(RECEIVED_TIME, 0);
            values.put(NOTIFY_TIME, 0);
            values.put(STATE, STATE_SCHEDULED);
            return cr.insert(CONTENT_URI, values);
        }

        /**
         * Returns the smallest alarm_time that is at or after millis across the alert rows,
         * whatever their state, or -1 when there is none or the query yields no cursor. Example:
         * rows at 500, 900 and 1200 with millis 900 return 900.
         */
        public static final long findNextAlarmTime(final ContentResolver cr, final long millis) {
            final String[] projection = new String[] { ALARM_TIME };
            final String selection = WHERE_FINDNEXTALARMTIME;
            final String[] selectionArgs = new String[] { Long.toString(millis) };

            final Cursor cursor = cr.query(CONTENT_URI, projection, selection, selectionArgs,
                    SORT_ORDER_ALARMTIME_ASC);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Only the first row of the ascending sort is read; the finally block
                        // still closes the cursor after this return.
                        return cursor.getLong(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // -1 is the not-found value, returned both for an empty result and for a null cursor.
            return -1;
        }

        /**
         * Schedules an alarm intent with the system AlarmManager that will notify
         * listeners when a task's notification needs to be posted or
         * displayed.
         *
         * @param context   A context used to get access to the AlarmManager
         * @param manager   The AlarmManager to use, or null to look it up from the context
         * @param alarmTime The time at which the alarm intent fires
         */
        public static void scheduleAlarm(Context context, AlarmManager manager,
                                         long alarmTime) {
            // A null manager is looked up from the context, so callers that schedule many alarms
            // can pass one in to avoid repeated lookups.
            if (manager == null) {
                manager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
            }

            Intent intent = new Intent(ACTION_TASK_REMINDER);
            intent.setData(ContentUris.withAppendedId(PIContract.CONTENT_URI, alarmTime));
            // The time also travels as the extra alarm_time, so a receiver can read it without
            // parsing the data URI.
            intent.putExtra("alarm_time", alarmTime);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
            // RTC_WAKEUP uses wall-clock time and wakes the device, so alarmTime must be in
            // System.currentTimeMillis terms.
            manager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        }


        public static final void rescheduleMissedAlarms(final ContentResolver cr,
                                                        final Context context, final AlarmManager manager) {
            // Get all the alarms that have been scheduled but have not fired
            // and should have fired by now and are of interest to us.
            // When a schedule alarm fires, we update the state, so that
            // we won't find this alarm again. All the alarms that have not fired
            // or interesting to us but should have fired by now will be found and
            // scheduled to fire again soon. Once they are fired, we will never
            // see them again due to the state change.

            final long now = System.currentTimeMillis();
            // The window opens one day back: DateUtils.DAY_IN_MILLIS is 86,400,000, so with now =
            // 100,000,000 the query matches alarm times strictly between 13,600,000 and
            // 100,000,000.
            final long ancient = now - DateUtils.DAY_IN_MILLIS;
            final String[] projection = new String[] { ALARM_TIME };

            final String selection = WHERE_RESCHEDULE_MISSED_ALARMS;
            final String[] selectionArgs = new String[] { Long.toString(now),
                    Long.toString(ancient) };

            final Cursor cursor = cr.query(CONTENT_URI, projection, selection,
                    selectionArgs, SORT_ORDER_ALARMTIME_ASC);

            // A null cursor means nothing is scheduled; there is nothing to close.
            if (cursor == null) {
                return;
            }

            try {
                // Rows are sorted ascending, so equal alarm times are adjacent and comparing with
                // the previous time registers each distinct time once; e.g. times 10, 10, 20 lead
                // to two scheduleAlarm calls.
                long alarmTime = -1;
                // A fresh cursor sits before the first row, so moveToNext alone visits every row,
                // including the first.
                while (cursor.moveToNext()) {
                    final long newAlarmTime = cursor.getLong(0);
                    if (alarmTime != newAlarmTime) {
                        alarmTime = newAlarmTime;
                        scheduleAlarm(context, manager, alarmTime);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Check if an alarm exists.
         *
         * @param cr         The content resolver to query
         * @param taskId     The task the alarm belongs to
         * @param reminderId The reminder the alarm belongs to
         * @param alarmTime  The alarm time
         * @return true if at least one matching alarm exists
         */
        public static final boolean alarmExists(final ContentResolver cr, final long taskId,
                                                final long reminderId, final long alarmTime) {
            // Counts rows matching the task id, reminder id and alarm time exactly; a count above
            // zero gives true, and a null cursor gives false.
            final String[] projection = new String[] { PITaskAlerts.ALARM_TIME };
            final String selection = WHERE_ALARM_EXISTS;
            // The order follows WHERE_ALARM_EXISTS.
            final String[] selectionArgs = new String[] { Long.toString(taskId),
                    Long.toString(reminderId), Long.toString(alarmTime)};

            final Cursor cursor = cr.query(CONTENT_URI, projection, selection,
                    selectionArgs, null);
            if (cursor == null) {
                return false;
            }
            try {
                return cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Check if a task exists. This is used to confirm if a
         * task has been deleted.
         *
         * @param cr     The content resolver to query
         * @param taskId The id of the task
         * @return true if the task exists
         */
        public static final boolean taskExists(final ContentResolver cr, final long taskId) {
            // Queries the tasks URI by _ID with the id concatenated into the selection, e.g.
            // _id=42; a null cursor is reported as false, the same as a missing task.
            final String[] projection = new String[] { PITasks._ID };
            final String selection = PITasks._ID + "=" + taskId;

            final Cursor cursor = cr.query(PITasks.CONTENT_URI, projection, selection, null,
                    null);
            if (cursor == null) {
                return false;
            }
            try {
                return cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    public static final class PITasks implements PITaskColumns, PISensitivityColumns {
        public static final String CONTENT = "tasks";
        public static final String CONTENT_BY_DAY = CONTENT + "/whenbyday";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
        public static final Uri CONTENT_BY_DAY_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT_BY_DAY);
        public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
        public static final Uri CONTENT_BY_DAY_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT_BY_DAY);

        /**
         * STATS_COUNT and STATS_FOLDER_ID have the same strings as their PINotes counterparts,
         * while the STATS_FOLDERS and STATS_TAGS paths differ by their tasks prefix.
         */
        public static final String STATS_COUNT = "statsCount";
        public static final String STATS_FOLDER_ID = "statsFolderId";
        public static final String STATS_FOLDERS = "tasksStatsFolders";
        public static final Uri STATS_FOLDERS_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + STATS_FOLDERS);
        public static final String STATS_CONTEXT_ID = "statsContextId";
        public static final String STATS_CONTEXTS = "tasksStatsContexts";
        public static final Uri STATS_CONTEXTS_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + STATS_CONTEXTS);
        public static final String STATS_TAG_ID = "statsTagId";
        public static final String STATS_TAGS = "tasksStatsTags";
        public static final Uri STATS_TAGS_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + STATS_TAGS);

    }

    public static final class PIFolders implements PIFolderColumns {
		public static final String CONTENT = "folders";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);		
	}

    /**
     * Cannot be instantiated; its iterator copies the folder columns plus an account_type column.
     */
    public static final class PIFolderEntity implements PIFolderColumns {
        private PIFolderEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                // PINotes._ID and the PINotes item columns resolve to the same strings as the
                // folder's inherited ones (_id, dirty, deleted, createdDate, _sync_id), so these
                // reads hit the folder row's own columns.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PINotes._ID));
                
                final ContentValues cv = new ContentValues();
                cv.put(PINotes._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PINotes.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PINotes.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PINotes._SYNC_ID);

                // ACCOUNT_ID and TITLE here are folder_account_id and folder_title; SEQ and TYPE
                // are ints and COMPLETED a long.
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIFolders.ACCOUNT_ID);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIFolders.TITLE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIFolders.SEQ);
                
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIFolders.COMPLETED);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIFolders.TYPE);

                // account_type is named through PICalendars, so the value holds a
                // PICalendarColumns ACCOUNT_TYPE_ code when present.
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PICalendars.ACCOUNT_TYPE);

                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }
    
    /**
     * Tag URIs with a demo twin; the tag readers of notes and tasks sort by this table's title
     * column.
     */
    public static final class PITags implements PITagColumns {
		public static final String CONTENT = "tags";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
	}

    /**
     * Cannot be instantiated; its iterator copies the item columns, the title and icon as strings
     * and the color as an int.
     */
    public static final class PITagEntity implements PITagColumns {
        private PITagEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
			public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PITags._ID));
                
                final ContentValues cv = new ContentValues();
                cv.put(PITags._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITags.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITags.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PITags.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITags._SYNC_ID);

                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITags.TITLE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITags.ICON);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PITags.COLOR);

                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }

    public static final class PISmartGroups implements PISmartGroupColumns {
        public static final String CONTENT = "smartGroups";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
        public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);

    }

    /**
     * Cannot be instantiated; its iterator copies the item columns and five string columns.
     */
    public static final class PISmartGroupEntity implements PISmartGroupColumns {
        private PISmartGroupEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PISmartGroups._ID));

                final ContentValues cv = new ContentValues();
                cv.put(PISmartGroups._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PISmartGroups.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PISmartGroups.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PISmartGroups.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PISmartGroups._SYNC_ID);

                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PISmartGroups.TITLE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PISmartGroups.ENTITY_NAME);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PISmartGroups.PREDICATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PISmartGroups.PREDICATE_PARSED);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PISmartGroups.ICON);

                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }

	public static final class PIContexts implements PIContextColumns {
		public static final String CONTENT = "contexts";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
	}

    /**
     * Cannot be instantiated; its iterator copies the context columns and the account_type column.
     */
    public static final class PIContextEntity implements PIContextColumns {
        private PIContextEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PIContexts._ID));

                final ContentValues cv = new ContentValues();
                cv.put(PIContexts._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIContexts.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIContexts.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIContexts.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIContexts._SYNC_ID);

                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIContexts.ACCOUNT_ID);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIContexts.TITLE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIContexts.SEQ);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIContexts.ICON);
                // Latitude and longitude are copied as doubles and the radius as a float, matching
                // the types used for location rows.
                PIDatabaseUtils.cursorDoubleToContentValuesIfPresent(cursor, cv, PIContexts.LAT);
                PIDatabaseUtils.cursorDoubleToContentValuesIfPresent(cursor, cv, PIContexts.LONG);
                PIDatabaseUtils.cursorFloatToContentValuesIfPresent(cursor, cv, PIContexts.RADIUS);

                // Named through PICalendars, like in PIFolderEntity, so the value holds a
                // PICalendarColumns ACCOUNT_TYPE_ code.
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PICalendars.ACCOUNT_TYPE);

                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }

    /**
     * Calendar URIs with a demo twin, plus a lookup from sync id to local id.
     */
    public static final class PICalendars implements PICalendarColumns {
		public static final String CONTENT = "calendars";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
		
		/**
		 * Looks up a calendar's _id by its sync id, binding syncId as a selection argument rather
		 * than concatenating it. Returns 0 when no row matches or the cursor is null, and the
		 * first row's id if several match, so callers must treat 0 as not found.
		 */
		public static long getCalendarIdBySyncId(ContentResolver cr, String syncId) {
			long calendarId = 0;
			Cursor c = cr.query(CONTENT_URI, new String[] { PICalendars._ID }, PICalendars._SYNC_ID + "=?", new String[] { syncId }, null);
			if (c != null) {
				if (c.moveToFirst()) {
					calendarId = c.getLong(0);
				}
				c.close();
			}
			return calendarId;
		}
	}

    /**
     * Cannot be instantiated; its iterator copies the calendar's item columns plus nine calendar
     * columns.
     */
    public static final class PICalendarEntity implements PICalendarColumns {
        private PICalendarEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PICalendars._ID));

                final ContentValues cv = new ContentValues();
                cv.put(PICalendars._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PICalendars.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PICalendars.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PICalendars.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PICalendars._SYNC_ID);

                // Display name, owner, note, icon and time zone are copied as strings; color,
                // visible, item type and account type as ints.
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PICalendars.CALENDAR_DISPLAY_NAME);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PICalendars.OWNER_ACCOUNT);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PICalendars.CALENDAR_NOTE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PICalendars.CALENDAR_ICON);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PICalendars.CALENDAR_COLOR);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PICalendars.VISIBLE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PICalendars.ITEM_TYPE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PICalendars.ACCOUNT_TYPE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PICalendars.CALENDAR_TIME_ZONE);

                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }

    public static final class PICalendarInfo implements PICalendarInfoColumns {
		public static final String CONTENT = "calendar_info";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
	}

    public static final class EXP_PIEventInfo implements EXP_PIEventInfoColumns {
        public static final String CONTENT = "event_info";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
        public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
    }

	/**
	 * calendar_color and calendar_icon are the same strings as PICalendarColumns.CALENDAR_COLOR
	 * and CALENDAR_ICON.
	 */
	protected interface PICalendarInfoColumns extends BaseColumns {
		public static final String CALENDAR_ID = "calendar_id";
		public static final String CALENDAR_COLOR = "calendar_color";
		public static final String CALENDAR_ICON = "calendar_icon";
	}

    /**
     * Per-event color and icon keyed by event_id, with an is_template flag like the other event
     * link tables.
     */
    public static interface EXP_PIEventInfoColumns extends BaseColumns {
        public static final String EVENT_ID = "event_id";
        public static final String IS_TEMPLATE = "is_template";
        public static final String EVENT_COLOR = "event_color";
        public static final String EVENT_ICON = "event_icon";
    }

	/**
	 * Calendar columns; ITEM_TYPE and ACCOUNT_TYPE hold the codes declared below.
	 */
	protected interface PICalendarColumns extends PIItemColumns {
		public static final String CALENDAR_DISPLAY_NAME = "calendar_displayName";
		public static final String OWNER_ACCOUNT = "owner_account";
		public static final String VISIBLE = "visible";
		public static final String CALENDAR_TIME_ZONE = "calendar_timeZone";
		
		public static final String CALENDAR_NOTE = "calendar_note";
		public static final String CALENDAR_ICON = "calendar_icon";
		public static final String CALENDAR_COLOR = "calendar_color";
		public static final String ITEM_TYPE = "item_type";
		public static final String ACCOUNT_TYPE = "account_type";
		
		/**
		 * A calendar holds either tasks (0) or notes (1).
		 */
		public static final int ITEM_TYPE_TASK = 0;
		public static final int ITEM_TYPE_NOTE = 1;

        public static final int ACCOUNT_TYPE_LOCAL = 0;
        public static final int ACCOUNT_TYPE_PIO = 1;
        public static final int ACCOUNT_TYPE_TOODLEDO = 2;
        public static final int ACCOUNT_TYPE_GTASK = 3;
        public static final int ACCOUNT_TYPE_EXTASK = 4;
        public static final int ACCOUNT_TYPE_EVERNOTE = 5;
    }

    /**
     * Exposes the tag sync-info column names only; it defines no URI.
     */
    public static final class PITagsSyncInfo implements PITagSyncInfoColumns {
	}

	/**
	 * Theme URIs with a demo twin; rows carry a single color column besides _id.
	 */
	public static final class PITheme implements PIThemeColumns {
		public static final String CONTENT = "theme";
		public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT);
		public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT);
	}

	protected interface PIThemeColumns extends BaseColumns {
		public static final String COLOR = "color";		
	}

    /**
     * Sync account URIs exist only on the main authority.
     */
    public static final class PISyncAccounts implements PISyncAccountColumns {
        public static final String CONTENT = "sync_accounts";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT);
        
        /**
         * Values for the account_type column of sync accounts. They match the PICalendarColumns
         * ACCOUNT_TYPE_ codes by name only for 0 to 4; from 5 on the two sets assign different
         * meanings, so a value from one set must not be read with the other's constants.
         */
        public static final int TYPE_LOCAL = 0;
        public static final int TYPE_PIO = 1;
        public static final int TYPE_TOODLEDO_V2 = 2;
        public static final int TYPE_GTASK = 3;
        public static final int TYPE_EXTASK = 4;
        public static final int TYPE_GCAL = 5;
        public static final int TYPE_EVERNOTE = 6;
        public static final int TYPE_TOODLEDO_V3 = 7;

    }

    /**
     * Sync account columns; TYPE uses the name account_type, the same string as
     * PICalendarColumns.ACCOUNT_TYPE, but holds the PISyncAccounts TYPE_ codes.
     */
    protected interface PISyncAccountColumns extends BaseColumns {
		/**
		 * The account username
		 */
		public static final String USERNAME = "username";
        public static final String TYPE = "account_type";
        public static final String TASK_CALENDAR_ID = "taskCalendarId";
        public static final String NOTE_CALENDAR_ID = "noteCalendarId";

        public static final String LAST_SYNC = "lastSync";

		public static final String COLOR = "color";
        public static final String ENABLED = "enabled";
        public static final String LAST_SERVER_CHANGE = "lastServerChange";
        public static final String SYNC_PENDING = "syncPending";
    }

    /**
     * Reminder columns; PARENT_TYPE and PARENT_ID name the owning row, DATE and the ids are copied
     * as longs, RELATIVE, ACTION and SEQ as ints, SOUND and EMAIL as strings.
     */
    protected interface PIReminderColumns extends PIItemColumns {
        public static final String PARENT_TYPE = "parent_type";
        public static final String PARENT_ID = "parent_id";
        public static final String DATE = "date";
        public static final String RELATIVE = "relative";
        public static final String ACTION = "action";
        public static final String SOUND = "sound";
        public static final String SEQ = "seq";
        public static final String EMAIL = "email";
    }

    public static final class PIReminders implements PIReminderColumns {
        public static final String CONTENT = "reminders";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/"
                + PIContract.PIReminders.CONTENT);

        /**
         * Reminder parent codes start at 0 for events and 1 for tasks, unlike PIAttachments where
         * a task is 3; readAlarms callers must pick from this set.
         */
        public static final int PARENT_TYPE_EVENT = 0;
        public static final int PARENT_TYPE_TASK = 1;
        public static final int PARENT_TYPE_EVENT_TEMPLATE = 2;
        public static final int PARENT_TYPE_TASK_TEMPLATE = 3;

    }

    /**
     * Cannot be instantiated; its iterator copies the item columns and eight reminder columns.
     */
    public static final class PIReminderEntity implements PIReminderColumns {
        private PIReminderEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PIReminders._ID));

                final ContentValues cv = new ContentValues();
                cv.put(PIReminders._ID, id);
                // The PIItemColumns names are the same strings PIReminders inherits, so this reads
                // the reminder row's own columns.
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIContract.PIItemColumns.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIContract.PIItemColumns.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIContract.PIItemColumns.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIContract.PIItemColumns._SYNC_ID);

                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIReminders.PARENT_TYPE);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIReminders.PARENT_ID);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIReminders.DATE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIReminders.RELATIVE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIReminders.ACTION);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIReminders.SOUND);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIReminders.SEQ);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIReminders.EMAIL);

                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }

	/**
	 * Location columns; LAT, LONG and RADIUS share names and types with the context columns.
	 */
	protected interface PILocationColumns extends PIItemColumns {
		public static final String PARENT_TYPE = "parent_type";
		public static final String PARENT_ID = "parent_id";
		public static final String TITLE = "title";
		public static final String DESC = "desc";
		public static final String LAT = "lat";
		public static final String LONG = "long";
		public static final String RADIUS = "radius";
	}

    /**
     * Cannot be instantiated; its iterator copies the item columns and seven location columns.
     */
    public static final class PILocationEntity implements PILocationColumns {
        private PILocationEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                // PIReminders._ID is the same _id string PILocations inherits from BaseColumns, so
                // this reads the location row's own id.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PIReminders._ID));

                final ContentValues cv = new ContentValues();
                cv.put(PIReminders._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PILocations.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PILocations.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PILocations.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PILocations._SYNC_ID);

                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PILocations.PARENT_TYPE);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PILocations.PARENT_ID);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PILocations.TITLE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PILocations.DESC);
                PIDatabaseUtils.cursorDoubleToContentValuesIfPresent(cursor, cv, PILocations.LAT);
                PIDatabaseUtils.cursorDoubleToContentValuesIfPresent(cursor, cv, PILocations.LONG);
                PIDatabaseUtils.cursorFloatToContentValuesIfPresent(cursor, cv, PILocations.RADIUS);

                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }

    /**
     * Location parent codes: tasks are 1 and events 0 as for reminders, but the template codes are
     * 4 and 5, and CONTEXT and NONE have no counterpart in the other tables.
     */
    public static final class PILocations implements PILocationColumns {
        public static final String CONTENT = "locations";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT);
        public static final int PARENT_TYPE_EVENT = 0;
        public static final int PARENT_TYPE_TASK = 1;
        public static final int PARENT_TYPE_CONTEXT = 2;
        public static final int PARENT_TYPE_NONE = 3;
        public static final int PARENT_TYPE_EVENT_TEMPLATE = 4;
        public static final int PARENT_TYPE_TASK_TEMPLATE = 5;
    }

	/**
	 * Attendee columns; EVENT_ID refers to an event or, with is_template set, to an event
	 * template.
	 */
	protected interface PIAttendeeColumns extends PIItemColumns {
		public static final String EVENT_ID = "event_id";
		public static final String ATTENDEE_NAME = "attendeeName";
		public static final String ATTENDEE_EMAIL = "attendeeEmail";
		public static final String ATTENDEE_STATUS = "attendeeStatus";
		public static final String ATTENDEE_RELATIONSHIP = "attendeeRelationship";
		public static final String ATTENDEE_TYPE = "attendeeType";
        public static final String IS_TEMPLATE = "is_template";
    }

    /**
     * Cannot be instantiated; its iterator copies the same eleven attendee columns as
     * readAttendees.
     */
    public static final class PIAttendeeEntity implements PIAttendeeColumns {
        private PIAttendeeEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
            return new ParcelableEntityIteratorImpl(cursor);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            public ParcelableEntityIteratorImpl(Cursor cursor) {
                super(cursor);
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PIAttendees._ID));

                final ContentValues cv = new ContentValues();
                cv.put(PIAttendees._ID, id);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttendees.DIRTY);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttendees.DELETED);
                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIAttendees.CREATED_DATE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIAttendees._SYNC_ID);

                PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, PIAttendees.EVENT_ID);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIAttendees.ATTENDEE_EMAIL);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIAttendees.ATTENDEE_NAME);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttendees.ATTENDEE_RELATIONSHIP);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttendees.ATTENDEE_TYPE);
                PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, PIAttendees.ATTENDEE_STATUS);

                ParcelableEntity entry = new ParcelableEntity(cv);
                cursor.moveToNext();
                return entry;
            }
        }
    }

    /**
     * Attendee URIs exist only on the main authority; the three code groups below fill the
     * relationship, type and status columns.
     */
    public static final class PIAttendees implements PIAttendeeColumns {
        public static final String CONTENT = "attendees";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT);
        public static final int RELATIONSHIP_NONE = 0;
        public static final int RELATIONSHIP_ATTENDEE = 1;
        public static final int RELATIONSHIP_ORGANIZER = 2;
        public static final int RELATIONSHIP_PERFORMER = 3;
        public static final int RELATIONSHIP_SPEAKER = 4;
        public static final int TYPE_NONE = 0;
        public static final int TYPE_REQUIRED = 1;
        public static final int TYPE_OPTIONAL = 2;
        public static final int TYPE_RESOURCE = 3; // Room, Projector, ...
        public static final int ATTENDEE_STATUS_NONE = 0;
        public static final int ATTENDEE_STATUS_ACCEPTED = 1;
        public static final int ATTENDEE_STATUS_DECLINED = 2;
        public static final int ATTENDEE_STATUS_INVITED = 3; // Waiting reply
        public static final int ATTENDEE_STATUS_TENTATIVE = 4; // RESPONSE: maybe

    }

    /**
     * Event template columns: the event and sync columns it inherits plus three template_ fields.
     */
    protected interface PIEventTemplateColumns extends PIOwnCalendarContract.EventsColumns, BaseColumns, PIOwnCalendarContract.SyncColumns {
        public static final String TEMPLATE_TITLE = "template_title";
        public static final String TEMPLATE_ICON = "template_icon";
        public static final String TEMPLATE_TAGS = "template_tags";
    }

    /**
     * Task template columns: the full task column set plus template_title.
     */
    protected interface PITaskTemplateColumns extends PITaskColumns {
        public static final String TEMPLATE_TITLE = "template_title";
    }

    public static final class PIEventTemplates implements PIEventTemplateColumns {
        public static final String CONTENT = "event_templates";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT);
    }

    public static final class PITaskTemplates implements PITaskTemplateColumns {
        public static final String CONTENT = "task_templates";
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PIContract.AUTHORITY + "/" + CONTENT);
    }

    /**
     * Cannot be instantiated; its iterator copies a template row and, with a resolver, its
     * attendees, reminders, attachments and locations.
     */
    public static final class PIEventTemplateEntity implements PIEventTemplateColumns {
        private PIEventTemplateEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @param cr     Resolver used to read attendees, alarms, attachments and locations, may be null
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor, ContentResolver cr) {
            return new ParcelableEntityIteratorImpl(cursor, cr);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            ContentResolver mResolver;
            public ParcelableEntityIteratorImpl(Cursor cursor, ContentResolver cr) {
                super(cursor);
                mResolver = cr;
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                // The template fields go into cv first, then _ID, then the event columns copied by
                // the shared event helper.
                final ContentValues cv = new ContentValues();

                // Additional fields
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIEventTemplates.TEMPLATE_TITLE);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIEventTemplates.TEMPLATE_ICON);
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PIEventTemplates.TEMPLATE_TAGS);

                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PIEventTemplates._ID));
                cv.put(PIEventTemplates._ID, id);
                PIOwnCalendarContract.EventsEntity.populateCv(cv, cursor);

                // The cursor moves before the child queries here, unlike PITaskEntity; the child
                // queries use the saved id, so they still read this template's children.
                cursor.moveToNext();
                ParcelableEntity entry = new ParcelableEntity(cv);
                if (mResolver != null) {
                    // Event template children: attendees with is_template=1, and reminders,
                    // attachments and locations with each table's EVENT_TEMPLATE code, which are
                    // 2, 4 and 4.
                    readAttendees(mResolver, entry, id, true);
                    readAlarms(mResolver, entry, id, PIReminders.PARENT_TYPE_EVENT_TEMPLATE);
                    readAttachments(mResolver, entry, id, PIAttachments.PARENT_TYPE_EVENT_TEMPLATE);
                    readLocations(mResolver, entry, id, PILocations.PARENT_TYPE_EVENT_TEMPLATE);
                }
                return entry;
            }
        }
    }

    /**
     * Cannot be instantiated; its iterator reuses PITaskEntity.populateCv and readTaskTags with
     * template codes.
     */
    public static final class PITaskTemplateEntity implements PITaskTemplateColumns {
        private PITaskTemplateEntity() {
        }

        /**
         * Creates an iterator over the entities of a cursor.
         *
         * @param cursor The cursor to iterate
         * @param cr     Resolver used to read tags, alarms, attachments and locations, may be null
         * @return The entity iterator.
         */
        public static ParcelableEntityIterator newEntityIterator(Cursor cursor, ContentResolver cr) {
            return new ParcelableEntityIteratorImpl(cursor, cr);
        }

        private static class ParcelableEntityIteratorImpl extends PICursorEntityIterator {
            ContentResolver mResolver;
            public ParcelableEntityIteratorImpl(Cursor cursor, ContentResolver cr) {
                super(cursor);
                mResolver = cr;
            }

            @Override
            public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
                final ContentValues cv = new ContentValues();
                // The template title is copied before _ID and the task columns filled by
                // populateCv.
                PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, PITaskTemplates.TEMPLATE_TITLE);

                long id = cursor.getLong(cursor.getColumnIndexOrThrow(PITaskTemplates._ID));
                cv.put(PITaskTemplates._ID, id);
                PITaskEntity.populateCv(cv, cursor);

                // As with event templates, the cursor moves before the child queries, which depend
                // only on the saved id.
                cursor.moveToNext();
                ParcelableEntity entry = new ParcelableEntity(cv);
                if (mResolver != null) {
                    // Task template children: tags with is_template=1, and reminders, attachments
                    // and locations with the TASK_TEMPLATE codes 3, 5 and 5.
                    PITaskEntity.readTaskTags(mResolver, entry, id, true);
                    readAlarms(mResolver, entry, id, PIReminders.PARENT_TYPE_TASK_TEMPLATE);
                    readAttachments(mResolver, entry, id, PIAttachments.PARENT_TYPE_TASK_TEMPLATE);
                    readLocations(mResolver, entry, id, PILocations.PARENT_TYPE_TASK_TEMPLATE);
                }
                return entry;
            }
        }
    }

    /**
     * A null projection fetches all columns; the selection combines the template flag and event
     * id, e.g. is_template=0 AND event_id=42 for a regular event. Each row becomes a sub-value
     * named by PIAttendees.CONTENT_URI with eleven copied columns, and a null cursor adds nothing.
     */
    public static void readAttendees(final ContentResolver cr, final ParcelableEntity parcelableEntity,
                                     final long itemId, boolean isTemplate) {
        final Cursor attendees = cr.query(PIAttendees.CONTENT_URI, null,
                PIAttendees.IS_TEMPLATE + "=" + (isTemplate ? 1 : 0) + " AND " + PIAttendees.EVENT_ID + "=" + itemId, null, null);
        if (attendees != null) {
            if (attendees.moveToFirst()) {
                do {
                    final ContentValues cvAttendee = new ContentValues();
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(attendees, cvAttendee, PIAttendees._ID);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(attendees, cvAttendee, PIAttendees.DIRTY);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(attendees, cvAttendee, PIAttendees.DELETED);
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(attendees, cvAttendee, PIAttendees.CREATED_DATE);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(attendees, cvAttendee, PIAttendees._SYNC_ID);
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(attendees, cvAttendee, PIAttendees.EVENT_ID);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(attendees, cvAttendee, PIAttendees.ATTENDEE_EMAIL);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(attendees, cvAttendee, PIAttendees.ATTENDEE_NAME);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(attendees, cvAttendee, PIAttendees.ATTENDEE_RELATIONSHIP);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(attendees, cvAttendee, PIAttendees.ATTENDEE_TYPE);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(attendees, cvAttendee, PIAttendees.ATTENDEE_STATUS);

                    Entity.NamedContentValues attendee = new Entity.NamedContentValues(
                            PIAttendees.CONTENT_URI, cvAttendee);
                    parcelableEntity.getSubValues().add(attendee);
                } while (attendees.moveToNext());
            }
            attendees.close();
        }
    }

    /**
     * Projects eleven columns and selects by parent id then parent type, e.g. parent_id=42 AND
     * parent_type=1 for a task; parentType must be a PILocations code. LAT and LONG are copied as
     * doubles and RADIUS as a float, matching PILocationEntity.
     */
    public static void readLocations(final ContentResolver cr, final ParcelableEntity parcelableEntity,
                                     final long itemId, int parentType) {
        final Cursor locations = cr.query(PILocations.CONTENT_URI, new String[] { PILocations._ID, PILocations._SYNC_ID, PILocations.CREATED_DATE, PILocations.DIRTY,
                PILocations.PARENT_TYPE, PILocations.PARENT_ID, PILocations.TITLE, PILocations.DESC, PILocations.LAT, PILocations.LONG, PILocations.RADIUS },
                PILocations.PARENT_ID + "=" + itemId + " AND " + PILocations.PARENT_TYPE + "=" + parentType, null, null);
        if (locations != null) {
            if (locations.moveToFirst()) {
                do {
                    final ContentValues cvLocation = new ContentValues();
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(locations, cvLocation, PILocations._ID);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(locations, cvLocation, PILocations.DIRTY);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(locations, cvLocation, PILocations.DELETED);
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(locations, cvLocation, PILocations.CREATED_DATE);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(locations, cvLocation, PILocations._SYNC_ID);
                    PIDatabaseUtils.cursorIntToContentValuesIfPresent(locations, cvLocation, PILocations.PARENT_TYPE);
                    PIDatabaseUtils.cursorLongToContentValuesIfPresent(locations, cvLocation, PILocations.PARENT_ID);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(locations, cvLocation, PILocations.TITLE);
                    PIDatabaseUtils.cursorStringToContentValuesIfPresent(locations, cvLocation, PILocations.DESC);
                    PIDatabaseUtils.cursorDoubleToContentValuesIfPresent(locations, cvLocation, PILocations.LAT);
                    PIDatabaseUtils.cursorDoubleToContentValuesIfPresent(locations, cvLocation, PILocations.LONG);
                    PIDatabaseUtils.cursorFloatToContentValuesIfPresent(locations, cvLocation, PILocations.RADIUS);

                    Entity.NamedContentValues location = new Entity.NamedContentValues(
                            PILocations.CONTENT_URI, cvLocation);
                    // Each location becomes a sub-value named by PILocations.CONTENT_URI, next to
                    // any reminder and attachment sub-values of the same entity.
                    parcelableEntity.getSubValues().add(location);
                } while (locations.moveToNext());
            }
            locations.close();
        }
    }

    /**
     * Preferences are exposed through three URIs that share the key/value columns, one path per
     * value type, each with a demo twin.
     */
    public static final class PIPref implements PIPrefColumns {

		public static final String CONTENT_STRING = "prefString";
		public static final Uri CONTENT_STRING_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT_STRING);
		public static final Uri CONTENT_STRING_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT_STRING);

		/**
		 * Integer-valued preferences under the path prefInt.
		 */
		public static final String CONTENT_INT = "prefInt";
		public static final Uri CONTENT_INT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT_INT);
		public static final Uri CONTENT_INT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT_INT);
		
		/**
		 * Boolean-valued preferences under the path prefBool.
		 */
		public static final String CONTENT_BOOL = "prefBool";
		public static final Uri CONTENT_BOOL_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + CONTENT_BOOL);
		public static final Uri CONTENT_BOOL_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO + "/" + CONTENT_BOOL);
	}

}
