package com.rentavik.lib.persistance.preferences.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentavik.lib.persistance.IPreferences;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DatabaseBasedPreferences.
 */
public class DatabaseBasedPreferences implements IPreferences {

	/** The log. */
	private static final LoggerExt LOG = LoggerExt.getInstance();

	/** The tag. */
	private static final String TAG = DatabaseBasedPreferences.class
			.getSimpleName();

	/** The Constant INT_CONV. */
	private static final IConverter<Integer> INT_CONV = new IConverter<Integer>() {

		@Override
		public Integer convert(final String value) {
			return Integer.valueOf(value);
		}
	};

	/** The Constant LONG_CONV. */
	private static final IConverter<Long> LONG_CONV = new IConverter<Long>() {

		@Override
		public Long convert(final String value) {
			return Long.valueOf(value);
		}
	};

	/** The Constant BOOLEAN_CONV. */
	private static final IConverter<Boolean> BOOLEAN_CONV = new IConverter<Boolean>() {

		@Override
		public Boolean convert(final String value) {
			return Boolean.valueOf(value);
		}
	};

	/** The Constant STRING_CONV. */
	private static final IConverter<String> STRING_CONV = new IConverter<String>() {

		@Override
		public String convert(final String value) {
			return value;
		}
	};

	/** The dao. */
	private final DaoAdapter<Preferences> mDao;

	/**
	 * Instantiates a new database based preferences.
	 * 
	 * @param context
	 *            the context
	 */
	public DatabaseBasedPreferences(final Context context) {
		// Column names used here must match those in the queries and deletes below, since rows are
		// read and written only through these strings.
		mDao = new DaoAdapter<Preferences>(context) {

			@Override
			public List<Preferences> convertFromCursor(final Cursor c) {
				int indexId = c
						.getColumnIndex("_id");
				int indexName = c
						.getColumnIndex("pref_name");
				int indexValue = c
						.getColumnIndex("pref_value");

				List<Preferences> list = new ArrayList<Preferences>();
				// An empty cursor yields an empty list; a SQL NULL value is kept as null so
				// getValue falls back to the default.
				if (c.moveToFirst()) {
					do {
						Preferences p = new Preferences(c.getString(indexName), //
								(c.isNull(indexValue) ? null : c.getString(indexValue))//
								);
						p.setId(c.getLong(indexId));
						list.add(p);
					} while (c.moveToNext());
				}
				return list;
			}

			@Override
			public ContentValues convertToContentValues(final Preferences push) {
				ContentValues cv = new ContentValues();
				cv.put("pref_name", push
						.getName());
				cv.put("pref_value", push
						.getValue());
				return cv;
			}

			@Override
			public String getTableName() {
				return "preferences";
			}
		};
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
		// Unboxing is safe because getValue returns either a converted value or the primitive
		// default autoboxed.
		return this.<Boolean> getValue(property, defaultValue, BOOLEAN_CONV)
				.booleanValue();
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
		return this.<Long> getValue(property, defaultValue, LONG_CONV)
				.longValue();
	}

	/**
	 * Gets the preferences.
	 * 
	 * @param property
	 *            the property
	 * @return the preferences
	 */
	private Preferences getPreferences(final String property) {
		// The lookup runs inside a transaction and closes the cursor in finally, so a conversion
		// failure cannot leak the cursor.
		return mDao.doInTransaction(new DoInTransaction<Preferences>() {

			@Override
			public Preferences doInTransaction(final SQLiteDatabase db) {
				Cursor query = db
						.query(
								"preferences",
								null,
								"pref_name =  ? ",
								new String[] { property }, null, null, null);
				try {
					List<Preferences> list = mDao.convertFromCursor(query);
					return singleResult(list);
				} finally {
					query.close();
				}
			}
		});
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
		return this.<String> getValue(property, defaultValue, STRING_CONV);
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
		return this.<Integer> getValue(property, defaultValue, INT_CONV)
				.intValue();
	}

	/**
	 * Gets the value.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param property
	 *            the property
	 * @param defaultValue
	 *            the default value
	 * @param converter
	 *            the converter
	 * @return the value
	 */
	private <T> T getValue(final String property, final T defaultValue,
			final IConverter<T> converter) {
		// Stored text that is missing, null or fails to parse returns the default; parse failures
		// are logged, never thrown.
		Preferences p = getPreferences(property);
		String value = null;
		if (p != null && (value = p.getValue()) != null) {
			try {
				return converter.convert(value);
			} catch (Exception exception) {
				LOG.logThrowable(TAG, exception);
				return defaultValue;
			}
		}
		return defaultValue;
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
		putProperty(property, String.valueOf(value));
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
		putProperty(property, String.valueOf(value));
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
		putProperty(property, String.valueOf(value));
	}

	/**
	 * Put property.
	 * 
	 * @param property
	 *            the property
	 * @param value
	 *            the value
	 */
	private void putProperty(final String property, final String value) {
		// Delete then insert in one transaction keeps at most one row per name written here; a
		// failed insert rolls back the delete too.
		mDao.doInTransaction(new DoInTransaction<Void>() {

			@Override
			public Void doInTransaction(final SQLiteDatabase db) {
				db.delete("preferences",
						"pref_name = ?",
						new String[] { property });

				Preferences p = new Preferences(property, value);
				db.insertOrThrow("preferences",
						null, mDao.convertToContentValues(p));
				return null;
			}
		});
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
		// A null value is stored as SQL NULL and read back as the caller's default.
		putProperty(property, value);
	}

	/**
	 * Clear.
	 */
	@Override
	public void clear() {
		mDao.deleteAll();
	}

	/**
	 * Commit.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean commit() {
		// Writes are applied immediately in their own transactions, so there is nothing left to
		// commit.
		return true;
	}

	/**
	 * The Interface IConverter.
	 * 
	 * @param <T>
	 *            the generic type
	 */
	private interface IConverter<T> {

		/**
		 * Convert.
		 * 
		 * @param value
		 *            the value
		 * @return the t
		 */
		T convert(String value);
	}

}
