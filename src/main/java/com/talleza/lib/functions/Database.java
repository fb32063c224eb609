/*
 * Keeps one SQLiteOpenHelper over the movies_db file, with one static writable connection that
 * every statement and query goes through. Plain execSQL and rawQuery calls are serialized on a
 * class-wide lock. They are refused while a transaction opened by startTransaction is running, and
 * endTransaction commits that transaction and lifts the block. onCreate lays out the movies,
 * links, actors, categories and user tables the first time the file is made. escape builds quoted
 * literals for callers that assemble SQL text themselves.
 */
package com.talleza.lib.functions;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.talleza.lib.util.Utilities;

/** The movie library's SQLite file. */
public class Database extends SQLiteOpenHelper {

    /**
     * Static, so every Database object serializes on the same monitor, not just the singleton.
     */
    private static final Object Lock = new Object();

    /**
     * getInstance builds this from the application context, so the singleton does not keep an
     * activity alive.
     */
    private static Database instance;

    /**
     * Static and opened lazily by getMyWritableDatabase, so all callers share one connection.
     */
    private static SQLiteDatabase myWritableDb;

    /**
     * True from startTransaction until endTransaction. While it is set, execSQL only logs and does
     * nothing, and rawQuery returns null, so callers of rawQuery must handle a null cursor.
     */
    public boolean locked = false;
    /**
     * Passed to the helper's constructor. onUpgrade is empty, so raising this runs no migration.
     */
    public static int db_version = 1;

    public static Database getInstance(Context mContext) {
        if (instance == null) {
            instance = new Database(mContext.getApplicationContext());
        }
        return instance;
    }

    public Database(Context mContext) {
        super(mContext, "movies_db", null, db_version);
    }

    /**
     * The flag is set before the transaction begins, so plain execSQL and rawQuery calls are
     * turned away for its whole length. The caller binds and runs the returned statement.
     * endTransaction must follow, or locked stays true and every later plain call is refused.
     */
    public SQLiteStatement startTransaction(String sql) {
        locked = true;
        getMyWritableDatabase();
        myWritableDb.beginTransaction();
        return myWritableDb.compileStatement(sql);
    }

    public void endTransaction() {
        getMyWritableDatabase();
        // Always marked successful, so everything run since startTransaction is committed; nothing
        // here rolls back.
        myWritableDb.setTransactionSuccessful();
        myWritableDb.endTransaction();
        locked = false;
    }

    public void execSQL(String sql) {
        if (!locked) {
            synchronized (Lock) {
                getMyWritableDatabase();
                myWritableDb.execSQL(sql);
            }
        } else {
            Utilities.log("Database is locked");
        }
    }

    public Cursor rawQuery(String sql, String[] params) {
        Cursor result = null;
        if (!locked) {
            synchronized (Lock) {
                getMyWritableDatabase();
                result = myWritableDb.rawQuery(sql, params);
            }
        } else {
            Utilities.log("Database is locked");
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created. The tables use IF NOT EXISTS, while the index
        // is created here alone, once per file.
        synchronized (Lock) {
            db.execSQL("CREATE TABLE IF NOT EXISTS movies (" +
                    "id TEXT UNIQUE," +
                    "category_name TEXT," +
                    "name TEXT," +
                    "extra_name TEXT," +
                    "thumbnail TEXT," +
                    "picture TEXT," +
                    "description TEXT," +
                    "duration TEXT," +
                    "year TEXT," +
                    "staff TEXT," +
                    "director TEXT," +
                    "rating INTEGER DEFAULT 0," +
                    "favorite INTEGER DEFAULT 0," +
                    "download_status INTEGER DEFAULT 0" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS movies_links (" +
                    "id INTEGER UNIQUE," +
                    "movie_id TEXT," +
                    "url TEXT," +
                    "lang TEXT," +
                    "title TEXT," +
                    "reported INTEGER DEFAULT 0," +
                    "platform TEXT," +
                    "favorite INTEGER DEFAULT 0," +
                    "download_status INTEGER DEFAULT 0," +
                    "file_path TEXT DEFAULT ''," +
                    "file_size INTEGER DEFAULT 0," +
                    "download_progress INTEGER DEFAULT 0" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS actors (" +
                    "id INTEGER UNIQUE," +
                    "name TEXT," +
                    "url TEXT" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS categories (" +
                    "id TEXT UNIQUE," +
                    "name TEXT," +
                    "lang TEXT" +
                    ");");

            // no unique key: User.save is a plain INSERT and a second row means "not logged"
            db.execSQL("CREATE TABLE IF NOT EXISTS user (" +
                    "id TEXT," +
                    "email TEXT," +
                    "name TEXT" +
                    ");");

            db.execSQL("CREATE INDEX idx_links_movie ON movies_links (movie_id)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Null, empty and whitespace-only values all become the empty literal ''. Anything else is
     * quoted with inner quotes doubled, so O'Neil gives 'O''Neil', and such a value keeps its
     * surrounding spaces.
     */
    public static String escape(String val) {
        if (val == null || val.trim().equals("")) {
            return "''";
        } else {
            return DatabaseUtils.sqlEscapeString(val);
        }
    }

    private SQLiteDatabase getMyWritableDatabase() {
        // The connection is reopened when it was never opened or has since been closed, so callers
        // never get a closed handle from here.
        if (myWritableDb == null || !myWritableDb.isOpen()) {
            myWritableDb = getWritableDatabase();
        }
        return myWritableDb;
    }
}
