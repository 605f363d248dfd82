/*
 * Exercises the contract helpers against a stub provider under Robolectric. Entities with sub rows
 * are committed through operation batches and read back. Lookups by id and by sync id are checked,
 * and so are event and template properties that are written and then read. Every test starts from
 * the installed stub and seeds its rows through plain inserts, taking the new ids from the
 * returned URIs. Committing an event fills two operation lists, one for each authority, and both
 * are applied before anything is read.
 */
package net.ixsaza.pi3contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import net.ixsaza.informant.InformantStubProvider;
import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3contract.provider.PIOwnCalendarContract;
import net.ixsaza.pi3contract.provider.utils.PICalendarContractUtils;
import net.ixsaza.pi3contract.provider.utils.PIContractUtils;
import net.ixsaza.pi3contract.shared.ParcelableEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContractReadWriteTest {
	private Context mContext;
	private ContentResolver mResolver;

	/**
	 * The stub is installed before the context and resolver are fetched, so every insert and query
	 * in a test goes to it.
	 */
	@Before
	public void setUp() {
		InformantStubProvider.install();
		mContext = RuntimeEnvironment.getApplication();
		mResolver = mContext.getContentResolver();
	}

	/**
	 * Pairs alternate key and value. An Integer or a Long keeps its type and anything else is cast
	 * to String, so a value of another type throws ClassCastException and an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static ContentValues cv(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof Integer)
				values.put((String) pairs[i], (Integer) v);
			else if (v instanceof Long)
				values.put((String) pairs[i], (Long) v);
			else
				values.put((String) pairs[i], (String) v);
		}
		return values;
	}

	/**
	 * Parses the new row's id from the last segment of the URI that insert returns; a null URI
	 * would throw NullPointerException.
	 */
	private long insert(Uri uri, ContentValues values) {
		return Long.parseLong(mResolver.insert(uri, values).getLastPathSegment());
	}

	@Test
	public void taskWithSubRowsIsCommittedAndReadBack() throws Exception {
		ParcelableEntity task = new ParcelableEntity(cv("title", "Pay rent", "startDay", 2460000, "dirty", 1, "_sync_id", "s1"));
		task.addSubValue(PIContract.PITasksTags.CONTENT_URI, cv("tag_id", 7L, "is_template", 0));
		task.addSubValue(PIContract.PIReminders.CONTENT_URI, cv("parent_type", PIContract.PIReminders.PARENT_TYPE_TASK, "date", 1000L));
		task.addSubValue(PIContract.PIAttachments.CONTENT_URI, cv("parent_type", PIContract.PIAttachments.PARENT_TYPE_TASK, "data_uri", "file://a"));
		task.addSubValue(PIContract.PILocations.CONTENT_URI, cv("parent_type", PIContract.PILocations.PARENT_TYPE_TASK, "title", "Home", "desc", "Front door", "_sync_id", "l1"));
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The returned id is used after the batch runs, so it is known before applyBatch. The four
		// queued operations line up with the four sub rows added above.
		long id = PIContractUtils.commitTask(mResolver, task, ops);
		assertEquals(4, ops.size());
		mResolver.applyBatch(PIContract.AUTHORITY, ops);

		// The read-back entity must carry the main columns and one row per sub table, down to the
		// location's description.
		ParcelableEntity read = PIContractUtils.getTask(mContext, null, id);
		assertEquals("Pay rent", read.getEntityValues().getAsString("title"));
		assertEquals(Integer.valueOf(2460000), read.getEntityValues().getAsInteger("startDay"));
		assertEquals(Long.valueOf(7), read.getSubValues(PIContract.PITasksTags.CONTENT_URI).get(0).getAsLong("tag_id"));
		assertEquals(Long.valueOf(1000), read.getSubValues(PIContract.PIReminders.CONTENT_URI).get(0).getAsLong("date"));
		assertEquals("file://a", read.getSubValues(PIContract.PIAttachments.CONTENT_URI).get(0).getAsString("data_uri"));
		assertEquals("Home", read.getSubValues(PIContract.PILocations.CONTENT_URI).get(0).getAsString("title"));
		assertEquals("Front door", read.getSubValues(PIContract.PILocations.CONTENT_URI).get(0).getAsString("desc"));

		// Stripping sync fields also reaches into sub rows, as the location's sync id shows.
		PIContractUtils.removeTaskSyncFields(read);
		assertFalse(read.getEntityValues().containsKey("_sync_id"));
		assertFalse(read.getSubValues(PIContract.PILocations.CONTENT_URI).get(0).containsKey("_sync_id"));

		// A model that already has an id writes nothing.
		assertEquals(id, PIContractUtils.commitTask(mResolver, read, ops = new ArrayList<ContentProviderOperation>()));
		assertTrue(ops.isEmpty());
		// A missing row reads as an empty entity.
		assertEquals(0, PIContractUtils.getTask(mContext, null, 999).getEntityValues().size());
	}

	@Test
	public void noteWithTagsIsCommittedAndReadBack() throws Exception {
		long tagId = insert(PIContract.PITags.CONTENT_URI, cv("tag_title", "Work", "tag_color", 5));
		ParcelableEntity note = new ParcelableEntity(cv("title", "Idea", "pinDay", 2460001));
		note.addSubValue(PIContract.PINotesTags.CONTENT_URI, cv("tag_id", tagId));
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The note's sub row points at a tag inserted first, so the read-back link and getTag
		// resolve to the same id.
		long id = PIContractUtils.commitNote(mResolver, note, ops);
		mResolver.applyBatch(PIContract.AUTHORITY, ops);

		ParcelableEntity read = PIContractUtils.getNote(mContext, null, id);
		assertEquals("Idea", read.getEntityValues().getAsString("title"));
		assertEquals(Long.valueOf(tagId), read.getSubValues(PIContract.PINotesTags.CONTENT_URI).get(0).getAsLong("tag_id"));
		assertEquals("Work", PIContractUtils.getTag(mContext, null, tagId).getEntityValues().getAsString("tag_title"));
	}

	@Test
	public void foldersContextsSmartGroupsAndSyncIds() {
		// Only the folder is given a sync id, so the sync id lookups below use it.
		long folder = insert(PIContract.PIFolders.CONTENT_URI, cv("folder_title", "Home", "_sync_id", "f1", "folder_account_id", 2L));
		long context = insert(PIContract.PIContexts.CONTENT_URI, cv("context_title", "Phone"));
		long group = insert(PIContract.PISmartGroups.CONTENT_URI, cv("title", "Due", "predicate", "x"));

		assertEquals("Home", PIContractUtils.getFolder(mContext, null, folder).getEntityValues().getAsString("folder_title"));
		assertEquals("Phone", PIContractUtils.getContext(mContext, null, context).getEntityValues().getAsString("context_title"));
		assertEquals("Due", PIContractUtils.getSmartGroup(mContext, null, group).getEntityValues().getAsString("title"));
		assertEquals(folder, PIContractUtils.getIdBySyncId(mContext, PIContract.PIFolders.CONTENT_URI, "f1"));
		// An unknown sync id gives 0, while an unknown row id gives null from getSyncIdById.
		assertEquals(0, PIContractUtils.getIdBySyncId(mContext, PIContract.PIFolders.CONTENT_URI, "none"));
		assertEquals("f1", PIContractUtils.getSyncIdById(mContext, PIContract.PIFolders.CONTENT_URI, folder));
		assertNull(PIContractUtils.getSyncIdById(mContext, PIContract.PIFolders.CONTENT_URI, 99));
	}

	@Test
	public void calendarsVisibilityAndAccounts() {
		long shown = insert(PIContract.PICalendars.CONTENT_URI, cv("calendar_displayName", "Tasks", "visible", 1));
		long hidden = insert(PIContract.PICalendars.CONTENT_URI, cv("calendar_displayName", "Notes", "visible", 0));
		// The account row names the shown calendar as its task calendar and the hidden one as its
		// note calendar.
		insert(PIContract.PISyncAccounts.CONTENT_URI, cv("taskCalendarId", shown, "noteCalendarId", hidden));

		assertTrue(PIContractUtils.isCalendarVisible(mContext, shown));
		assertFalse(PIContractUtils.isCalendarVisible(mContext, hidden));
		// An id with no calendar row at all reads as not visible.
		assertFalse(PIContractUtils.isCalendarVisible(mContext, 42));
		// getCalendarAccounts(true) maps task calendar ids and false maps note calendar ids, each
		// to the account row's id, here 1.
		assertEquals(Long.valueOf(1), PIContractUtils.getCalendarAccounts(mContext, true).get(shown));
		assertEquals(Long.valueOf(1), PIContractUtils.getCalendarAccounts(mContext, false).get(hidden));
		// The unknown sync id must give 0, and the conditional turns that into 1 for the
		// assertion.
		assertEquals(1, PIContract.PICalendars.getCalendarIdBySyncId(mResolver, "x") == 0 ? 1 : 0);
	}

	@Test
	public void eventWithSubRowsIsCommittedAndReadBack() throws Exception {
		// The calendar goes through the own-calendar contract, whose operations are applied under
		// the calendar authority rather than the PI one.
		long calendar = insert(PIOwnCalendarContract.Calendars.CONTENT_URI, cv("calendar_displayName", "Home", "calendar_color", 0xff0000));
		ParcelableEntity event = new ParcelableEntity(cv("title", "Dentist", "calendar_id", calendar, "dtstart", 1000L, "dtend", 2000L,
				"eventLocation", "Clinic", "_sync_id", "e1", "account_name", "me"));
		event.addSubValue(PIOwnCalendarContract.Attendees.CONTENT_URI, cv("attendeeName", "Ann"));
		event.addSubValue(PIOwnCalendarContract.Reminders.CONTENT_URI, cv("minutes", 10));
		PICalendarContractUtils.saveEventProperty(event, "net.ixsaza.pi3.tags", "1,2");
		// The event has eventLocation but no location sub row yet, so the first call adds one
		// titled from it.
		PICalendarContractUtils.addMissingLocations(event);
		PICalendarContractUtils.addMissingLocations(event); // the second call finds it
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ArrayList<ContentProviderOperation> androidOps = new ArrayList<ContentProviderOperation>();
		// Three operations are queued for the calendar authority and one for the PI authority, and
		// the returned id is used after both batches.
		long id = PICalendarContractUtils.commit(mResolver, event, ops, androidOps);
		assertEquals(3, androidOps.size());
		assertEquals(1, ops.size());
		// The calendar batch runs first and the PI batch follows.
		mResolver.applyBatch(Constants.AUTHORITY_CALENDAR, androidOps);
		mResolver.applyBatch(PIContract.AUTHORITY, ops);

		ParcelableEntity read = PICalendarContractUtils.getEvent(mContext, null, id);
		assertEquals("Dentist", read.getEntityValues().getAsString("title"));
		assertEquals("Ann", read.getSubValues(PIOwnCalendarContract.Attendees.CONTENT_URI).get(0).getAsString("attendeeName"));
		assertEquals("1,2", PICalendarContractUtils.loadEventPropertyAsString(read, "net.ixsaza.pi3.tags"));
		assertEquals("1,2", PICalendarContractUtils.loadEventPropertyAsString(mResolver, id, "net.ixsaza.pi3.tags"));
		ContentValues location = event.getSubValues(PIContract.PILocations.CONTENT_URI).get(0);
		assertEquals("Clinic", location.getAsString("title"));
		// The commit wrote the new event id into parent_id of the location on the entity it was
		// given, and not only into the queued operation.
		assertEquals(Long.toString(id), location.getAsString("parent_id"));
		assertEquals("Home", PICalendarContractUtils.getCalendar(mContext, calendar).getEntityValues().getAsString("calendar_displayName"));
		assertEquals("Dentist", PICalendarContractUtils.getEvent(mContext, null, "title=?", new String[] { "Dentist" }).getEntityValues().getAsString("title"));

		ContentValues exception = new ContentValues();
		// The exception takes the parent's sync id as original_sync_id and 5000 as
		// originalInstanceTime, and with the last argument true its eventStatus is 2.
		PICalendarContractUtils.setupException(read.getEntityValues(), exception, 5000, 6000, true);
		assertEquals("e1", exception.getAsString("original_sync_id"));
		assertEquals(Long.valueOf(5000), exception.getAsLong("originalInstanceTime"));
		assertEquals(Integer.valueOf(2), exception.getAsInteger("eventStatus"));

		// removeSyncFields drops the account name as well as the sync id.
		PICalendarContractUtils.removeSyncFields(read);
		assertFalse(read.getEntityValues().containsKey("_sync_id"));
		assertFalse(read.getEntityValues().containsKey("account_name"));
	}

	@Test
	public void eventPropertiesInNotesAndTags() {
		long work = insert(PIContract.PITags.CONTENT_URI, cv("tag_title", "Work"));
		long home = insert(PIContract.PITags.CONTENT_URI, cv("tag_title", "Home"));
		long id = insert(PIOwnCalendarContract.Events.CONTENT_URI, cv("title", "Meet", "description", "Agenda"));

		// Tags are saved by id but written into the notes as titles: "Tags: ", then the titles
		// joined by a fullwidth comma, then "<br>" before the description.
		PICalendarContractUtils.saveEventTags(mResolver, id, work + "," + home);
		assertEquals("Tags: Work\uff0cHome<br>Agenda", PICalendarContractUtils.getNotes(mResolver, id));
		// The ids come back in the order they were saved.
		long[] tags = PICalendarContractUtils.loadEventTagsAsLong(mResolver, id);
		assertEquals(work, tags[0]);
		assertEquals(home, tags[1]);
		// cleanNotes removes the property line and leaves only the description.
		assertEquals("Agenda", PICalendarContractUtils.cleanNotes(PICalendarContractUtils.getNotes(mResolver, id)));
		// A second property goes first, so the tags line now follows a "<br>".
		PICalendarContractUtils.setPropertyToNotes(mResolver, id, "Icon", "clock");
		// The tags line is still found after another property line is put in front of it.
		assertEquals(home, PICalendarContractUtils.loadEventTagsAsLong(mResolver, id)[1]);
		assertEquals("Agenda", PICalendarContractUtils.cleanNotes(PICalendarContractUtils.getNotes(mResolver, id)));

		// The color comes back as the same int, high byte included.
		PICalendarContractUtils.saveEventColor(mResolver, id, 0xff112233);
		assertEquals(0xff112233, PICalendarContractUtils.loadEventColor(mResolver, id));
	}

	@Test
	public void templatesAreWrittenAndRead() {
		long template = insert(PIContract.PIEventTemplates.CONTENT_URI, cv("template_title", "Standup", "title", "Daily standup"));
		// Color, tags and icon are written through the resolver, then read back from the loaded
		// template entity rather than by separate queries.
		PICalendarContractUtils.saveTemplateColor(mResolver, template, 0xff00ff00);
		PICalendarContractUtils.saveTemplateTags(mResolver, template, new long[] { 3, 4 });
		PICalendarContractUtils.saveTemplateIcon(mResolver, template, "clock");

		ParcelableEntity read = PIContractUtils.getEventTemplate(mContext, null, template);
		assertEquals("Standup", read.getEntityValues().getAsString("template_title"));
		assertEquals("Daily standup", read.getEntityValues().getAsString("title"));
		assertEquals(0xff00ff00, PICalendarContractUtils.loadTemplateColor(read));
		assertEquals(4, PICalendarContractUtils.loadTemplateTagsAsLong(read)[1]);
		assertEquals("clock", PICalendarContractUtils.loadTemplateIcon(read));

		long taskTemplate = insert(PIContract.PITaskTemplates.CONTENT_URI, cv("template_title", "Chore", "title", "Clean"));
		// This link is inserted by hand with is_template 1, and getTaskTemplate returns it as its
		// only tag sub row.
		insert(PIContract.PITasksTags.CONTENT_URI, cv("task_id", taskTemplate, "tag_id", 9L, "is_template", 1));
		ParcelableEntity taskRead = PIContractUtils.getTaskTemplate(mContext, null, taskTemplate);
		assertEquals("Clean", taskRead.getEntityValues().getAsString("title"));
		assertEquals(1, taskRead.getSubValues(PIContract.PITasksTags.CONTENT_URI).size());
	}
}
