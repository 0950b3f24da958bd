/*
 * SQLiteOpenHelper for strokes.db at version 1. It holds one table, STROKES, whose rows store
 * section, owner, book and page ids together with a JSON text and a time text.
 */
package com.oblarex.aishufa.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of written strokes waiting for upload: table STROKES in strokes.db.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String NAME = "strokes.db";
    private static final int VERSION = 1;

    public DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE STROKES (_id INTEGER PRIMARY KEY AUTOINCREMENT, section_id INTEGER,"
                + " owner_id INTEGER, book_id INTEGER, page_id INTEGER, json TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS STROKES");
        onCreate(db);
    }
}
