/*
 * Opens the local SQLite database and creates the search history table the first time it is
 * opened.
 */
package app.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the table searchHis keeps the search words (column HisSearch).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "easytong.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS searchHis (_id INTEGER PRIMARY KEY AUTOINCREMENT, HisSearch TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: raising DATABASE_VERSION drops the history table and recreates
        // it empty.
        db.execSQL("DROP TABLE IF EXISTS searchHis");
        onCreate(db);
    }
}
