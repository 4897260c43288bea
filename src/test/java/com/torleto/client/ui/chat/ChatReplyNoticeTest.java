package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.adapter.message.ChatCommentListApapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * A reply to my comment shows once in the comment notice list (as a reply, with who replied); its
 * post link opens the post.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatReplyNoticeTest extends NoticeTestSupport {
	@Test
	public void aReplyToMyCommentShowsOnceAndItsLinkOpensThePost() throws Exception {
		MainTabUI main = startLoggedIn();
		long postId = myPost("my replied post");
		Map<String, String> mine = postParams(postId);
		mine.put("content", "my own comment");
		long myComment = call("/apps/dynamic/comment.php", UserSession.userId, UserSession.sessionToken, mine).getLongValue("id");
		long[] other = otherUser("13900000024", "Replier");
		String token = server.state.login(other[0]);

		Map<String, String> values = postParams(postId);
		values.put("content", "a reply");
		values.put("pid", app.json.Codec.encode(String.valueOf(myComment), 1));
		call("/apps/dynamic/comment.php", other[0], token, values);
		ConversationListTest.await(() -> MessageDao.loadType110Before(0, 20).size() == 1);

		View screen = openNoticePage(main, 3);
		RecyclerView list = findList(screen, ChatCommentListApapter.class);
		assertNotNull(list);
		ChatCommentListApapter adapter = (ChatCommentListApapter) list.getAdapter();
		ConversationListTest.await(() -> adapter.getData().size() == 1);
		assertEquals(100025, adapter.getData().get(0).subType);

		View row = firstRow(list);
		assertEquals(other[0], adapter.getData().get(0).sendTime);
		assertEquals("Replier", ((TextView) row.findViewById(R.id.comment_author)).getText().toString());
		row.findViewById(R.id.usernameText).performClick();
		assertOpensPost(main, postId, "my replied post");
	}
}
