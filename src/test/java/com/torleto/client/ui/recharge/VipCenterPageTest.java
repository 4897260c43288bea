package com.torleto.client.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.audiohome.CallSelectViewTest;
import com.torleto.client.ui.audiohome.HomeUserListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The me page's VIP entry opens the VIP page (VipCenterPage), which asks a non-member to become one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipCenterPageTest extends ServerTestSupport {
	@Test
	public void vipPageAsksANonMemberToJoin() throws Exception {
		Activity vip = openVipPage();
		View root = vip.getWindow().getDecorView();
		HomeUserListTest.snap(root, "vip_non_member");
		assertTrue(ViewTexts.shows(root, "Become a VIP"));
		assertFalse(ViewTexts.shows(root, "highest"));
	}

	/** Six privileges, the number one card holds, fill one card and leave no empty card after it. */
	@Test
	public void sixPrivilegesMakeOneCard() throws Exception {
		server.route("/apps/wallet/getVipPrivilegeList.php", req -> {
			com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
			for (int i = 1; i <= 6; i++) {
				com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
				o.put("id", i);
				o.put("name", "Privilege " + i);
				list.add(o);
			}
			com.alibaba.fastjson.JSONObject out = new com.alibaba.fastjson.JSONObject();
			out.put("list", list);
			return out;
		});
		Activity vip = openVipPage();
		ViewPager cards = vip.findViewById(R.id.vip_privilege_vp);
		SignedInPageTestSupport.waitFor(() -> ViewTexts.shows(cards, "Privilege 6"));
		assertTrue(ViewTexts.shows(cards, "Privilege 6"));
		assertEquals(1, cards.getAdapter().getCount());
	}

	/** Starts signed in and opens the VIP page from the me page's VIP row. */
	private Activity openVipPage() throws Exception {
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		HomeUserListTest.idle();
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		HomeUserListTest.press(main.findViewById(R.id.me_btn));
		Activity me = CallSelectViewTest.start(Shadows.shadowOf(main).getNextStartedActivity());
		HomeUserListTest.press(CallSelectViewTest.row(me.getWindow().getDecorView(), "VIP"));
		Activity vip = CallSelectViewTest.start(Shadows.shadowOf(me).getNextStartedActivity());
		return vip;
	}
}
