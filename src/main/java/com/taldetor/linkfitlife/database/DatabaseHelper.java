/*
 * Creates linkfit.db with one message table. The standard open-helper calls onCreate the first
 * time the file is opened.
 */
package com.taldetor.linkfitlife.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. MessageHelper.loadPage reads message rows by column position, so the columns
 * keep this order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "linkfit.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the database file does not exist yet. A changed
     * table therefore reaches installed apps only through a higher version number.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table message (id integer primary key autoincrement, userid text,"
                + " createtime integer, status integer, type integer, androidurl text, title text,"
                + " txt text, image text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
