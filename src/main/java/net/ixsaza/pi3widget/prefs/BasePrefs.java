/*
 * Wraps one named SharedPreferences file with typed getters and setters, plus helpers for indexed
 * keys and integer lists. The constructor opens the file and runs setDefaults, which opens one
 * shared editor, lets a subclass stage defaults through setDefaultsOverride and the setDefault
 * methods, then commits them all at once. A default is staged only for a key that is not yet
 * stored, so values already saved are kept. Each plain setter commits its own editor immediately.
 */
package net.ixsaza.pi3widget.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class BasePrefs {

	public Context mCtx;
	public SharedPreferences mPrefs;
	/**
	 * Created by prepareDefaults and committed by commitDefaults. The setDefault methods write
	 * into it, so they belong between those two calls.
	 */
	SharedPreferences.Editor mDefaultsEdit;

	protected BasePrefs(Context ctx, String prefsName) {
		mCtx = ctx;
		mPrefs = ctx.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);

		setDefaults();
	}

	private final void setDefaults() {
		prepareDefaults();
		// Runs inside the BasePrefs constructor, so a subclass override runs before that
		// subclass's own field initializers.
		setDefaultsOverride();
		commitDefaults();
	}

	public synchronized void setDefaultsOverride() {
	}

	public void prepareDefaults() {
		mDefaultsEdit = mPrefs.edit();
	}

	public void commitDefaults() {
		mDefaultsEdit.commit();
	}

	public void setDefaultBoolean(String key, boolean val) {
		// The check reads the stored file, not the pending editor. A stored value is never
		// replaced, and staging the same absent key twice keeps the later value.
		if (!mPrefs.contains(key)) {
			mDefaultsEdit.putBoolean(key, val);
		}
	}

	public void setDefaultFloat(String key, float val) {
		if (!mPrefs.contains(key)) {
			mDefaultsEdit.putFloat(key, val);
		}
	}

	public void setDefaultInt(String key, int val) {
		if (!mPrefs.contains(key)) {
			mDefaultsEdit.putInt(key, val);
		}
	}

	public void setDefaultLong(String key, long val) {
		if (!mPrefs.contains(key)) {
			mDefaultsEdit.putLong(key, val);
		}
	}

	public void setDefaultString(String key, String val) {
		if (!mPrefs.contains(key)) {
			mDefaultsEdit.putString(key, val);
		}
	}

	/**
	 * Separator for indexed keys: key "color" with index 3 becomes "color_index_3".
	 */
	private final static String INDEX = "_index_";

	public void setDefaultBoolean(String key, int index, boolean val) {
		setDefaultBoolean(key + INDEX + index, val);
	}

	public void setDefaultFloat(String key, int index, float val) {
		setDefaultFloat(key + INDEX + index, val);
	}

	public void setDefaultInt(String key, int index, int val) {
		setDefaultInt(key + INDEX + index, val);
	}

	public void setDefaultLong(String key, int index, long val) {
		setDefaultLong(key + INDEX + index, val);
	}

	public void setDefaultString(String key, int index, String val) {
		setDefaultString(key + INDEX + index, val);
	}

	public void setBoolean(String key, boolean val) {
		// A null or empty key makes the call do nothing. Otherwise the single change is committed
		// synchronously on a fresh editor.
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putBoolean(key, val);
			edit.commit();
		}
	}

	public void setFloat(String key, float val) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putFloat(key, val);
			edit.commit();
		}
	}

	public void setInt(String key, int val) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putInt(key, val);
			edit.commit();
		}
	}

	public void setLong(String key, long val) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putLong(key, val);
			edit.commit();
		}
	}

	public void setString(String key, String val) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putString(key, val);
			edit.commit();
		}
	}

	public void setBoolean(String key, int index, boolean val) {
		setBoolean(key + INDEX + index, val);
	}

	public void setFloat(String key, int index, float val) {
		setFloat(key + INDEX + index, val);
	}

	public void setInt(String key, int index, int val) {
		setInt(key + INDEX + index, val);
	}

	public void setLong(String key, int index, long val) {
		setLong(key + INDEX + index, val);
	}

	public void setString(String key, int index, String val) {
		setString(key + INDEX + index, val);
	}

	/**
	 * A missing key reads as false, 0, 0 or the empty string, so a stored zero looks the same as
	 * an absent key unless contains is checked.
	 */
	public boolean getBoolean(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public float getFloat(String key) {
		return mPrefs.getFloat(key, 0f);
	}

	public int getInt(String key) {
		return mPrefs.getInt(key, 0);
	}

	public long getLong(String key) {
		return mPrefs.getLong(key, 0);
	}

	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	public boolean contains(String key) {
		return mPrefs.contains(key);
	}

	public boolean getBoolean(String key, int index) {
		return getBoolean(key + INDEX + index);
	}

	public float getFloat(String key, int index) {
		return getFloat(key + INDEX + index);
	}

	public int getInt(String key, int index) {
		return getInt(key + INDEX + index);
	}

	public long getLong(String key, int index) {
		return getLong(key + INDEX + index);
	}

	public String getString(String key, int index) {
		return getString(key + INDEX + index);
	}

	public boolean contains(String key, int index) {
		return contains(key + INDEX + index);
	}

	/**
	 * Lists are stored as key_0, key_1 and so on, with a plain underscore rather than INDEX.
	 * Reading stops at the first missing index, so with a_0 and a_2 stored only a_0 is returned.
	 */
	public ArrayList<Integer> getIntArrayList(String key) {
		ArrayList<Integer> values = new ArrayList<Integer>();
		int index = 0;
		while (mPrefs.contains(key + "_" + index)) {
			values.add(mPrefs.getInt(key + "_" + index, 0));
			index++;
		}
		return values;
	}

	public int[] getIntArray(String key) {
		ArrayList<Integer> listValues = getIntArrayList(key);
		// An empty list gives a zero-length array.
		int[] listArray = new int[listValues.size()];
		for (int i = 0; i < listValues.size(); i++)
			listArray[i] = listValues.get(i);
		return listArray;
	}

	public boolean isIntArrayEmpty(String key) {
		ArrayList<Integer> values = getIntArrayList(key);
		return values.isEmpty();
	}

	/**
	 * The old contiguous run is removed before the new values are written, so a shorter list
	 * leaves no stale tail. Replacing [1,2,3] with [9] leaves only a_0=9, with everything applied
	 * in one commit.
	 */
	public void setIntArrayList(String key, ArrayList<Integer> values) {
		int index = 0;
		SharedPreferences.Editor e = mPrefs.edit();
		while (mPrefs.contains(key + "_" + index)) {
			e.remove(key + "_" + index);
			index++;
		}
		for (index = 0; index < values.size(); index++) {
			e.putInt(key + "_" + index, values.get(index));
		}
		e.commit();
	}
}
