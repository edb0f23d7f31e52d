package com.rentavik.lib.persistance;

/**
 * Interface-wrapper for setting and reading values from
 * preferences-like data storage.
 */
public interface IPreferences {

    /**
     * Sets long value by key.
     * @param key of the value to be set
     * @param longValue is long value to be set
     */
    void putLong(String key, long longValue);

    /**
     * Sets integer value by key
     * @param key of the value to be set
     * @param intValue integer value
     */
    void putInt(String key, int intValue);

    /**
     * Sets boolean value by key
     * @param key of the value to be set
     * @param boolValue boolean value
     */
    void putBoolean(String key, boolean boolValue);

    /**
     * Sets String value by key
     * @param key of the value to be set
     * @param value String value
     */
    void putString(String key, String value);

    /**
     * Gets long value from preferences/storage for key.
     * @param key key that should be used for searching value in preferences.
     * @param defValue default value that should be returned if key is not saved
     * @return element value, if no element then method returns defValue
     */
    long getLong(String key, long defValue);

    /**
     * Gets boolean value from storage for appropriate key.
     * @param key The key that should be used for searching in preferences store.
     * @param defValue default value that should be returned if key is not saved.
     * @return saved value depending from key return given value, if no value saved yet then method returns defValue.
     */
    boolean getBoolean(String key, boolean defValue);

    /**
     * Gets String value from storage for {@code key}
     * @param key The key that should be used for searching in preferences store.
     * @param defValue default value that should be returned if key is not saved.
     * @return saved value depending from key return given value, if no value saved yet then method returns defValue.
     */
    String getString(String key, String defValue);

    /**
     * Gets integer value from storage for {@code key}
     * @param key The key that should be used for searching in preferences store.
     * @param defValue default value that should be returned if key is not saved.
     * @return saved value depending from key return given value, if no value saved yet then method returns defValue.
     */
    int getInt(String key, int defValue);

    /**
     * Cleans up all saved data.
     */
    void clear();

    /**
     * Forces commit to storage.
     * Implementations should always return value and it could be
     * used in future for recommitting or showing errors to developers.
     * @return true if commit is successful
     */
    boolean commit();

}
