package com.coloros.mcssdk.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A delivered push intent is offered to every registered parser with its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageParserTest {
    private final List<Integer> seenTypes = new ArrayList<>();

    @After
    public void unregister() {
        com.coloros.mcssdk.a.d().a().clear();
    }

    private void register() {
        com.coloros.mcssdk.a.d().a().add(new d_2() {
            @Override
            public com.coloros.mcssdk.h.c_2 a(Context context, final int type, Intent intent) {
                seenTypes.add(type);
                return new com.coloros.mcssdk.h.c_2() {
                    @Override
                    public int a() {
                        return type;
                    }
                };
            }
        });
        com.coloros.mcssdk.a.d().a().add(null);
    }

    @Test
    public void typeIsReadFromTheIntentOrFallsBackTo4096() {
        register();
        Context context = RuntimeEnvironment.getApplication();
        List<com.coloros.mcssdk.h.c_2> messages = c_2.a(context, new Intent().putExtra("type", "4105"));
        assertEquals(1, messages.size());
        assertEquals(4105, messages.get(0).a());

        c_2.a(context, new Intent().putExtra("type", "not a number"));
        assertEquals(Integer.valueOf(4096), seenTypes.get(1));
        assertNull(c_2.a(context, null));
    }
}
