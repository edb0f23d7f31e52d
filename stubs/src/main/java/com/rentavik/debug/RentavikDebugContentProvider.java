// Stand-in for the debug tool app's provider (com.rentavik.debug.RentavikDebugContentProvider, another app): answers the SDK's queries from an in-memory table.
package com.rentavik.debug;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RentavikDebugContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.rentavik.debug.RentavikDebugContentProvider";

    /**
     * One row per query, by path ("containsprofile", "getglobalsettings", "getlogging", "getactiveconfig"),
     * or "getzonemapping/<pubid>/<zoneid>" for a mapping; each row is column name to value.
     */
    public static final Map<String, Map<String, Object>> ROWS = new ConcurrentHashMap<String, Map<String, Object>>();

    /** Puts a row for the key: pairs of column name and value. */
    public static void answer(String key, Object... columnsAndValues) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        ROWS.put(key, row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String key = uri.getLastPathSegment();
        if ("getzonemapping".equals(key)) {
            key += "/" + uri.getQueryParameter("pubid") + "/" + uri.getQueryParameter("zoneid");
        }
        Map<String, Object> row = ROWS.get(key);
        if (row == null) {
            return new MatrixCursor(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(row.keySet().toArray(new String[0]));
        cursor.addRow(row.values().toArray());
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
