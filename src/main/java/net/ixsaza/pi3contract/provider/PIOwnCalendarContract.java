/*
 * Declares the content URIs and column names for reading the Informant calendar provider, and
 * turns its cursors into ParcelableEntity objects. Every table URI is an authority root plus a
 * table path, and the Events, Instances and ExtendedProperties tables also build the same path on
 * the demo root. CalendarEntity and EventsEntity each return a PICursorEntityIterator whose
 * per-row callback builds one entity from the current row and then advances the cursor by one row,
 * which is how hasNext later detects the end. Event entities copy the known columns through
 * populateCv. When a resolver is given, they also query each child table by event_id and attach
 * its rows as sub-values keyed by that table's URI.
 */
package net.ixsaza.pi3contract.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Entity;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

import net.ixsaza.pi3contract.Constants;
import net.ixsaza.pi3contract.shared.PICursorEntityIterator;
import net.ixsaza.pi3contract.shared.PIDatabaseUtils;
import net.ixsaza.pi3contract.shared.ParcelableEntity;
import net.ixsaza.pi3contract.shared.ParcelableEntityIterator;

/**
 * Contract of the Informant calendar provider: calendars, events, their instances and the rows
 * that hang off an event. Events, Instances and ExtendedProperties also have a twin under the demo
 * authority.
 */
