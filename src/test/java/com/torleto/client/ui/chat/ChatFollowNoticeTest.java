package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.uiBase.ViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.json.Codec;

/**
 * Two users follow the logged-in user on the server (setRelationUser.php), one of them twice: the
 * notices account's chat shows one card per follower, by name, and a card's button opens that
 * follower's profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatFollowNoticeTest extends NoticeTestSupport {

	void follow(long from, long to) throws Exception {
		Map<String, String> values = new HashMap<>();
		values.put("toUid", Codec.encode(String.valueOf(to), 1));
		values.put("model", "follow");
		values.put("status", "true");
		call("/apps/user/setRelationUser.php", from, from == UserSession.userId ? UserSession.sessionToken : server.state.login(from), values);
	}

	@Test
	public void eachFollowerShowsAsACardByNameThatOpensTheirProfile() throws Exception {
		MainTabUI main = startLoggedIn();
		long fan = otherUser("13900000024", "Fan")[0], gil = otherUser("13900000025", "Gil")[0];
		// the app counts a follow notice only for a user who follows someone (RewardNotice.applyReward)
		follow(UserSession.userId, gil);
		UserRequests.getUserInfo(UserSession.userId);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		follow(fan, UserSession.userId);
		follow(gil, UserSession.userId);
		follow(fan, UserSession.userId); // already following: no second notice
		ConversationListTest.await(() -> MessageDao.loadChatMessages(71L, 20).size() == 2);

		main.findViewById(R.id.main_tab_3).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View screen = main.getWindow().getDecorView();
		RecyclerView list = ConversationListTest.findList(screen);
		String notices = SystemUsers.getName(71L);
		ConversationListTest.await(() -> {
			ConversationListTest.layout(screen);
			return ViewTexts.shows(list, notices);
		});
		UiChating chat = ConversationListTest.open(main, ConversationListTest.row(list, notices), UiChating.class);
		RecyclerView cards = ((PrivateChatView) chat.getContent()).recyclerView;
		ConversationListTest.snap(chat.getWindow().getDecorView(), "follow-notices");
		assertEquals(2, cards.getAdapter().getItemCount());
		assertTrue(ViewTexts.shows(cards, "Fan followed you") && ViewTexts.shows(cards, "Gil followed you"));

		View fanCard = null;
		for (int i = 0; i < cards.getChildCount(); i++) {
			if (ViewTexts.shows(cards.getChildAt(i), "Fan followed you")) {
				fanCard = cards.getChildAt(i);
			}
		}
		View button = fanCard.findViewById(R.id.msg_link_area);
		ConversationListTest.assertPressable(button);
		button.performClick();
		Intent started = shadowOf(chat).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(ViewType.VShowUserInfo.name(), started.getStringExtra("ViewType"));
		assertEquals(fan, started.getLongExtra("id", 0L));
	}
}
