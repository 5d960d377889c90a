/*
 * Keeps signed-in accounts in a SQLite table named User, reached through DatabaseHelper, and marks
 * the current account with used=1. saveAccount clears the flag on every row and then inserts the
 * new account with used=1, so the saved account becomes the current one. getCurAccount reads the
 * flagged row back, and getAllAccounts returns all rows for the history list. One instance is
 * shared by the whole process. Each method opens its own database handle and closes it before
 * returning.
 */
package com.elsatia.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elsatia.data.Account;
import com.elsatia.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalDataSource {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LocalDataSource INSTANCE;

    private DatabaseHelper databaseHelper;

    /**
     * Only the first call's context reaches the constructor; later calls ignore their argument, so
     * callers pass the application context.
     */
    public static LocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (LocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    private LocalDataSource(Context context) {
        // Opens User.db at schema version 1; the table is created inside DatabaseHelper.
        databaseHelper = new DatabaseHelper(context, "User.db", null, 1);
    }

    /**
     * Returns the first row whose used column is 1, with all eight fields read by column name, or
     * null when no row is flagged.
     */
    public Account getCurAccount() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String where = "used=?";
        String[] whereArgs = {"1"};
        Cursor cursor = db.query("User", null, where, whereArgs, null, null, null);
        cursor.moveToFirst();
        Account account = null;
        // An empty result leaves the cursor after the last row, so this check is what makes the
        // method return null.
        if (!cursor.isAfterLast()) {
            account = new Account();
            account.setId(cursor.getString(cursor.getColumnIndex("id")));
            account.setRegTime(cursor.getString(cursor.getColumnIndex("regtime")));
            account.setToken(cursor.getString(cursor.getColumnIndex("token")));
            account.setFbId(cursor.getString(cursor.getColumnIndex("fb_id")));
            account.setFbName(cursor.getString(cursor.getColumnIndex("fb_name")));
            account.setDeviceId(cursor.getString(cursor.getColumnIndex("device")));
            account.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            account.setExpiredTime(cursor.getLong(cursor.getColumnIndex("expired")));
        }
        cursor.close();
        db.close();
        return account;
    }

    /**
     * Returns every row in the table, the current one included, or an empty list when the table
     * has no rows.
     */
    public List<Account> getAllAccounts() {
        List<Account> accounts = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from User", new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Account account = new Account();
            account.setId(cursor.getString(cursor.getColumnIndex("id")));
            account.setRegTime(cursor.getString(cursor.getColumnIndex("regtime")));
            account.setToken(cursor.getString(cursor.getColumnIndex("token")));
            account.setFbId(cursor.getString(cursor.getColumnIndex("fb_id")));
            account.setFbName(cursor.getString(cursor.getColumnIndex("fb_name")));
            account.setDeviceId(cursor.getString(cursor.getColumnIndex("device")));
            account.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            account.setExpiredTime(cursor.getLong(cursor.getColumnIndex("expired")));
            accounts.add(account);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return accounts;
    }

    /**
     * Removes the row with this id; an unknown id deletes nothing.
     */
    public void deleteAccount(String id) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String where = "id=?";
        String[] whereArgs = {id};
        db.delete("User", where, whereArgs);
        db.close();
    }

    /**
     * 將前一個User record used改為0，新增新的資料
     */
    public void saveAccount(Account account) {
        // Order matters: clearing every used flag first, then deleting any row with the same id,
        // then inserting with used=1, keeps a single current row and no duplicate ids.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The empty where clause makes this update touch every row, so any previously current
        // account loses its flag.
        ContentValues values1 = new ContentValues();
        values1.put("used", 0);
        db.update("User", values1, "", new String[]{});
        String where = "id=?";
        // Appending "" turns the id into the string form needed as a selection argument.
        String[] whereArgs = {account.getId()+""};
        // Deleting any row with the same id before the insert means a re-login replaces the old
        // row instead of adding a duplicate.
        db.delete("User", where, whereArgs);

        ContentValues values2 = new ContentValues();
        values2.put("id", account.getId());
        values2.put("token", account.getToken());
        values2.put("regtime", account.getRegTime());
        values2.put("fb_id", account.getFbId());
        values2.put("fb_name", account.getFbName());
        values2.put("device", account.getDeviceId());
        values2.put("email", account.getEmail());
        values2.put("expired", account.getExpiredTime());
        values2.put("used", 1);
        db.insert("User", null, values2);
        db.close();
    }
}
