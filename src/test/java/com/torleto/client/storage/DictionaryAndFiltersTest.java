package com.torleto.client.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torleto.client.app.UserSession;
import com.torleto.client.list.UserCandidate;
import com.torleto.client.list.UserProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Stores that the profile and filter pages read: the occupation dictionary and a saved user filter. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryAndFiltersTest {

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
    }

    @Test
    public void occupationsAreListedByParent() {
        List<UserCandidate> top = OccupationCache.getTopOccupations();
        assertEquals(5, top.size());
        assertEquals(0, top.get(0).parentId);
        List<UserCandidate> medical = OccupationCache.getOccupationsByPid("7");
        assertEquals(2, medical.size());
        UserCandidate nurse = OccupationCache.getOccupationById("9");
        assertEquals(7, nurse.parentId);
        assertEquals(medical.get(1).name, nurse.name);
        assertNull(OccupationCache.getOccupationById("999"));
    }

    @Test
    public void savedFilterIsReadBack() {
        UserSession.setSession(501L, "t", "s");
        UserProfile filter = new UserProfile();
        filter.m_ageS = 20;
        filter.m_ageE = 30;
        filter.m_isVip = 1;
        filter.m_lbsAt = 1;
        filter.m_chatType = 2;
        UserTagDao.saveBlob(1, filter.toString());

        UserProfile back = UserTagDao.getSearchPrefs(1);
        assertEquals(20, back.m_ageS);
        assertEquals(30, back.m_ageE);
        assertEquals(1, back.m_isVip);
        assertEquals(1, back.m_lbsAt);
        assertEquals(2, back.m_chatType);
        // another channel keeps its own defaults
        assertEquals(3, UserTagDao.getSearchPrefs(2).m_lbsAt);
    }
}
