/*
 * Stores session records in an SQLite database named TENSEMS with two tables, MODE and INTENSITY,
 * each row holding a date text, a value and a time. Each insert method returns the new row id, and
 * queryModes reads the rows of either table back for one date as points.
 */
package com.selvirel.tensems;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class RecordDbHelper extends SQLiteOpenHelper {

    public RecordDbHelper(Context context) {
        // Schema version 1; onUpgrade does nothing, so the tables are only ever built by onCreate.
        super(context, "TENSEMS", null, 1);
    }

    public long insertMode(SQLiteDatabase db, String date, int mode, int time) {
        // Only date is bound as a parameter; mode and time are written straight into the SQL text.
        String sql = "INSERT INTO \"MODE\" (\"date\", \"mode\", \"time\") VALUES (?, " + mode + ", " + time + "); ";
        Log.e("SqliteHelper", sql);
        db.execSQL(sql, new Object[]{date});
        // LAST_INSERT_ROWID is read on the same connection right after the insert, so it gives the
        // id of the row just added.
        String sqlSelect = "select LAST_INSERT_ROWID() ";
        Cursor cursor = db.rawQuery(sqlSelect, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    /**
     * Returns an empty map when no row matches; keys run KEY0, KEY1 and so on in cursor order.
     */
    public HashMap<String, Point> queryModes(SQLiteDatabase db, String tableName, String date) {
        HashMap<String, Point> data = new HashMap<>();
        String sql = "SELECT * FROM \"" + tableName + "\" WHERE date=?";
        Log.e("SqliteHelper", sql);
        Cursor cursor = db.rawQuery(sql, new String[]{date});
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                // Columns by index are _id, date, value, time, so Y is the mode or intensity and X
                // is the time.
                int Y = cursor.getInt(2);
                int X = cursor.getInt(3);
                Point dp = new Point(X, Y);
                data.put("KEY" + i++, dp);
                Log.e("SqliteHelper", tableName + "Y:" + Y + " X:" + X);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    public long insertIntensity(SQLiteDatabase db, String date, int intensity, int time) {
        String sql = "INSERT INTO \"INTENSITY\" (\"date\", \"intensity\", \"time\") VALUES (?, " + intensity + ", " + time + "); ";
        Log.e("SqliteHelper", sql);
        db.execSQL(sql, new Object[]{date});
        String sqlSelect = "select LAST_INSERT_ROWID() ";
        Cursor cursor = db.rawQuery(sqlSelect, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS \"MODE\"(\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT , \"date\" TEXT NOT NULL , \"mode\" INTEGER NOT NULL, \"time\" INTEGER NOT NULL );";
        Log.e("SqliteHelper", sql);
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS \"INTENSITY\"(\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT , \"date\" TEXT NOT NULL , \"intensity\" INTEGER NOT NULL, \"time\" INTEGER NOT NULL );";
        Log.e("SqliteHelper", sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
