/*
 * Opens, or creates on first use, the SQLite database gsdb at version 1 and logs each open; its
 * create and upgrade hooks add no schema.
 */
package com.braneria.android.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for managing database.
 */
class DbHelper extends SQLiteOpenHelper {

    public static final Logger log = new Logger(DbHelper.class, 6);
    
    private static final String dbName = "gsdb";
    /**
     * A higher value makes the framework call onUpgrade on the next open.
     */
    private static final int dbVersion = 1;
    
    public DbHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        log.verbose("onOpen()");
        super.onOpen(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
