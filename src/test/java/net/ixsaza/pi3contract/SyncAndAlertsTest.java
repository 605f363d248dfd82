/*
 * Checks the sync helpers and the scheduling of task alerts against the stub provider under
 * Robolectric. Rows are seeded with a dirty flag, a deleted flag, a sync id and one account or
 * calendar column. The helpers are expected to sort rows by those four values into indexes,
 * modified lists and deleted lists. The alert test uses Robolectric's shadow of the alarm manager
 * to see which alarms get set.
 */
package net.ixsaza.pi3contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import net.ixsaza.informant.InformantStubProvider;
import net.ixsaza.pi3contract.model.SyncAccount;
import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3contract.shared.ParcelableEntity;
import net.ixsaza.pi3contract.shared.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SyncAndAlertsTest {
	private Context mContext;
	private ContentResolver mResolver;

	@Before
	public void setUp() {
		InformantStubProvider.install();
		mContext = RuntimeEnvironment.getApplication();
		mResolver = mContext.getContentResolver();
	}

	/**
	 * Each row gets a title, both flags, a sync id and one scope column whose name and value the
	 * caller picks, for example folder_account_id 3. The id is parsed from the returned URI.
	 */
	private long insert(Uri uri, String title, int dirty, int deleted, String syncId, String scope, long scopeId) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("dirty", dirty);
		values.put("deleted", deleted);
		values.put("_sync_id", syncId);
		values.put(scope, scopeId);
		return Long.parseLong(mResolver.insert(uri, values).getLastPathSegment());
	}

	@Test
	public void syncIndexesAndModifiedAndDeletedLists() {
		// A is dirty in account 3, B is deleted with a sync id, C belongs to account 4, and D is
		// deleted without a sync id.
		long f1 = insert(PIContract.PIFolders.CONTENT_URI, "A", 1, 0, "fa", "folder_account_id", 3);
		insert(PIContract.PIFolders.CONTENT_URI, "B", 0, 1, "fb", "folder_account_id", 3);
		insert(PIContract.PIFolders.CONTENT_URI, "C", 1, 0, "fc", "folder_account_id", 4);
		insert(PIContract.PIFolders.CONTENT_URI, "D", 0, 1, null, "folder_account_id", 3);

		assertEquals(Long.valueOf(f1), SyncUtils.buildFolderIndex(mResolver, 3).get("fa"));
		// The index counts all three folders of account 3, the deleted ones and the one without a
		// sync id included, and leaves out C.
		assertEquals(3, SyncUtils.buildFolderIndex(mResolver, 3).size());
		// Modified means dirty and not deleted within the account, so only A qualifies.
		ArrayList<ParcelableEntity> modified = SyncUtils.getModifiedFolders(mResolver, null, 3);
		assertEquals(1, modified.size());
		assertEquals(Long.valueOf(f1), modified.get(0).getEntityValues().getAsLong("_id"));
		// D is deleted too but has no sync id, so only B's sync id is listed.
		assertEquals(Arrays.asList("fb"), SyncUtils.getDeletedFolders(mResolver, 3));

		// The child is inserted first, so the order checked below cannot come from insertion
		// order.
		long child = insert(PIContract.PITasks.CONTENT_URI, "child", 1, 0, "t1", "calendar_id", 8);
		long parent = insert(PIContract.PITasks.CONTENT_URI, "parent", 1, 0, "t2", "calendar_id", 8);
		ContentValues parentIds = new ContentValues();
		parentIds.put("parentId", parent);
		mResolver.update(PIContract.PITasks.CONTENT_URI, parentIds, "_id=" + child, null);
		// A parentId of 0 marks the parent as a top-level task.
		parentIds.put("parentId", 0);
		mResolver.update(PIContract.PITasks.CONTENT_URI, parentIds, "_id=" + parent, null);
		ArrayList<ParcelableEntity> tasks = SyncUtils.getModifiedTasks(mResolver, new String[] { "_id", "title", "parentId" }, 8);
		// Top level tasks come before their children.
		assertEquals("parent", tasks.get(0).getEntityValues().getAsString("title"));
		assertEquals("child", tasks.get(1).getEntityValues().getAsString("title"));

		ContentValues note = new ContentValues();
		note.put("voiceNote", 0);
		// The note is deleted but not dirty, so it shows up among deleted notes by its sync id and
		// not among modified ones.
		insert(PIContract.PINotes.CONTENT_URI, "n", 0, 1, "n1", "calendar_id", 8);
		mResolver.update(PIContract.PINotes.CONTENT_URI, note, null, null);
		assertEquals(Arrays.asList("n1"), SyncUtils.getDeletedNotes(mResolver, 8));
		assertTrue(SyncUtils.getModifiedNotes(mResolver, null, 8).isEmpty());

		// Tags are scoped by account_id, so account 3 sees only one of these two.
		insert(PIContract.PITags.CONTENT_URI, "tag", 1, 0, "g1", "account_id", 3);
		insert(PIContract.PITags.CONTENT_URI, "other", 1, 0, "g2", "account_id", 4);
		assertEquals(1, SyncUtils.buildTagIndex(mResolver, 3).size());
		assertEquals("g1", SyncUtils.getModifiedTags(mResolver, 3).get(0).getEntityValues().getAsString("_sync_id"));

		ContentValues link = new ContentValues();
		link.put("task_id", 3);
		link.put("tag_id", 10);
		// Two links for task 3 give a list under key 3 with both tag ids, in the order they were
		// inserted.
		mResolver.insert(PIContract.PITasksTags.CONTENT_URI, link);
		link.put("tag_id", 11);
		mResolver.insert(PIContract.PITasksTags.CONTENT_URI, link);
		assertEquals(Arrays.asList(10L, 11L), SyncUtils.buildTagIndex(mResolver, PIContract.PITasksTags.CONTENT_URI, "task_id", "tag_id", null).get(3L));
	}

	@Test
	public void syncAccountStoresItselfAndItsJson() throws Exception {
		// The third argument, 6, is later read back as mNoteCalendarId.
		SyncAccount account = new SyncAccount(PIContract.PISyncAccounts.TYPE_GTASK, 5, 6);
		account.mUsername = "me";
		account.mPassword = "secret";
		account.mExtraParams.put("server", "local");
		// Creating the row gives the account a positive id.
		account.createInDatabase(mResolver);
		assertTrue(account.mId > 0);

		// The text form alone is enough to rebuild the account with its id, password and extra
		// parameters.
		SyncAccount copy = new SyncAccount(account.toString());
		assertEquals(account.mId, copy.mId);
		assertEquals("secret", copy.mPassword);
		assertEquals("local", copy.mExtraParams.getString("server"));

		account.mLastSync = 1234;
		account.mEnabled = false;
		// updateFromDatabase refreshes each listed account from its stored row: last sync and the
		// enabled flag change, while username and note calendar stay the same.
		account.updateToDatabase(mResolver);
		SyncAccount.updateFromDatabase(mResolver, new ArrayList<SyncAccount>(Arrays.asList(copy)));
		assertEquals(1234, copy.mLastSync);
		assertFalse(copy.mEnabled);
		assertEquals("me", copy.mUsername);
		assertEquals(6, copy.mNoteCalendarId);

		// After the row is deleted, a copy rebuilt from the text form ends with a null username
		// once it is refreshed.
		SyncAccount.deleteFromDatabase(mResolver, account.mId);
		SyncAccount gone = new SyncAccount(account.toString());
		SyncAccount.updateFromDatabase(mResolver, new ArrayList<SyncAccount>(Arrays.asList(gone)));
		assertEquals(null, gone.mUsername);
	}

	@Test
	public void taskAlertsAreFoundAndScheduled() {
		long now = System.currentTimeMillis();
		ContentValues task = new ContentValues();
		task.put("title", "Call");
		long taskId = Long.parseLong(mResolver.insert(PIContract.PITasks.CONTENT_URI, task).getLastPathSegment());

		// Five alerts: two ahead of now, two a minute past that share one time, and one two days
		// past.
		assertNotNull(PIContract.PITaskAlerts.insert(mResolver, taskId, 2, now + 60000));
		PIContract.PITaskAlerts.insert(mResolver, taskId, 3, now + 120000);
		PIContract.PITaskAlerts.insert(mResolver, taskId, 4, now - 60000);
		PIContract.PITaskAlerts.insert(mResolver, taskId, 5, now - 60000);
		PIContract.PITaskAlerts.insert(mResolver, taskId, 6, now - 2 * AlarmManager.INTERVAL_DAY);

		// The next alarm is the earliest alert time after the given moment; with none after now +
		// 200000 the result is -1.
		assertEquals(now + 60000, PIContract.PITaskAlerts.findNextAlarmTime(mResolver, now));
		assertEquals(-1, PIContract.PITaskAlerts.findNextAlarmTime(mResolver, now + 200000));
		// A match needs the task id, the second value and the exact time; changing any one of them
		// fails.
		assertTrue(PIContract.PITaskAlerts.alarmExists(mResolver, taskId, 2, now + 60000));
		assertFalse(PIContract.PITaskAlerts.alarmExists(mResolver, taskId, 2, now + 90000));
		assertFalse(PIContract.PITaskAlerts.alarmExists(mResolver, taskId, 9, now));
		assertTrue(PIContract.PITaskAlerts.taskExists(mResolver, taskId));
		// taskExists looks for the task row itself, so the next id up is not found.
		assertFalse(PIContract.PITaskAlerts.taskExists(mResolver, taskId + 1));

		AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = Shadows.shadowOf(manager);
		// The two alerts missed a minute ago share one time, so one alarm; the one two days old is left.
		PIContract.PITaskAlerts.rescheduleMissedAlarms(mResolver, mContext, manager);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(now - 60000, alarms.getNextScheduledAlarm().triggerAtTime);

		// Passing null as the second argument still adds an alarm at the given time, and it is the
		// last one in the list.
		PIContract.PITaskAlerts.scheduleAlarm(mContext, null, now + 60000);
		assertEquals(now + 60000, alarms.getScheduledAlarms().get(alarms.getScheduledAlarms().size() - 1).triggerAtTime);
	}
}
