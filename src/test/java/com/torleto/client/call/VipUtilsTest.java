package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.dravirix.packet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The VIP marks that VipUtils hands out by their numeric ids resolve to the app's drawables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipUtilsTest {

    @Test
    public void vipMarksAreTheirOwnDrawables() {
        assertEquals(R.drawable.ic_vip_level_vip, VipUtils.getVipIconRes(2));
        assertEquals(R.drawable.ic_vip_level_svip, VipUtils.getVipIconRes(4));
        assertEquals(R.drawable.ic_vip_level_none, VipUtils.getVipIconRes(0));
        assertEquals(R.drawable.vip_badge_vip, VipUtils.getVipLabelRes(1));
        assertEquals(R.drawable.vip_badge_none, VipUtils.getVipBadgeRes(1));
        for (int res : new int[] {VipUtils.getVipIconRes(2), VipUtils.getVipIconRes(3), VipUtils.getVipIconRes(0),
                VipUtils.getVipBadgeRes(2), VipUtils.getVipBadgeRes(3), VipUtils.getVipBadgeRes(0)}) {
            Drawable d = RuntimeEnvironment.getApplication().getDrawable(res);
            assertNotNull(d);
        }
    }
}
