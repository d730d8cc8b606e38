/*
 * Stores monitoring events in the SQLite table events (_id, event, type, timestamp) and serves
 * them oldest-first for upload. open must run before use; if it fails, database stays null and the
 * read and delete methods fall back to empty lists, 0 or -1. Crash and ANR events (types
 * thread_breakdowns and nest_anr) are not written directly: insert stashes each one in
 * IxnodorSharedPreferences under a key listed in a ||-separated index. The next insert of any
 * other type replays the stash into the table and removes each entry once its row is stored, while
 * ordinary events are written on a three-thread pool.
 */
package com.ixnodor.agent.app.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class EventsDatasource {
    public static final String TAG = "EventsDatasource";

    /**
     * Preference key holding the ||-separated index of stashed crash/ANR keys, for example
     * ||k1||k2.
     */
    private static final String CRASH_ANR_KEY = "Ixnodor_Crash_ANR_Key_Array";

    /**
     * Shared by all instances; runs insert_ for ordinary events off the caller's thread.
     */
    private static ExecutorService es = Executors.newFixedThreadPool(3);

    private IxnodorSharedPreferences mCrash_ANRShared = null;

    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    private String[] allColumns = new String[]{"_id", "event", "type", "timestamp"};

    public EventsDatasource(Context context) {
        this.dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Must be called before any other method; a failure leaves database null.
     */
    public void open() {
        try {
            this.database = this.dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            this.database = null;
        }
    }

    public void close() {
        this.dbHelper.close();
    }

    /**
     * Synchronized, so stash writes and replays from different callers do not interleave; the
     * queued insert_ of ordinary events runs outside that lock. mCrash_ANRShared is set here, and
     * insertCrash_ANR and insert_ rely on it.
     */
    public synchronized void insert(final String event, final String type,final long time) {
        try {
            if (mCrash_ANRShared == null){
                mCrash_ANRShared = IxnodorSharedPreferences.getInstance();
            }
            if (type.equals("thread_breakdowns") || type.equals("nest_anr")){
                // crash/ANR events are stashed in shared preferences until the next regular insert
                String key = type + "_" + (System.currentTimeMillis() + System.nanoTime());
                if (key == null || key.equals("")){
                    return;
                }
                // The key joins the index only after its event is committed; the first key gets a
                // leading ||, so the index reads ||k1, then ||k1||k2.
                if (mCrash_ANRShared.putString(key,event)){
                    String key_array = mCrash_ANRShared.getString(CRASH_ANR_KEY);
                    StringBuffer buffer = new StringBuffer();
                    if(key_array == null || key_array.equals("")){
                        buffer.append("||" + key);
                    }else {
                        buffer.append(key_array + "||");
                        buffer.append(key);
                    }
                    mCrash_ANRShared.putString(CRASH_ANR_KEY,buffer.toString());
                }
            }else {
                // Stashed crash/ANR events are replayed synchronously first, so they reach the
                // table before this event, which is queued on es.
                insertCrash_ANR();

                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        insert_(event,type,time);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Writes one row and returns it as read back, or null if the database is closed or any step
     * throws. type may be a stash key such as nest_anr_<n>; contains() maps it back to the base
     * type and keeps the full key in crash_anr_key for cleanup, with nest_anr tested first.
     */
    private MEvent insert_(String event, String type,long time) {
        try {
            if (this.database == null) {
                return null;
            }
            MEvent newEvent = null;
            ContentValues values = new ContentValues();
            String crash_anr_key = type;
            boolean isApart = false;
            if(type.contains("nest_anr")){
                type = "nest_anr";
                isApart = true;
            }else if (type.contains("thread_breakdowns")){
                type = "thread_breakdowns";
                isApart = true;
            }else {
                isApart = false;
                crash_anr_key = null;
            }
            values.put("event", event);
            values.put("type", type);
            values.put("timestamp", time);
            long id = this.database.insert("events", null, values);
            // If the insert failed it returns -1 and no row matches, so reading the empty cursor
            // throws and the catch returns null; the stash entry then stays for the next replay.
            Cursor cursor = this.database.query("events", this.allColumns, "_id = " + id, null, null, null, null);
            try {
                cursor.moveToFirst();
                newEvent = cursorToEvent(cursor);
            } finally {
                cursor.close();
            }

            // once a stashed crash/ANR event is stored, drop it from shared preferences
            if (isApart && newEvent != null && newEvent.getType().equals(type)){
                if(mCrash_ANRShared.removeKey(crash_anr_key)){
                    CLog.d(TAG,"~~insert_ remove crash_anr = " + crash_anr_key);
                    String local_key_array = mCrash_ANRShared.getString(CRASH_ANR_KEY);
                    // Splitting ||k1||k2 gives an empty first entry, which is skipped; the index
                    // is rebuilt in the same ||k form without the removed key.
                    String[] local_keys = local_key_array.split("\\|\\|");
                    StringBuffer buffer = new StringBuffer();
                    for (int j = 0; j < local_keys.length; j++){
                        if (local_keys[j] != null && !local_keys[j].equals("")){
                            if (!crash_anr_key.equals(local_keys[j])){
                                buffer.append("||" + local_keys[j]);
                            }
                        }
                    }
                    mCrash_ANRShared.putString(CRASH_ANR_KEY,buffer.toString());
                }
            }

            return newEvent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replays every key in the index into the table, with a timestamp from getTime; keys whose
     * value is missing read as null and are skipped.
     */
    private void insertCrash_ANR(){
        String key_array = mCrash_ANRShared.getString(CRASH_ANR_KEY);
        if (key_array != null && !key_array.equals("")){
            String[] keys = key_array.split("\\|\\|");
            for (int i = 0; i < keys.length; i++){
                String json = mCrash_ANRShared.getString(keys[i]);
                if (json != null){
                    insert_(json,keys[i],getTime(keys[i],json));
                }
            }
        }
    }

    /**
     * Takes the event time from the stashed JSON, using field st for nest_anr and timestamp for
     * thread_breakdowns. A missing field, unparsable JSON or any other type falls back to the
     * agent clock.
     */
    private long getTime(String type,String event){
        try {
            if (type != null && type.contains("nest_anr")){
                JSONObject object = new JSONObject(event);
                return object.optLong("st", IxnodorTimer.getIxnodorTimeMilli());
            }else if (type != null && type.contains("thread_breakdowns")){
                JSONObject object = new JSONObject(event);
                return object.optLong("timestamp", IxnodorTimer.getIxnodorTimeMilli());
            }
        }catch (Exception e){
        }
        return IxnodorTimer.getIxnodorTimeMilli();
    }

    /**
     * Deletes rows of one type with _id up to and including id; returns the count deleted, or -1
     * if the database is closed or the delete throws.
     */
    public int deleteCommentsById(String type, long id) {
        if (this.database == null) {
            return -1;
        }
        try {
            return this.database.delete("events", "type=? and _id<=  " + id, new String[]{type});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same bound across all types; after a batch upload, id is the batch's largest _id.
     */
    public int deleteCommentsById(long id) {
        if (this.database == null) {
            return -1;
        }
        try {
            return this.database.delete("events", "_id<=  " + id, new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Deletes rows stamped strictly before time; callers pass the agent clock in milliseconds
     * minus the save interval.
     */
    public int deleteCommentsByTime(long time) {
        if (this.database == null) {
            return -1;
        }
        try {
            return this.database.delete("events", "timestamp < " + time, new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same cutoff, but rows of the given type are kept.
     */
    public int deleteCommentsByTime(long time,String type) {
        if (this.database == null) {
            return -1;
        }
        try {
            return this.database.delete("events", "timestamp < " + time + " and "+"type != ?", new String[]{type});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns every row of the type in query order. Any failure, including a closed database,
     * yields the rows read so far, possibly none; the cursor is closed on every path, and
     * throwables other than Exception are rethrown after closing.
     */
    public List<MEvent> getEventsByType(String type) {
        List<MEvent> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select * from events where type=? ", new String[]{type});
            EventsHolder.dropData();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                events.add(cursorToEvent(cursor));
                cursor.moveToNext();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return events;
    }

    /**
     * Reads at most num rows in ascending _id order, so the oldest come first; failures are
     * handled as in getEventsByType.
     */
    public List<MEvent> getEvents(int num) {
        List<MEvent> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select * from events order by _id ASC limit " + num, null);
            EventsHolder.dropData();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                events.add(cursorToEvent(cursor));
                cursor.moveToNext();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return events;
    }

    /**
     * Returns 0 when the table is empty, the database is closed or the query fails.
     */
    public int getEventsCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select COUNT(_id) FROM events", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return count;
    }

    /**
     * Reads the current row by column position, assuming the _id, event, type, timestamp order of
     * allColumns and of the select * queries.
     */
    private MEvent cursorToEvent(Cursor cursor) {
        MEvent info = new MEvent();
        info.set_id(cursor.getLong(0));
        info.setEvent(cursor.getString(1));
        info.setType(cursor.getString(2));
        info.setTimestamp(cursor.getLong(3));
        return info;
    }
}
