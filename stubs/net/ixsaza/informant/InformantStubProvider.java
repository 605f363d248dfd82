/*
 * Stand-in for the Informant app's content providers (a host program that can't be had here).
 * One SQLite-backed ContentProvider, registered under the data and calendar authorities, full and
 * demo, each authority with a database of its own. It stores what is inserted and answers query,
 * update and delete with the selection, arguments and sort order it is handed; nothing is canned.
 * A table is made for each first path segment, and a column for each name the caller uses.
 */
package net.ixsaza.informant;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class InformantStubProvider extends ContentProvider {
	public static final String[] AUTHORITIES = { "net.ixsaza.informant.data", "net.ixsaza.informantdemo.data",
			"net.ixsaza.informant.provider.calendar", "net.ixsaza.informantdemo.provider.calendar" };

	private static final Pattern RELATIVE = Pattern.compile("@(day|time)([+-]\\d+)?(?: (\\d\\d):(\\d\\d))?");
	private static final Pattern NO_SUCH_COLUMN = Pattern.compile("no such column: (\\w++)(?!\\.)");

	private final Map<String, SQLiteDatabase> mDatabases = new HashMap<String, SQLiteDatabase>();

	/** Registers one provider under every Informant authority and returns it. */
	public static InformantStubProvider install() {
		InformantStubProvider provider = Robolectric.setupContentProvider(InformantStubProvider.class, AUTHORITIES[0]);
		for (int i = 1; i < AUTHORITIES.length; i++)
			ShadowContentResolver.registerProviderInternal(AUTHORITIES[i], provider);
		return provider;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private SQLiteDatabase db(Uri uri) {
		SQLiteDatabase db = mDatabases.get(uri.getAuthority());
		if (db == null) {
			db = SQLiteDatabase.create(null);
			mDatabases.put(uri.getAuthority(), db);
		}
		String table = table(uri);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		return db;
	}

	private static String table(Uri uri) {
		return DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(0)).replace('\'', '"');
	}

	/** Adds the column unless the table has it; tells whether it was added. */
	private static boolean addColumn(SQLiteDatabase db, String table, String column) {
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext())
				if (c.getString(1).equalsIgnoreCase(column))
					return false;
		} finally {
			c.close();
		}
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + column + "\" NUMERIC");
		return true;
	}

	/**
	 * The path after the table names the rows: an id, a key, or a range of time or days.
	 */
	private static String pathSelection(Uri uri, String selection, List<String> args) {
		List<String> segments = uri.getPathSegments();
		String where = null;
		if (segments.size() == 2) {
			where = segments.get(0).startsWith("pref") ? "key=?" : "_id=?";
			args.add(0, segments.get(1));
		} else if (segments.size() == 4 && segments.get(1).equals("when")) {
			where = "\"begin\"<? AND \"end\">?";
			args.add(0, segments.get(2));
			args.add(0, segments.get(3));
		} else if (segments.size() == 4 && segments.get(0).equals("tasks")) {
			// A task open at the range's start (no end day, or not yet completed) counts as well.
			where = "startDay<=? AND (endDay=0 OR endDay>=? OR completedDay=0)";
			args.add(0, segments.get(2));
			args.add(0, segments.get(3));
		} else if (segments.size() == 4) {
			where = "startDay<=? AND endDay>=?";
			args.add(0, segments.get(2));
			args.add(0, segments.get(3));
		}
		if (where == null)
			return selection;
		return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
	}

	private static List<String> argList(String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null)
			for (String arg : selectionArgs)
				args.add(arg);
		return args;
	}

	/**
	 * Runs the statement; a column the table does not have yet is added, empty, and the
	 * statement is run again.
	 */
	private interface Statement<T> {
		T run();
	}

	private static <T> T withColumns(SQLiteDatabase db, String table, Statement<T> statement) {
		while (true) {
			try {
				return statement.run();
			} catch (SQLiteException e) {
				Matcher m = NO_SUCH_COLUMN.matcher(String.valueOf(e.getMessage()));
				if (!m.find() || !addColumn(db, table, m.group(1)))
					throw e;
			}
		}
	}

	@Override
	public Cursor query(final Uri uri, String[] projection, String selection, final String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = db(uri);
		final String table = table(uri);
		List<String> args = argList(selectionArgs);
		String where = pathSelection(uri, selection, args);
		String accountId = uri.getQueryParameter("account_id");
		if (accountId != null) {
			where = TextUtils.isEmpty(where) ? "account_id=?" : "(" + where + ") AND account_id=?";
			args.add(accountId);
		}
		StringBuilder columns = new StringBuilder();
		if (projection == null) {
			columns.append("*");
		} else {
			for (String column : projection) {
				if (columns.length() != 0)
					columns.append(",");
				// Plain names are quoted so that a column named like a keyword (desc) can be read.
				columns.append(column.matches("\\w+") ? "`" + column + "`" : column);
			}
		}
		final String sql = "SELECT " + columns + " FROM " + table + (TextUtils.isEmpty(where) ? "" : " WHERE " + where)
				+ (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
		final String[] bound = args.toArray(new String[0]);
		Cursor c = withColumns(db, table, new Statement<Cursor>() {
			public Cursor run() {
				Cursor cursor = db.rawQuery(sql, bound);
				cursor.getCount();
				return cursor;
			}
		});
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = db(uri);
		String table = table(uri);
		for (String column : values.keySet())
			addColumn(db, table, column);
		long id = db.insertOrThrow(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(Uri.parse(uri.getScheme() + "://" + uri.getAuthority() + "/" + uri.getPathSegments().get(0)), id);
	}

	@Override
	public int update(Uri uri, final ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = db(uri);
		final String table = table(uri);
		for (String column : values.keySet())
			addColumn(db, table, column);
		List<String> args = argList(selectionArgs);
		final String where = pathSelection(uri, selection, args);
		final String[] bound = args.toArray(new String[0]);
		int count = withColumns(db, table, new Statement<Integer>() {
			public Integer run() {
				return db.update(table, values, where, bound);
			}
		});
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = db(uri);
		final String table = table(uri);
		List<String> args = argList(selectionArgs);
		final String where = pathSelection(uri, selection, args);
		final String[] bound = args.toArray(new String[0]);
		int count = withColumns(db, table, new Statement<Integer>() {
			public Integer run() {
				return db.delete(table, where, bound);
			}
		});
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Inserts the rows of a data file: a JSON object whose keys are content URIs and whose values
	 * are arrays of rows. A value "@day", "@day+N" or "@day-N" stands for the Julian day N days
	 * from today, "@time+N HH:MM" for that local time N days from today in millis; true and false
	 * are stored as 1 and 0.
	 */
	public static void seed(ContentResolver resolver, String json) throws JSONException {
		JSONObject data = new JSONObject(json);
		for (Iterator<String> uris = data.keys(); uris.hasNext();) {
			String uri = uris.next();
			JSONArray rows = data.getJSONArray(uri);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				ContentValues values = new ContentValues();
				for (Iterator<String> keys = row.keys(); keys.hasNext();) {
					String key = keys.next();
					Object value = row.get(key);
					if (value instanceof String)
						value = relative((String) value);
					if (value instanceof Boolean)
						values.put(key, (Boolean) value ? 1 : 0);
					else if (value instanceof Number && !(value instanceof Double))
						values.put(key, ((Number) value).longValue());
					else if (value instanceof Number)
						values.put(key, (Double) value);
					else
						values.put(key, (String) value);
				}
				resolver.insert(Uri.parse(uri), values);
			}
		}
	}

	private static Object relative(String value) {
		Matcher m = RELATIVE.matcher(value);
		if (!m.matches())
			return value;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
		c.set(Calendar.MINUTE, m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
		long millis = c.getTimeInMillis();
		if (m.group(1).equals("time"))
			return millis;
		return (long) Time.getJulianDay(millis, c.get(Calendar.ZONE_OFFSET) / 1000 + c.get(Calendar.DST_OFFSET) / 1000);
	}
}
