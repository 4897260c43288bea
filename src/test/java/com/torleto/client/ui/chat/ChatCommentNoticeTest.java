package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.adapter.message.ChatCommentListApapter;
import com.torleto.client.ui.adapter.message.ChatPraiseListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Another user's comment on my post shows in the comment notice list; its row opens the post. */
@RunWith(RobolectricTestRunner.class)
public class ChatCommentNoticeTest extends NoticeTestSupport {
	@Test
	public void aCommentOnMyPostShowsInTheCommentListAndOpensThePost() throws Exception {
		MainTabUI main = startLoggedIn();
		long postId = myPost("my first post");
		long[] other = otherUser("13900000022", "Commenter");
		String token = server.state.login(other[0]);

		Map<String, String> values = postParams(postId);
		values.put("content", "nice post");
		call("/apps/dynamic/comment.php", other[0], token, values);
		ConversationListTest.await(() -> MessageDao.loadType110Before(0, 20).size() == 1);

		View screen = openNoticePage(main, 3);
		RecyclerView list = findList(screen, ChatCommentListApapter.class);
		assertNotNull(list);
		ChatCommentListApapter adapter = (ChatCommentListApapter) list.getAdapter();
		ConversationListTest.await(() -> adapter.getData().size() == 1);
		assertEquals(other[0], adapter.getData().get(0).sendTime);

		View row = firstRow(list);
		assertEquals("nice post", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
		assertEquals("Commenter", ((TextView) row.findViewById(R.id.comment_author)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.usernameText).getVisibility());
		row.findViewById(R.id.usernameText).performClick();
		assertOpensPost(main, postId, "my first post");
	}

}
