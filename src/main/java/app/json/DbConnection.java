package app.json;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torleto.platform.tools.AppLogs;

/**
 * A connection to one SQLite database. Subclasses open it and hand out the read and write handles
 * (getDatabase); the table operations here run on those handles. A failed operation is logged and
 * gives null (queries), -1 (insert) or 0 (update, delete, count), so callers only check the
 * result.
 */
public abstract class DbConnection {

    public abstract SQLiteDatabase getDatabase(boolean isReadOnly);

    protected abstract Boolean open();

    protected void reportError(String message) {
        AppLogs.logWarning("db", message);
    }

    private SQLiteDatabase handle(boolean readOnly) {
        SQLiteDatabase db = getDatabase(readOnly);
        if (db == null || !db.isOpen()) {
            open();
            db = getDatabase(readOnly);
        }
        return db;
    }

    public Cursor query(String table, String[] columns, String selection, String[] args,
                        String groupBy, String having, String orderBy) {
        try {
            SQLiteDatabase db = handle(true);
            return db == null ? null : db.query(table, columns, selection, args, groupBy, having, orderBy);
        } catch (Exception e) {
            AppLogs.logException(e);
            return null;
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] args) {
        return query(table, columns, selection, args, null, null, null);
    }

    public Cursor select(String table, String[] columns, String selection, String[] args) {
        return query(table, columns, selection, args, null, null, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        try {
            SQLiteDatabase db = handle(true);
            return db == null ? null : db.rawQuery(sql, args);
        } catch (Exception e) {
            AppLogs.logException(e);
            return null;
        }
    }

    public Cursor rawQuery(String sql) {
        return rawQuery(sql, null);
    }

    public long insert(String table, ContentValues values) {
        try {
            SQLiteDatabase db = handle(false);
            return db == null ? -1L : db.insert(table, null, values);
        } catch (Exception e) {
            AppLogs.logException(e);
            return -1L;
        }
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        try {
            SQLiteDatabase db = handle(false);
            return db == null ? 0 : db.update(table, values, where, args);
        } catch (Exception e) {
            AppLogs.logException(e);
            return 0;
        }
    }

    public int delete(String table, String where, String[] args) {
        try {
            SQLiteDatabase db = handle(false);
            return db == null ? 0 : db.delete(table, where, args);
        } catch (Exception e) {
            AppLogs.logException(e);
            return 0;
        }
    }

    public int count(String table, String where, String[] args) {
        Cursor c = query(table, new String[]{"count(*)"}, where, args);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