public class PIOwnCalendarContract {
	public static final String AUTHORITY = Constants.AUTHORITY_CALENDAR;
	public static final String AUTHORITY_DEMO = "net.ixsaza.informantdemo.provider.calendar";
	/**
	 * Each root is the content scheme joined to its authority with "://", and every nested
	 * CONTENT_URI appends a path to one of these roots.
	 */
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);
	public static final Uri CONTENT_URI_DEMO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY_DEMO);

	/**
	 * Columns a sync adapter keeps on every synced row.
	 */
	public static interface SyncColumns {
		public static final String ACCOUNT_NAME = "account_name";
		public static final String ACCOUNT_TYPE = "account_type";
		public static final String _SYNC_ID = "_sync_id";
		public static final String DIRTY = "dirty";
		public static final String DELETED = "deleted";
	}

	public static interface EventsColumns {
		public static final String CALENDAR_ID = "calendar_id";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String EVENT_LOCATION = "eventLocation";
		public static final String EVENT_COLOR = "eventColor";
		public static final String STATUS = "eventStatus";
		public static final String SELF_ATTENDEE_STATUS = "selfAttendeeStatus";
		public static final String DTSTART = "dtstart";
		public static final String DTEND = "dtend";
		public static final String DURATION = "duration";
		public static final String EVENT_TIMEZONE = "eventTimezone";
		public static final String EVENT_END_TIMEZONE = "eventEndTimezone";
		public static final String ALL_DAY = "allDay";
		public static final String ACCESS_LEVEL = "accessLevel";
		public static final String AVAILABILITY = "availability";
		public static final String HAS_ALARM = "hasAlarm";
		public static final String RRULE = "rrule";
		public static final String RDATE = "rdate";
		public static final String EXRULE = "exrule";
		public static final String EXDATE = "exdate";
		public static final String ORIGINAL_SYNC_ID = "original_sync_id";
		public static final String ORIGINAL_INSTANCE_TIME = "originalInstanceTime";
		public static final String ORIGINAL_ALL_DAY = "originalAllDay";
		public static final String ORGANIZER = "organizer";
	}

	/**
	 * Declares no columns beyond _id and the sync columns; CalendarEntity copies whatever columns
	 * the query returns, so calendar column names are read by their literal strings elsewhere.
	 */
	public static final class Calendars implements BaseColumns, SyncColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI, "calendars");
	}

	public static final class Events implements BaseColumns, EventsColumns, SyncColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI, "events");
		public static final Uri CONTENT_URI_DEMO = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI_DEMO, "events");
	}

	/**
	 * Instances are read by a time range appended as two path segments: CONTENT_URI takes
	 * begin/end in millis, CONTENT_BY_DAY_URI takes the first and last Julian day.
	 */
	public static final class Instances implements BaseColumns {
		/**
		 * withAppendedPath treats its argument as an already encoded path, so the slash keeps
		 * "instances" and "when" as two segments, and callers add the range after them.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI, "instances/when");
		public static final Uri CONTENT_URI_DEMO = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI_DEMO, "instances/when");
		public static final Uri CONTENT_BY_DAY_URI = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI, "instances/whenbyday");
	}

	/**
	 * The Attendees, Reminders and ExtendedProperties rows are tied to an event through their
	 * event_id column, which readSubRows filters on.
	 */
	public static final class Attendees implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI, "attendees");
	}

	public static final class Reminders implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI, "reminders");
	}

	public static final class ExtendedProperties implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI, "extendedproperties");
		public static final Uri CONTENT_URI_DEMO = Uri.withAppendedPath(PIOwnCalendarContract.CONTENT_URI_DEMO, "extendedproperties");
	}

	/**
	 * Copies every column of the current row, each with the type the cursor reports for it.
	 */
	private static ContentValues rowToContentValues(Cursor cursor) {
		ContentValues cv = new ContentValues();
		// The type is checked per row, so one column can come out as a Long in one row and a
		// String in another. FIELD_TYPE_NULL falls to default and is stored as an explicit null
		// key rather than left out.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String column = cursor.getColumnName(i);
			switch (cursor.getType(i)) {
			case Cursor.FIELD_TYPE_INTEGER:
				// Integers are always widened to long, so a reader that calls getAsInteger gets
				// the Long narrowed to an int.
				cv.put(column, cursor.getLong(i));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				cv.put(column, cursor.getDouble(i));
				break;
			case Cursor.FIELD_TYPE_STRING:
				cv.put(column, cursor.getString(i));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				cv.put(column, cursor.getBlob(i));
				break;
			default:
				cv.putNull(column);
			}
		}
		return cv;
	}

	public static final class CalendarEntity {
		private CalendarEntity() {
		}

		/**
		 * One entity per calendar row, holding every column the cursor has.
		 */
		public static ParcelableEntityIterator newEntityIterator(Cursor cursor) {
			// The iterator moves the cursor to its first row when it is built. Each call copies
			// one row and then advances, so a cursor with three rows yields three entities before
			// isAfterLast ends the loop.
			return new PICursorEntityIterator(cursor) {
				@Override
				public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
					ParcelableEntity entry = new ParcelableEntity(rowToContentValues(cursor));
					// Advancing here is part of the iterator's contract: without it, hasNext would
					// stay true and next would return the same row forever.
					cursor.moveToNext();
					return entry;
				}
			};
		}
	}

	public static final class EventsEntity {
		private EventsEntity() {
		}

		/**
		 * Creates an iterator over the entities of a cursor.
		 *
		 * @param cursor The cursor to iterate
		 * @param cr     Resolver used to read attendees, reminders, extended properties,
		 *               attachments and locations, may be null
		 */
		public static ParcelableEntityIterator newEntityIterator(Cursor cursor, final ContentResolver cr) {
			return new PICursorEntityIterator(cursor) {
				@Override
				public ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException {
					// getColumnIndexOrThrow makes _id the one mandatory column. A projection
					// without it throws IllegalArgumentException out of next(), while every other
					// column is optional.
					long id = cursor.getLong(cursor.getColumnIndexOrThrow(Events._ID));
					final ContentValues cv = new ContentValues();
					// _id is put first because populateCv never writes it, and it is the key the
					// sub-row queries use.
					cv.put(Events._ID, id);
					populateCv(cv, cursor);
					// The cursor moves on before the sub-row queries run; they use the saved id,
					// not the cursor.
					cursor.moveToNext();

					ParcelableEntity entry = new ParcelableEntity(cv);
					// With a null resolver the entity carries only the event's own values and no
					// sub-values.
					if (cr != null) {
						// The same sub-rows PICalendarContractUtils.commit writes for a new event.
						readSubRows(cr, entry, Attendees.CONTENT_URI, id);
						readSubRows(cr, entry, Reminders.CONTENT_URI, id);
						readSubRows(cr, entry, ExtendedProperties.CONTENT_URI, id);
						PIContract.readAttachments(cr, entry, id, PIContract.PIAttachments.PARENT_TYPE_EVENT);
						PIContract.readLocations(cr, entry, id, PIContract.PILocations.PARENT_TYPE_EVENT);
					}
					return entry;
				}
			};
		}

		/**
		 * Copies the event and sync columns the cursor has; _id is left to the caller.
		 */
		public static void populateCv(ContentValues cv, Cursor cursor) {
			// Each helper copies only when the column exists and is non-null in the current row,
			// so a missing or null column leaves cv as it was, including the _id the caller
			// already put.
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.ACCOUNT_NAME);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.ACCOUNT_TYPE);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events._SYNC_ID);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.DIRTY);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.DELETED);

			// Calendar id and the time columns are read as long so values beyond the int range
			// survive; the flags and enumerated columns are read as int.
			PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, Events.CALENDAR_ID);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.TITLE);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.DESCRIPTION);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.EVENT_LOCATION);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.EVENT_COLOR);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.STATUS);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.SELF_ATTENDEE_STATUS);
			PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, Events.DTSTART);
			PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, Events.DTEND);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.DURATION);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.EVENT_TIMEZONE);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.EVENT_END_TIMEZONE);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.ALL_DAY);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.ACCESS_LEVEL);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.AVAILABILITY);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.HAS_ALARM);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.RRULE);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.RDATE);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.EXRULE);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.EXDATE);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.ORIGINAL_SYNC_ID);
			PIDatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, Events.ORIGINAL_INSTANCE_TIME);
			PIDatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, Events.ORIGINAL_ALL_DAY);
			PIDatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, Events.ORGANIZER);
		}

		/**
		 * Uses a bound argument, e.g. event 42 gives selection "event_id=?" with "42". Each row is
		 * copied whole and added as a NamedContentValues keyed by the queried uri, so a reader can
		 * tell attendees, reminders and extended properties apart. A null cursor adds nothing.
		 */
		private static void readSubRows(ContentResolver cr, ParcelableEntity entry, Uri uri, long eventId) {
			Cursor c = cr.query(uri, null, "event_id=?", new String[] { Long.toString(eventId) }, null);
			if (c != null) {
				while (c.moveToNext()) {
					entry.getSubValues().add(new Entity.NamedContentValues(uri, rowToContentValues(c)));
				}
				c.close();
			}
		}
	}
}
