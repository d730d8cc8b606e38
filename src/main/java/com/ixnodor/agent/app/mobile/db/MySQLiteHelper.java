/*
 * Opens the SQLite file that holds stored events; SQLiteOpenHelper runs onCreate on first open and
 * onUpgrade when the file's version is older than DATABASE_VERSION.
 */
package com.ixnodor.agent.app.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The agent's database with the single table events(_id, event, type, timestamp); the column
 * order is the one EventsDatasource reads with "select *".
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ixnodor_events.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * "if not exists" keeps this statement harmless when onCreate is reached again through
     * onUpgrade.
     */
    private static final String CREATE_EVENTS = "create table if not exists events ("
            + "_id integer primary key autoincrement, "
            + "event text not null, "
            + "type text not null, "
            + "timestamp integer not null)";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EVENTS);
        // The timestamp index lets lookups by time avoid a full table scan.
        db.execSQL("create index if not exists events_timestamp on events(timestamp)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops every stored, unsent event rather than migrating it.
        db.execSQL("drop table if exists events");
        onCreate(db);
    }
}
