/*
 * Stores event identifiers with text timestamps in one SQLite table, counts them per identifier
 * over a recent window, and can wipe the table. The singleton holds one helper and one database
 * between calls, so callers open a connection, add, query or reset, then close it. Timestamps use
 * the fixed-width year-first format from ASOManager, so comparing them as strings orders them by
 * time.
 */
package com.quanerex.aso;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class DatabaseManager {

    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private static final String EVENTS_TABLE = "events";
    private static final String COLUMN_EVENT_IDENTIFIER = "event_identifier";
    private static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * The helper compares this with the version stored in the file; any difference drops and
     * recreates the table, losing all events.
     */
    static int DATABASE_VERSION = 1;
    static final String DATABASE_NAME = "aso_db";

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    private ASOSQLiteOpenHelper mSQLiteOpenHelper;
    private SQLiteDatabase mDatabase;

    private DatabaseManager() {
    }

    public boolean openConnection(final Context applicationContext) {

        if (applicationContext == null) {
            throw new IllegalArgumentException("'applicationContext' argument cannot be null");
        }

        // Already open: returns true and ignores the given context.
        if (mDatabase == null || mSQLiteOpenHelper == null) {
            mSQLiteOpenHelper = new ASOSQLiteOpenHelper(applicationContext);

            try {
                // If this throws, the helper stays set but mDatabase stays null, so the next call
                // builds a new helper and retries.
                mDatabase = mSQLiteOpenHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return false;
            }

            return mDatabase != null;
        }

        return true;
    }

    /**
     * Clears both fields even when nothing was open, so the next openConnection starts fresh.
     */
    public void closeConnection() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }

        mDatabase = null;
        mSQLiteOpenHelper = null;
    }

    public void addEventIdentifier(String eventIdentifier) {

        // Without an open connection the event is only logged and dropped; a failed insert is
        // likewise only logged.
        if (mDatabase == null) {
            Log.e(getClass().getSimpleName(), "Cannot add an ASO event to the database. The database connection is closed.");
        } else {
            final ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT_IDENTIFIER, eventIdentifier);
            final String todayStr = new SimpleDateFormat(ASOManager.TIMESTAMP_FORMAT).format(new Date());
            values.put(COLUMN_TIMESTAMP, todayStr);

            if (mDatabase.insert(EVENTS_TABLE, null, values) == -1) {
                Log.e(getClass().getSimpleName(), "Cannot add an ASO event to the database.");
            }
        }
    }

    /**
     * Requires an open connection, since mDatabase is used without a check.
     */
    public Map<String, Integer> getEventIdentifierOccurrences(int maxDays) {
        final Calendar cal = Calendar.getInstance();
        // With maxDays 7 the cutoff is seven days before now; a negative maxDays moves it into the
        // future, so every row falls before it.
        cal.add(Calendar.DATE, -maxDays);
        final Date minDate = cal.getTime();

        // Old rows are deleted, not just skipped, so a later call with a larger window cannot
        // count them again.
        mDatabase.delete(EVENTS_TABLE,
                COLUMN_TIMESTAMP + " < ?",
                new String[] {
                        new SimpleDateFormat(ASOManager.TIMESTAMP_FORMAT).format(minDate)
                });

        // Identifiers with no remaining rows are absent from the result rather than mapped to
        // zero.
        final String query = "SELECT "+COLUMN_EVENT_IDENTIFIER+", COUNT("+COLUMN_EVENT_IDENTIFIER+")" +
                " FROM " + EVENTS_TABLE +
                " GROUP BY " + COLUMN_EVENT_IDENTIFIER;

        final Cursor cursor = mDatabase.rawQuery(query, null);

        final HashMap<String, Integer> ocurrences = new HashMap<String, Integer>();
        try {
            // An empty table gives an empty map.
            if (cursor.moveToFirst()) {
                do {
                    final String eventIdentifier = cursor.getString(0);
                    final int count = cursor.getInt(1);
                    ocurrences.put(eventIdentifier, count);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return ocurrences;
    }

    public void reset() {
        // Needs an open connection; drops and recreates the events table, deleting every event.
        mSQLiteOpenHelper.recreate(mDatabase);
    }

    private static class ASOSQLiteOpenHelper extends SQLiteOpenHelper {

        public ASOSQLiteOpenHelper(Context applicationContext) {
            super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final StringBuilder builder = new StringBuilder("CREATE TABLE ")
                    .append(EVENTS_TABLE)
                    .append(" (")
                    .append(COLUMN_EVENT_IDENTIFIER)
                    .append(" TEXT, ")
                    .append(COLUMN_TIMESTAMP)
                    .append(" TEXT")
                    .append(")");

            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades and downgrades both discard all stored events instead of migrating them.
            recreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreate(db);
        }

        private void recreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE);
            onCreate(db);
        }
    }
}
