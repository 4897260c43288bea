package com.torleto.client.ui.adapter.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.ui.adapter.viewHolder.RechargeGoodsViewHolder;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.ui.recharge.PaidPagesTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The recharge page's goods list: its adapter declares its own holder type (RechargeGoodsViewHolder),
// so each row is built as that holder, shows the server's goods and a tap selects that goods.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargeGoodsAdapterTest extends SignedInPageTestSupport {
    @Before
    public void setUp() throws Exception {
        logIn("13800000071");
    }

    @Test
    public void rechargeListBuildsItsOwnHoldersAndSelectsTheTappedGoods() throws Exception {
        EntityActivity page = PaidPagesTestSupport.openRechargePage();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        RechargeGoodsAdapter adapter = (RechargeGoodsAdapter) list.getAdapter();
        assertTrue(list.getChildCount() >= 2);
        assertTrue(list.getChildViewHolder(list.getChildAt(1)) instanceof RechargeGoodsViewHolder);
        RechargeGoodsViewHolder second = (RechargeGoodsViewHolder) list.getChildViewHolder(list.getChildAt(1));
        // the server's second goods, "300 coins", sells at 30
        assertEquals("30", second.tagText.getText().toString());
        assertEquals("300 coins", second.titleText.getText().toString());

        second.rootLayout.performClick();
        assertEquals(adapter.getItem(1), adapter.getSelectedItem());
    }
}
