package com.torleto.platform.tools.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torleto.client.storage.DeviceSettingsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtendedWordFilterFacadeTest {

    @Test
    public void wordsListedInTheSettingsAreMasked() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        // The two word lists the server's settings keep in the public database.
        assertTrue(DeviceSettingsDao.saveSensitiveFilter(1, "[\"spam\",\"scam link\"]", "[\"Cheat\"]", null, null));

        ExtendedWordFilterFacade facade = new ExtendedWordFilterFacade();
        assertEquals("no ** here, a ** and **er", facade.filter("no spam here, a scam link and CHEATer"));
        assertEquals("a scam site", facade.filter("a scam site"));
        assertTrue(facade.containsSensitive("is this spam?"));
        assertFalse(facade.containsSensitive("all clean"));
    }
}
