/*
 * Wraps SQLiteOpenHelper to create the User table the first time the database is opened.
 */
package com.elsatia.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the User table that LocalDataSource reads and writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names match the JSON keys RemoteDataSource reads, plus used; expired holds
        // milliseconds since the epoch.
        db.execSQL("create table User (id text, regtime text, token text, fb_id text, fb_name text,"
                + " device text, email text, expired integer, used integer)");
    }

    /**
     * This is left empty, so raising the version leaves any existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
