package com.rentavik.lib.persistance.preferences.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.persistance.IPreferences;

/**
 * The Class FileBasedPreferences.
 */
public class FileBasedPreferences implements IPreferences {

	/** The prefs. */
	private final SharedPreferences mPrefs;

	/** The editor. */
	private final SharedPreferences.Editor mEditor;

	/**
	 * Instantiates a new file based preferences.
	 * 
	 * @param context
	 *            the context
	 * @param fileName
	 *            the file name
	 */
	public FileBasedPreferences(final Context context, final String fileName) {
		// One editor is shared by all puts; changes stay invisible to the getters until commit is
		// called.
		mPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	/**
	 * Put long.
	 * 
	 * @param property
	 *            the property
	 * @param value
	 *            the value
	 */
	@Override
	public void putLong(final String property, final long value) {
		mEditor.putLong(property, value);
	}

	/**
	 * Put int.
	 * 
	 * @param property
	 *            the property
	 * @param value
	 *            the value
	 */
	@Override
	public void putInt(final String property, final int value) {
		mEditor.putInt(property, value);
	}

	/**
	 * Put boolean.
	 * 
	 * @param property
	 *            the property
	 * @param value
	 *            the value
	 */
	@Override
	public void putBoolean(final String property, final boolean value) {
		mEditor.putBoolean(property, value);
	}
	
	/**
	 * Put string.
	 * 
	 * @param property
	 *            the property
	 * @param value
	 *            the value
	 */
	@Override
	public void putString(final String property, final String value) {
		mEditor.putString(property, value);
	}
	
	/**
	 * Gets the long.
	 * 
	 * @param property
	 *            the property
	 * @param defaultValue
	 *            the default value
	 * @return the long
	 */
	@Override
	public long getLong(final String property, final long defaultValue) {
		return mPrefs.getLong(property, defaultValue);
	}

	/**
	 * Gets the boolean.
	 * 
	 * @param property
	 *            the property
	 * @param defaultValue
	 *            the default value
	 * @return the boolean
	 */
	@Override
	public boolean getBoolean(final String property, final boolean defaultValue) {
		return mPrefs.getBoolean(property, defaultValue);
	}
	
	/**
	 * Gets the string.
	 * 
	 * @param property
	 *            the property
	 * @param defaultValue
	 *            the default value
	 * @return the string
	 */
	@Override
	public String getString(final String property, final String defaultValue) {
		return mPrefs.getString(property, defaultValue);
	}
	
	/**
	 * Gets the int.
	 * 
	 * @param property
	 *            the property
	 * @param defaultValue
	 *            the default value
	 * @return the int
	 */
	@Override
	public int getInt(final String property, final int defaultValue) {
		return mPrefs.getInt(property, defaultValue);
	}

	/**
	 * Clear.
	 */
	@Override
	public void clear() {
		// Clear only marks the editor; stored values remain until commit.
		mEditor.clear();
	}

	/**
	 * Commit.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean commit() {
		// Applies every pending put and clear at once and returns whether the write succeeded.
		return mEditor.commit();
	}
}
