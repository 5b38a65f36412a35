/*
 * Wraps one SQLite file, training.db, through an anonymous SQLiteOpenHelper that creates the story
 * table on first use. Callers must call open() before UPDATE_Story or SELECT_List_Story_not_watch,
 * because db is null until then, and must call close() when done.
 */
package garvidor.companyapp.training.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's local database. The story table keeps each story's watch flag by its uuid.
 */
public class DbAdapter {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public DbAdapter(Context context) {
        helper = new SQLiteOpenHelper(context, "training.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The uuid primary key allows one row per story; watch starts at 0.
                db.execSQL("CREATE TABLE story (uuid TEXT PRIMARY KEY, watch INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public DbAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /**
     * Stores the watch flag of a story, adding its row when the story is new.
     */
    public void UPDATE_Story(String uuid, int watch) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("watch", watch);
        // CONFLICT_REPLACE deletes the row with the same uuid and inserts the new one. Storing
        // "s1" with 1 after storing it with 0 leaves a single row for "s1" with watch 1.
        db.insertWithOnConflict("story", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The uuids of the stored stories that are not watched yet.
     */
    public ArrayList<String> SELECT_List_Story_not_watch() {
        ArrayList<String> uuids = new ArrayList<>();
        // The bound "0" is text; SQLite applies the column's INTEGER affinity to it, so it matches
        // rows whose watch is 0. The cursor closes even on error, and an empty table gives an
        // empty list.
        try (Cursor cursor = db.rawQuery("SELECT uuid FROM story WHERE watch = ?", new String[]{"0"})) {
            while (cursor.moveToNext()) {
                uuids.add(cursor.getString(0));
            }
        }
        return uuids;
    }
}
