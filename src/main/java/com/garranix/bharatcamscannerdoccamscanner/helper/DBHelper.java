/*
 * Keeps two SQLite tables: doc_ids holds each document id once, and doc_paths holds one row per
 * recorded page path tagged with its document id. Ids are read back in ascending order and paths
 * in insertion order, using the auto-incremented _id as the order key. The schema is at version 1.
 */
package com.garranix.bharatcamscannerdoccamscanner.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the ids of saved documents, and the page paths saved under each id.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "docscanner.db";
    private static final String TABLE_IDS = "doc_ids";
    private static final String TABLE_PATHS = "doc_paths";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id as INTEGER PRIMARY KEY makes it the rowid, so a second insert of the same id
        // conflicts, and insertId's CONFLICT_IGNORE drops it.
        db.execSQL("CREATE TABLE " + TABLE_IDS + " (id INTEGER PRIMARY KEY)");
        // No unique constraint here: the same path recorded twice under one id gives two rows.
        db.execSQL("CREATE TABLE " + TABLE_PATHS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Records a document id; an id already recorded is kept once. */
    public void insertId(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // An ignored duplicate returns -1; the result is not used.
        getWritableDatabase().insertWithOnConflict(TABLE_IDS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<Integer> getAllIds() {
        List<Integer> ids = new ArrayList<>();
        // Ordered by id, so the list is ascending whatever order ids were recorded in.
        Cursor cursor = getReadableDatabase().query(TABLE_IDS, new String[]{"id"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /** Records a page path under a document id. */
    public void insertId1(int id, String path) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("path", path);
        getWritableDatabase().insert(TABLE_PATHS, null, values);
    }

    /** The page paths recorded under an id, in the order they were recorded. */
    public List<String> getAllPath(int id) {
        List<String> paths = new ArrayList<>();
        // _id grows with each insert, so ordering by it returns paths in the order they were
        // recorded.
        Cursor cursor = getReadableDatabase().query(TABLE_PATHS, new String[]{"path"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, "_id");
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }
}
