/*
 * Stores pen strokes in a local SQLite table named STROKES and reads them back as Stroke objects.
 * A single lazily created instance owns one DbHelper built from the application object and one
 * date formatter. The insert, delete and both query methods are synchronized on that instance, so
 * they never interleave on the shared helper or formatter. Dots are saved as one JSON array string
 * in the json column and parsed back into a list of strings on read, with rows returned in
 * ascending _id order.
 */
package com.nordeza.aishufa.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.nordeza.aishufa.word.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DbManager
{
    private static DbManager instance;
    private       DbHelper   helper;
    /**
     * Produces text such as yyyy-MM-dd HH:mm:ss in the device's default locale. SimpleDateFormat
     * is not thread-safe, so it must only be used inside the synchronized methods.
     */
    private SimpleDateFormat format;

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static DbManager getInstance()
    {
        if (instance == null)
            instance = new DbManager();
        return instance;
    }

    private DbManager()
    {
        instance = this;
        // Built from the application object rather than an activity, so the helper is not tied to
        // any screen's lifetime.
        helper = new DbHelper(App.getInstance());
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public synchronized void addStroke(int sectionID, int ownerID, int bookID, int pageID,
                                       ArrayList<String> dots)
    {
        // A null or empty dot list is dropped without writing anything, so no row ever holds an
        // empty array.
        if (dots == null || dots.size() == 0)
            return;
        ContentValues values = new ContentValues();
        values.put("section_id", sectionID);
        values.put("owner_id", ownerID);
        values.put("book_id", bookID);
        values.put("page_id", pageID);
        // fastjson turns the list into a JSON array of strings, and getStrokes parses this column
        // back with the same library.
        values.put("json", JSON.toJSONString(dots));
        // The timestamp is stored as formatted text taken at insert time, not as epoch
        // milliseconds.
        values.put("time", format.format(System.currentTimeMillis()));
        helper.getWritableDatabase().insert("STROKES", null, values);
    }

    public synchronized void delStroke(int id)
    {
        // Deletes by primary key; an id with no matching row removes nothing.
        helper.getWritableDatabase().delete("STROKES", "_id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized ArrayList<Stroke> getStrokes(int sectionID, int ownerID, int bookID, int pageID)
    {
        String selection = null;
        String[] selectionArgs = null;
        // The filter applies only when all four ids are non-negative. If any id is negative, every
        // row comes back; for example getStrokes(0, -1, 2, 3) returns the whole table.
        if (sectionID >= 0 && ownerID >= 0 && bookID >= 0 && pageID >= 0)
        {
            selection = "section_id = ? AND owner_id = ? AND book_id = ? AND page_id = ?";
            selectionArgs = new String[]{String.valueOf(sectionID), String.valueOf(ownerID), String.valueOf(bookID), String.valueOf(pageID)};
        }
        // A null column list selects every column, which the getColumnIndex lookups below rely on.
        Cursor cursor = helper.getReadableDatabase().query("STROKES", null, selection, selectionArgs, null, null, "_id ASC", null);
        ArrayList<Stroke> strokes = new ArrayList<>();
        Stroke stroke;
        while (cursor.moveToNext())
        {
            stroke = new Stroke();
            stroke._id = cursor.getInt(cursor.getColumnIndex("_id"));
            stroke.SectionID = cursor.getInt(cursor.getColumnIndex("section_id"));
            stroke.OwnerID = cursor.getInt(cursor.getColumnIndex("owner_id"));
            stroke.BookID = cursor.getInt(cursor.getColumnIndex("book_id"));
            stroke.PageID = cursor.getInt(cursor.getColumnIndex("page_id"));
            stroke.time = cursor.getString(cursor.getColumnIndex("time"));
            stroke.dots = JSON.parseArray(cursor.getString(cursor.getColumnIndex("json")), String.class);
            strokes.add(stroke);
        }
        // The cursor is closed before returning so the query's resources are released.
        cursor.close();
        return strokes;
    }

    public synchronized ArrayList<Stroke> getStrokes()
    {
        if (helper == null)
            return null;
        // Passing -1 for every id makes the four-argument query skip its filter and return all
        // strokes.
        return getStrokes(-1, -1, -1, -1);
    }
}
