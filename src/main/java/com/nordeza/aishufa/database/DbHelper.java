package com.nordeza.aishufa.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The strokes written with the pen and not yet uploaded, one STROKES row each: the page address
 * (section, owner, book, page), the dots as a JSON array of "x,y,force" and the time written.
 */
public class DbHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "strokes.db";
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE STROKES ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "section_id INTEGER,"
                + "owner_id INTEGER,"
                + "book_id INTEGER,"
                + "page_id INTEGER,"
                + "json TEXT,"
                + "time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Version 1 is the only schema so far.
    }
}
