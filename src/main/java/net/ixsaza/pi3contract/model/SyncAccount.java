/*
 * Holds one sync account's settings and state, and converts them between a JSON string and rows of
 * the sync accounts table. The JSON form carries only id, password and extras, and ContentValues
 * carry every other field but never the id, password or extras. An account built from JSON
 * therefore gets its other fields only through the static updateFromDatabase, which matches table
 * rows to accounts by _id. createInDatabase assigns mId from the inserted row's URI, and
 * updateToDatabase uses mId to address that row.
 */
package net.ixsaza.pi3contract.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import junit.framework.Assert;

import net.ixsaza.pi3contract.provider.PIContract;

import org.json.JSONObject;

/**
 * This class represents a sync account.
 */
public class SyncAccount {
    private static final String KEY_ID = "id";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_EXTRAS = "extras";

    public long mId;
    public String mPassword;
    public int mType;
    public boolean mEnabled;
    public int mColor;
    public String mUsername;
    public long mLastSync;
    public long mLastServerChange;
    public long mTaskCalendarId;
    public long mNoteCalendarId;
    public boolean mSyncPending;
    public JSONObject mExtraParams;

    /**
     * Starts a not-yet-stored account: mId stays 0 and mPassword and mUsername stay null until set
     * by the caller or by createInDatabase.
     */
    public SyncAccount(int type, long taskCalendarId, long noteCalendarId) {
        mType = type;
        mLastSync = 0L;
        mColor = 0xFF336699;
        mLastServerChange = 0L;
        mEnabled = true;
        mTaskCalendarId = taskCalendarId;
        mNoteCalendarId = noteCalendarId;
        mExtraParams = new JSONObject();
        mSyncPending = false;
    }

    /**
     * Any parse failure is swallowed part-way. For example, input without "password" leaves mId
     * set but mPassword and mExtraParams null. Fields not read here keep Java defaults (0, false,
     * null), not the other constructor's defaults.
     */
    public SyncAccount(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mId = jsonObject.getLong(KEY_ID);
            mPassword = jsonObject.getString(KEY_PASSWORD);
            // Extras are optional; a successful parse always leaves mExtraParams non-null.
            if (jsonObject.has(KEY_EXTRAS)) {
                mExtraParams = jsonObject.getJSONObject(KEY_EXTRAS);
            } else {
                mExtraParams = new JSONObject();
            }
        } catch (Exception e) {
            // Ignore, fields not read keep their defaults
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ID, mId);
            jsonObject.put(KEY_PASSWORD, mPassword);
            // Empty extras are left out of the JSON, so reading the string back gives an equal,
            // empty extras object.
            if (mExtraParams != null && mExtraParams.length() != 0) {
                jsonObject.put(KEY_EXTRAS, mExtraParams);
            }
        } catch (Exception e) {
            // Ignore, return what was written so far
        }
        // The result is the same JSON form that the string constructor reads.
        return jsonObject.toString();
    }

    /**
     * Reads every row and copies it into every list entry whose mId matches, so duplicate entries
     * are all updated. Accounts without a row are left unchanged. A null cursor does nothing.
     */
    public static void updateFromDatabase(ContentResolver contentResolver,
            ArrayList<SyncAccount> accounts) {
        // Open cursor
        Cursor cursor = contentResolver
                .query(
                        PIContract.PISyncAccounts.CONTENT_URI,
                        new String[] {
                                "_id", "account_type",
                                "enabled", "color",
                                "username", "lastSync",
                                "lastServerChange", "taskCalendarId",
                                "noteCalendarId", "syncPending"
                        },
                        null, null, null);
        if (cursor != null) {
            // Read the sync accounts table and update the matching accounts.
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is _id because of the projection order above.
                    long id = cursor.getLong(0);
                    for (SyncAccount account : accounts) {
                        if (account.mId == id) {
                            account.updateFromDatabase(cursor);
                        }
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }

    /**
     * Columns are looked up by name and throw if absent, so the cursor must include all nine
     * columns, as the static query's projection does. Integer columns are read as booleans where
     * nonzero means true.
     */
    private void updateFromDatabase(Cursor cursor) {
        mType = cursor.getInt(cursor.getColumnIndexOrThrow("account_type"));
        mEnabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) != 0;
        mColor = cursor.getInt(cursor.getColumnIndexOrThrow("color"));
        mUsername = cursor.getString(cursor.getColumnIndexOrThrow("username"));
        mLastSync = cursor.getLong(cursor.getColumnIndexOrThrow("lastSync"));
        mLastServerChange = cursor.getLong(cursor
                .getColumnIndexOrThrow("lastServerChange"));
        mTaskCalendarId = cursor
                .getLong(cursor.getColumnIndexOrThrow("taskCalendarId"));
        mNoteCalendarId = cursor
                .getLong(cursor.getColumnIndexOrThrow("noteCalendarId"));
        mSyncPending = cursor.getInt(cursor.getColumnIndexOrThrow("syncPending")) != 0;
    }

    /**
     * Booleans are written as 1 or 0, matching how updateFromDatabase reads them back.
     */
    public ContentValues toContentValues() {
        // Create ContentValues
        ContentValues contentValues = new ContentValues();
        contentValues.put("account_type", mType);
        contentValues.put("enabled", mEnabled ? 1 : 0);
        contentValues.put("color", mColor);
        contentValues.put("username", mUsername);
        contentValues.put("lastSync", mLastSync);
        contentValues.put("lastServerChange", mLastServerChange);
        contentValues.put("taskCalendarId", mTaskCalendarId);
        contentValues.put("noteCalendarId", mNoteCalendarId);
        contentValues.put("syncPending", mSyncPending ? 1 : 0);
        return contentValues;
    }

    /**
     * Addresses the row as CONTENT_URI/mId, so mId must already be set by createInDatabase or the
     * JSON constructor.
     */
    public void updateToDatabase(ContentResolver contentResolver) {
        // Get content values
        ContentValues contentValues = toContentValues();

        // Update
        contentResolver.update(PIContract.PISyncAccounts.CONTENT_URI.buildUpon().appendPath("" + mId)
                .build(), contentValues, null, null);
    }

    public static void deleteFromDatabase(ContentResolver contentResolver, long accountId) {
        // Delete
        contentResolver.delete(
                PIContract.PISyncAccounts.CONTENT_URI.buildUpon().appendPath("" + accountId).build(), null,
                null);
    }

    /**
     * The insert must return a URI, or the assertion throws. Its last segment must be numeric: for
     * .../17, mId becomes 17.
     */
    public void createInDatabase(ContentResolver contentResolver) {
        // Get content values
        ContentValues contentValues = toContentValues();

        // Insert
        Uri uri = contentResolver.insert(PIContract.PISyncAccounts.CONTENT_URI, contentValues);
        Assert.assertNotNull(uri);

        // Update our object with new ID
        mId = Long.parseLong(uri.getLastPathSegment());
    }
}
