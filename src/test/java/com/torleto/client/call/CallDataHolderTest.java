package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import app.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's user cache is the one AppContext holds, so the logout's clear (which locks on
 * AppContext.listener) runs, and a chat's message count reads as not cached (-1) again after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallDataHolderTest {

    @Test
    public void chatCountsLiveInTheSharedCacheUntilItIsCleared() {
        CallDataHolder holder = CallDataHolder.getInstance();
        assertSame(AppContext.getInstance().listener, holder);
        assertEquals(-1, holder.getCallCount(5001L));
        holder.setCallCount(5001L, 3);
        assertEquals(3, CallDataHolder.readInstance().getCallCount(5001L));
        holder.clear();
        assertEquals(-1, holder.getCallCount(5001L));
    }
}
