/*
 * Wraps one Android SQLite file as a DbConnection; the file is "share" or "private_" plus a key,
 * opened lazily through a nested SQLiteOpenHelper that keeps a read handle and a write handle. The
 * query, raw query, insert, update, delete and count wrappers open the file on first use, catch
 * every exception, log it and return null, -1 or 0 instead. A new file gets 25 identical wide
 * tables, dtable1_1 to dtable1_25, with numbered generic columns that callers such as SettingsDao
 * address by name. version must be set before the first open, since the helper is built once with
 * it.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.json.DbConnection;

import com.torleto.platform.tools.AppLogs;

public class SqliteStore extends DbConnection {
    private String dbName;
    /**
     * Set only for a private store; stays null for the shared one.
     */
    public String userKey = null;
    SQLiteDatabase readDb = null;
    SQLiteDatabase writeDb = null;
    DbOpenHelper openHelper = null;
    /**
     * Passed to the helper only when open() first creates it; changing it later has no effect on
     * that helper.
     */
    public int version = 1;
    private Context context = null;

    public SqliteStore(Context context, String key) {
        this(context, false, key);
    }

    @Override
    public SQLiteDatabase getDatabase(boolean isReadOnly) {
        if (isReadOnly) {
            return readDb;
        }
        return writeDb;

    }

    /**
     * The fields keep their references after the helper is closed, so db(...) does not reopen the
     * file and later calls fail inside the wrappers' catch blocks.
     */
    public void close() {
        if (writeDb != null && writeDb.isOpen()) {
            openHelper.close();
        }
        if (readDb != null && readDb.isOpen()) {
            openHelper.close();
        }
    }

    public void init() {
        open();
    }

    /**
     * A shared store ignores key and uses the file name "share"; otherwise key "42", for example,
     * opens "private_42".
     */
    public SqliteStore(Context c, boolean isShare, String key) {
        context = c;
        if (isShare) {
            dbName = "share";
        } else {
            userKey = key;
            dbName = "private_" + key;
        }
    }

    @Override
    protected Boolean open() {
        if (openHelper == null) {
            // The application context keeps the helper from holding on to the context that was
            // passed, such as an Activity.
            openHelper = new DbOpenHelper(context.getApplicationContext(), dbName, null, version);
        }

        if (openHelper != null) {
            if (writeDb == null || readDb == null) {
                // The first getWritableDatabase call creates or upgrades the file, which runs
                // DbOpenHelper.onCreate or onUpgrade; both handles are fetched again whenever
                // either one is missing.
                writeDb = openHelper.getWritableDatabase();
                readDb = openHelper.getReadableDatabase();
            }
        }

        if (writeDb != null && readDb != null) {
            return true;
        }
        reportError("Sqlite helper error");
        return false;
    }

    /**
     * Opens only while a handle is still null; once both fields are set, it never reopens.
     */
    private SQLiteDatabase db(boolean isReadOnly) {
        if (writeDb == null || readDb == null)
            open();
        return getDatabase(isReadOnly);
    }

    /**
     * The shorter overloads pass null for the omitted clauses and all end in the eight-argument
     * query.
     */
    public Cursor query(String table, String[] columns, String selection, String[] args) {
        return query(table, columns, selection, args, null, null, null, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
        return query(table, columns, selection, args, null, null, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args,
                        String groupBy, String having, String orderBy) {
        return query(table, columns, selection, args, groupBy, having, orderBy, null);
    }

    /**
     * Returns null when the file cannot be opened or the statement fails.
     */
    public Cursor query(String table, String[] columns, String selection, String[] args,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            Cursor cursor = db(true).query(table, columns, selection, args, groupBy, having, orderBy, limit);
            cursor.getCount(); // runs the statement here, so that a store closed meanwhile fails inside this try
            return cursor;
        } catch (Exception e) {
            AppLogs.logException(e);
            return null;
        }
    }

    public Cursor select(String table, String[] columns, String selection, String[] args) {
        return query(table, columns, selection, args);
    }

    /**
     * The SQL runs without bound arguments, so any values must already be in the string; the
     * cursor is not read here, so some statement errors may first appear when the caller reads it,
     * outside this catch.
     */
    public Cursor rawQuery(String sql) {
        try {
            return db(true).rawQuery(sql, null);
        } catch (Exception e) {
            AppLogs.logException(e);
            return null;
        }
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insert(String table, ContentValues values) {
        try {
            return db(false).insert(table, null, values);
        } catch (Exception e) {
            AppLogs.logException(e);
            return -1;
        }
    }

    /**
     * 0 means either that no row matched or that the update threw; SettingsDao's setters see both
     * as false.
     */
    public int update(String table, ContentValues values, String where, String[] args) {
        try {
            return db(false).update(table, values, where, args);
        } catch (Exception e) {
            AppLogs.logException(e);
            return 0;
        }
    }

    public int delete(String table, String where, String[] args) {
        try {
            return db(false).delete(table, where, args);
        } catch (Exception e) {
            AppLogs.logException(e);
            return 0;
        }
    }

    public int count(String table, String where, String[] args) {
        try {
            // queryNumEntries returns a long, which is narrowed to int here.
            return (int) DatabaseUtils.queryNumEntries(db(true), table, where, args);
        } catch (Exception e) {
            AppLogs.logException(e);
            return 0;
        }
    }

    public class DbOpenHelper extends SQLiteOpenHelper {

        public DbOpenHelper(Context c, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(c, name, factory, version);
            name.equals("share");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppLogs.logWarning("db", "onCreate");
            prepareDatabase(db, true, 0, 0);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLogs.logWarning("db", "onUpgrade");
            prepareDatabase(db, false, oldVersion, newVersion);
        }

        private void prepareDatabase(SQLiteDatabase db, boolean isNew,
                                     int oldVersion, int newVersion) {
            // If the helper handed over a read-only database, a writable one is requested instead;
            // if that throws, the error is logged and the given database is used.
            if (db.isReadOnly()) {
                AppLogs.logWarning("db", "isReadOnly");
                try {
                    AppLogs.logWarning("db", "db is read");
                    SQLiteDatabase writableDb = getWritableDatabase();
                    // Keep the given database if no writable one is available
                    if (writableDb != null) {
                        AppLogs.logWarning("db", "getwritedb");
                        db = writableDb;
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
            }
            if (isNew) {
                AppLogs.logWarning("db", "isNew");
                // The boolean from createTables is not checked here.
                createTables(db, 1, 25);
            }
        }

        /**
         * @param db database to create the tables in
         * @param sIndex first number in the table names
         * @param count number of tables to create
         * @return true if all tables were created
         * */
        private boolean createTables(SQLiteDatabase db, int sIndex, int count) {
            StringBuilder sb = buildColumnDefs();
            StringBuffer sql = new StringBuffer();
            boolean ok = true;
            String tempSql;
            try {
                // All 25 CREATE statements share one transaction, so a failure in any of them
                // rolls back the ones already run and no table is created.
                db.beginTransaction();
                for (int i = 1; i <= count; i++) {
                    sql.append(buildCreateTableSql(sIndex, i));
                    // The same column definitions follow every table name. Example: sIndex 1 and i
                    // 8 give "CREATE TABLE IF NOT EXISTS dtable1_8 (" plus these columns, the
                    // table SettingsDao uses.
                    sql.append(sb);
                    tempSql = sql.toString();
                    db.execSQL(tempSql);
                    sql.setLength(0);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLogs.logException(e);
                ok = false;
            } finally {
                try {
                    // commits if marked successful, otherwise rolls back
                    db.endTransaction();
                    sql.setLength(0);
                    sb.setLength(0);
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
            }
            return ok;
        }

        private String buildCreateTableSql(int sIndex, int juanIndex) {
            // IF NOT EXISTS lets the statement run again on a file that already has the table
            // without failing.
            return "CREATE TABLE IF NOT EXISTS dtable" + sIndex + "_" + juanIndex + " (";
        }

        /**
         * Produces 106 columns: id, data1 to data30 as varchar(400), int1 to int20, real1 to
         * real5, text1 to text20, blob1 to blob10 and ext1 to ext20 as varchar(1300). The closing
         * ");" is added here too, so buildCreateTableSql supplies only the opening part.
         */
        private StringBuilder buildColumnDefs() {
            StringBuilder sb = new StringBuilder();
            String cols = "id INTEGER PRIMARY KEY AUTOINCREMENT COLLATE BINARY,";
            sb.append(cols);
            for (int i = 1; i <= 30; i++) {
                cols = "data" + i + " varchar(400),";
                sb.append(cols);
            }
            for (int i = 1; i <= 20; i++) {
                cols = "int" + i + " INTEGER,";
                sb.append(cols);
            }
            for (int i = 1; i <= 5; i++) {
                cols = "real" + i + " REAL,";
                sb.append(cols);
            }
            for (int i = 1; i <= 20; i++) {
                cols = "text" + i + " TEXT,";
                sb.append(cols);
            }
            for (int i = 1; i <= 10; i++) {
                cols = "blob" + i + " blob,";
                sb.append(cols);
            }
            for (int i = 1; i <= 20; i++) {
                cols = "ext" + i + " varchar(1300)";
                // No comma follows ext20, so the list ends right before ");".
                if (i < 20) {
                    cols = cols + ",";
                }
                sb.append(cols);
            }
            sb.append(");");
            return sb;
        }
    }

}
