/*
 * Stores pen strokes in the STROKES table of a SQLite database opened through DbHelper, and reads
 * them back as Stroke objects. One shared instance is created on first use with the application
 * context. Every read and write is synchronized on that instance, so calls from different threads
 * run one at a time. Each stroke's dots are saved as a single JSON array string and parsed back
 * into a list on read.
 */
package com.oblarex.aishufa.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.oblarex.aishufa.word.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("unused")
public class DbManager {
	private DbHelper helper;
    private SimpleDateFormat format;
    /**
     * Lazily created shared instance; the constructor also assigns it.
     */
    private static DbManager instance;

    public static DbManager getInstance() {
        if (instance == null)
            instance = new DbManager();
        return instance;
    }

    private DbManager() {
        instance = this;
        helper = new DbHelper(App.getInstance());
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public synchronized void addStroke(int SectionID, int OwnerID, int BookID, int PageID, ArrayList<String> dots, String hwrID) {
        // A null or empty dot list writes no row, so every stored stroke has at least one dot.
        if (dots == null || dots.size() == 0)
            return;
        ContentValues values = new ContentValues();
        values.put("section_id", SectionID);
        values.put("owner_id", OwnerID);
        values.put("book_id", BookID);
        values.put("page_id", PageID);
        values.put("json", JSON.toJSONString(dots));
        // The hwrID argument goes into the time column and comes back as Stroke.hwrScoreID.
        values.put("time", hwrID);
        helper.getWritableDatabase().insert("STROKES", null, values);
    }

	public synchronized void delStroke(int id){
		// Deletes by row id; an id that matches no row deletes nothing.
		helper.getWritableDatabase().delete("STROKES", "_id = ?", new String[]{String.valueOf(id)});
	}
	
	public synchronized void delAllStroke(){
		helper.getWritableDatabase().delete("STROKES", null, null);
	}

    public synchronized ArrayList<Stroke> getStrokes(int SectionID, int OwnerID, int BookID, int PageID) {
        String where = null;
        String[] args = null;
        // The filter applies only when all four ids are zero or greater; one negative id, e.g.
        // PageID -1, returns every stroke in the table.
        if (SectionID >= 0 && OwnerID >= 0 && BookID >= 0 && PageID >= 0) {
            where = "section_id = ? AND owner_id = ? AND book_id = ? AND page_id = ?";
            args = new String[]{String.valueOf(SectionID), String.valueOf(OwnerID), String.valueOf(BookID), String.valueOf(PageID)};
        }
        // Ordered by _id ascending, so strokes come back in row-id order.
        Cursor cursor = helper.getReadableDatabase().query("STROKES", null, where, args, null, null, "_id ASC", null);
        ArrayList<Stroke> bufs = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Stroke stroke = new Stroke();
                stroke._id = cursor.getInt(cursor.getColumnIndex("_id"));
		        stroke.SectionID = cursor.getInt(cursor.getColumnIndex("section_id"));
		        stroke.OwnerID = cursor.getInt(cursor.getColumnIndex("owner_id"));
		        stroke.BookID = cursor.getInt(cursor.getColumnIndex("book_id"));
		        stroke.PageID = cursor.getInt(cursor.getColumnIndex("page_id"));
                stroke.hwrScoreID = cursor.getString(cursor.getColumnIndex("time"));
                stroke.dots = JSON.parseArray(cursor.getString(cursor.getColumnIndex("json")), String.class);
                bufs.add(stroke);
            }
        } finally {
            // Closes the cursor even if reading or parsing a row throws.
            cursor.close();
        }
        return bufs;
    }

	public synchronized ArrayList<Stroke> getStrokes(){
		if(helper == null)
			return null;
		// Negative ids turn off the filter, so this returns all strokes.
		return getStrokes(-1, -1, -1, -1);
	}
}
