package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.model.list.Post;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.adapter.message.ChatCommentListApapter;
import com.torleto.client.ui.adapter.message.ChatPraiseListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

/** Another user's praise of my post shows in the praise notice list as a like; its row opens the praiser's profile. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ChatPraiseNoticeTest extends NoticeTestSupport {
	@Test
	public void aPraiseOfMyPostShowsInThePraiseListAndOpensThePost() throws Exception {
		MainTabUI main = startLoggedIn();
		long postId = myPost("my praised post");
		long[] other = otherUser("13900000023", "Fan");
		String token = server.state.login(other[0]);

		Map<String, String> values = postParams(postId);
		values.put("status", "1");
		call("/apps/dynamic/setPraise.php", other[0], token, values);
		ConversationListTest.await(() -> MessageDao.loadType111Before(0, 20).size() == 1);

		View screen = openNoticePage(main, 2);
		RecyclerView list = findList(screen, ChatPraiseListAdapter.class);
		assertNotNull(list);
		ChatPraiseListAdapter adapter = (ChatPraiseListAdapter) list.getAdapter();
		ConversationListTest.await(() -> adapter.getData().size() == 1);

		View row = firstRow(list);
		ConversationListTest.snap(screen, "praise_notice");
		// kept under the likes account, shown as the user who praised, as a like (event 100022), not a gift
		assertEquals(other[0], adapter.getData().get(0).sendTime);
		assertEquals("Fan", ((TextView) row.findViewById(R.id.comment_author)).getText().toString());
		assertTrue(shows(row, main.getString(R.string.name_praise)));
		assertFalse(shows(row, main.getString(R.string.name_donate)));
		// the row's button, which opens the profile of the user who praised
		assertEquals("View", ((TextView) row.findViewById(R.id.usernameText)).getText().toString());
		row.findViewById(R.id.usernameText).performClick();
		android.content.Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(com.torleto.client.uiBase.ViewType.VShowUserInfo.name(), started.getStringExtra("ViewType"));
	}

	/** A row whose payload is not a call session (a comment event's Post) takes the tap on its button. */
	@Test
	public void theButtonOfARowWithAnotherPayloadOpensNothing() {
		android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ChatPraiseListAdapter adapter = new ChatPraiseListAdapter(activity);
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		ChatExtra row = new ChatExtra();
		row.type = 111;
		row.subType = 100002;
		row.rawData = new Post();
		ArrayList<ChatExtra> rows = new ArrayList<>();
		rows.add(row);
		adapter.setNewData(rows);

		firstRow(list).findViewById(R.id.usernameText).performClick();
		assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
	}
}
