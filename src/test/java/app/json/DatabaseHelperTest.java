package app.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.torleto.client.app.UserSession;
import com.torleto.client.storage.DeviceSettingsDao;
import com.torleto.client.storage.SqliteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    @Test
    public void publicAndUserStoresKeepWhatIsWrittenAcrossARestart() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        UserSession.userName = "alice";

        DbConnection publicDb = DatabaseHelper.getPublicDb();
        assertTrue(publicDb.getDatabase(false).isOpen());
        assertTrue(DeviceSettingsDao.saveContactFilter(3, "[\"a\",\"b\"]", "x"));

        SqliteStore userDb = DatabaseHelper.getUserDb();
        assertEquals("alice", userDb.userKey);
        userDb.getDatabase(false).execSQL("CREATE TABLE IF NOT EXISTS t_note (k TEXT, v TEXT)");
        ContentValues values = new ContentValues();
        values.put("k", "draft");
        values.put("v", "hello");
        assertTrue(userDb.insert("t_note", values) > 0);

        DatabaseHelper.closeDatabases();

        assertNotSame(publicDb, DatabaseHelper.getPublicDb());
        assertArrayEquals(new String[]{"a", "b"}, DeviceSettingsDao.getContactFilterWords());
        Cursor c = DatabaseHelper.getUserDb().query("t_note", new String[]{"v"}, "k=?", new String[]{"draft"});
        assertTrue(c.moveToFirst());
        assertEquals("hello", c.getString(0));
        DatabaseHelper.closeCursor(c);
    }
}
