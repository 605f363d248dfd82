package net.ixsaza.pi3contract.shared;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Copies single cursor columns into ContentValues. Each copy happens only when the cursor has the
 * column and its value in the current row is not null; otherwise the values are left as they are.
 */
public class PIDatabaseUtils
{
	private static int presentIndex(Cursor cursor, String column)
	{
		int index = cursor.getColumnIndex(column);
		return (index != -1 && !cursor.isNull(index)) ? index : -1;
	}

	public static void cursorIntToContentValuesIfPresent(Cursor cursor, ContentValues values, String column)
	{
		int index = presentIndex(cursor, column);
		if(index != -1)
			values.put(column, cursor.getInt(index));
	}

	public static void cursorLongToContentValuesIfPresent(Cursor cursor, ContentValues values, String column)
	{
		int index = presentIndex(cursor, column);
		if(index != -1)
			values.put(column, cursor.getLong(index));
	}

	public static void cursorStringToContentValuesIfPresent(Cursor cursor, ContentValues values, String column)
	{
		int index = presentIndex(cursor, column);
		if(index != -1)
			values.put(column, cursor.getString(index));
	}

	public static void cursorDoubleToContentValuesIfPresent(Cursor cursor, ContentValues values, String column)
	{
		int index = presentIndex(cursor, column);
		if(index != -1)
			values.put(column, cursor.getDouble(index));
	}

	public static void cursorFloatToContentValuesIfPresent(Cursor cursor, ContentValues values, String column)
	{
		int index = presentIndex(cursor, column);
		if(index != -1)
			values.put(column, cursor.getFloat(index));
	}
}
