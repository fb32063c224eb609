/*
 * SQLite helper for categories, selected countries and channels, used as a process-wide singleton.
 * Its file name includes the app's versionCode, so each installed version opens a new database
 * built by onCreate, and onUpgrade has nothing to migrate. All access goes through one static
 * writable handle that is reopened on demand and guarded by the Lock monitor. startTransaction
 * sets locked and begins a transaction that endTransaction commits. While locked is set, execSQL
 * and rawQuery only log, so a bulk write through the returned statement must end with
 * endTransaction.
 */
package com.tv.free.canales.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class Database extends SQLiteOpenHelper {

    /**
     * One shared string object serves as the monitor for every database call in the class.
     */
    public static String Lock = "dblock";

    private static Database instance;

    public static SQLiteDatabase myWritableDb;

    /**
     * Set by startTransaction and cleared by endTransaction, it makes execSQL and rawQuery skip
     * their work.
     */
    public boolean locked = false;
    public static int db_version = 1;

    /**
     * The application context keeps the singleton from holding an Activity. If the package lookup
     * fails, instance stays null, null is returned, and the next call tries again.
     */
    public static synchronized Database getInstance(Context mContext) {
        if (instance == null) {
            try {
                instance = new Database(mContext.getApplicationContext(), "");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public Database(Context mContext, String name) throws PackageManager.NameNotFoundException {
        // For example, versionCode 42 opens the file youtv_42, while the schema version stays at
        // db_version 1.
        super(mContext, "youtv_" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode, null, db_version);
    }

    /**
     * The caller binds and executes the returned statement inside the open transaction, then calls
     * endTransaction on the same thread.
     */
    public SQLiteStatement startTransaction(String sql) {
        locked = true;
        getMyWritableDatabase();
        myWritableDb.beginTransaction();
        return myWritableDb.compileStatement(sql);
    }

    public void endTransaction() {
        getMyWritableDatabase();
        // Always marked successful, so everything run since startTransaction is committed.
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
            Util.log("Database is locked");
        }
    }

    /**
     * Returns null while locked. Otherwise the caller owns the cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] params) {
        Cursor result = null;
        if (!locked) {
            synchronized (Lock) {
                getMyWritableDatabase();
                result = myWritableDb.rawQuery(sql, params);
            }
        } else {
            Util.log("Database is locked");
        }

        return result;
    }

    public long getLastInsertId(String TABLENAME) {
        synchronized (Lock) {
            long index = 0;
                getMyWritableDatabase();
                // last_insert_rowid gives the rowid of the latest insert on this connection,
                // whatever the table. The result is 0 if the cursor has no row.
                Cursor c = myWritableDb.rawQuery("select last_insert_rowid();", null);
                if (c.moveToFirst()) {
                    index = c.getLong(0);
                }
                c.close();
            return index;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (Lock) {
            String q = "CREATE TABLE IF NOT EXISTS categories (" +
                    "name TEXT UNIQUE," +
                    "hidden INTEGER DEFAULT 0," +
                    "xxx INTEGER DEFAULT 0," +
                    "icon TEXT," +
                    "message TEXT," +
                    "msg_bg_color TEXT," +
                    "msg_text_color TEXT" +
                    ");";
            db.execSQL(q);

            q = "CREATE TABLE IF NOT EXISTS selected_countries (" +
                    "name TEXT UNIQUE" +
                    ");";
            db.execSQL(q);

            q = "CREATE TABLE IF NOT EXISTS channels (" +
                    "id TEXT UNIQUE," +
                    "category TEXT," +
                    "name TEXT," +
                    "icon TEXT," +
                    "country TEXT," +
                    "data TEXT," +
                    "type TEXT," +
                    "favorite INTEGER DEFAULT 0," +
                    "special_channel INTEGER DEFAULT 0," +
                    "xxx INTEGER DEFAULT 0," +
                    "bsplayer INTEGER DEFAULT 0," +
                    "is_stream INTEGER DEFAULT 0," +
                    "is_serie INTEGER DEFAULT 0," +
                    "visits INTEGER DEFAULT 0" +
                    ");";
            db.execSQL(q);

            db.execSQL("CREATE INDEX idx_category_name ON channels (category)");
            db.execSQL("CREATE INDEX idx_mfavorite ON channels (favorite)");
            db.execSQL("CREATE INDEX idx_misstream ON channels (is_stream)");
            db.execSQL("CREATE INDEX idx_country ON channels (country)");
            db.execSQL("CREATE INDEX idx_mvisits ON channels (visits)");
            db.execSQL("CREATE INDEX idx_mxxx ON channels (xxx)");

        }
    }

    public static void updateDatabase(Database db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Null or blank input becomes the empty SQL literal '', so "   " loses its spaces. Other input
     * is quoted and escaped, so O'Neil becomes 'O''Neil'.
     */
    public static String escape(String val) {
        if (val == null || val.trim().equals("")) {
            return "''";
        } else {
            return DatabaseUtils.sqlEscapeString(val);
        }
    }

    public SQLiteDatabase getMyWritableDatabase() {
        // A handle closed elsewhere is replaced, so callers can use myWritableDb right after this
        // call.
        if (myWritableDb == null || !myWritableDb.isOpen()) {
            myWritableDb = getWritableDatabase();
        }
        return myWritableDb;
    }

    @Override
    public void close() {
        super.close();
        if (myWritableDb != null) {
            myWritableDb.close();
            // Nulling the static handle makes the next getMyWritableDatabase open a new one.
            myWritableDb = null;
        }
    }

}
