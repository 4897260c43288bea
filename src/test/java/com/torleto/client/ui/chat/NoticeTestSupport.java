package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.activity.UiPaperContribute;
import com.torleto.client.uiBase.ViewType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.json.Codec;
import appserver.ApiServer;

/**
 * What the notice tests share (ChatCommentNoticeTest, ChatPraiseNoticeTest), one test class each
 * since a started app keeps its store and IM client in static state. The comment and praise notices of the messages tab (HomeTabsView's comment and praise pages):
 * another user comments on or praises the logged-in user's post on the server, the server tells
 * the owner through the IM service, the app keeps the notice (MessageDao) and the page lists it
 * with the comment or the post; opening the row goes to the post's detail page.
 */
public abstract class NoticeTestSupport extends ServerTestSupport {

	MainTabUI startLoggedIn() {
		server.state.addUser("13900000021", Codec.encrypt("secret7"));
		ConversationListTest.launch();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ShadowDialog.getLatestDialog().findViewById(R.id.widgetdialog_face_positive).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		app.callback.Task login = com.torleto.client.api.UserRequests.loginByPassword("13900000021", "secret7");
		assertEquals(String.valueOf(login.getKey()), Boolean.TRUE, login.getTag());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MainTabUI main = ConversationListTest.launch();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(UserSession.isLoggedIn());
		return main;
	}

	/** A server event (type and result) sent to the logged-in user through the IM service from account 71. */
	static void serverEvent(int type, JSONObject result) {
		JSONObject body = new JSONObject();
		body.put("type", type);
		body.put("result", result);
		LocalImClient serverAccount = LocalImClient.newPeer();
		serverAccount.login(new LoginInfo("71", "server"));
		serverAccount.sendMessage(MessageBuilder.createCustomMessage(String.valueOf(UserSession.userId), SessionTypeEnum.P2P,
				new MsgAttachment() {
					@Override
					public String toJson(boolean send) {
						return body.toJSONString();
					}
				}), false);
	}

	/** A request of the given session to the server, as an app of that user sends it. */
	JSONObject call(String path, long uid, String token, Map<String, String> values) throws Exception {
		return (JSONObject) server.handler(path).handle(new ApiServer.Request(server, path, values, String.valueOf(uid), token));
	}

	long myPost(String text) throws Exception {
		Map<String, String> values = new HashMap<>();
		values.put("content", text);
		return call("/apps/dynamic/publish.php", UserSession.userId, UserSession.sessionToken, values).getLongValue("id");
	}

	/** Another user, logged in on the server with a device of their own. */
	long[] otherUser(String phone, String nickname) {
		JSONObject user = server.state.addUser(phone, "pw");
		user.put("nickName", nickname);
		long uid = user.getLongValue("uid");
		return new long[]{uid};
	}

	static Map<String, String> postParams(long postId) {
		Map<String, String> values = new HashMap<>();
		values.put("dataId", Codec.encode(String.valueOf(postId), 1));
		return values;
	}

	static <T extends RecyclerView.Adapter<?>> RecyclerView findList(View view, Class<T> type) {
		if (view instanceof RecyclerView && type.isInstance(((RecyclerView) view).getAdapter())) {
			return (RecyclerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RecyclerView found = findList(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the messages tab on the given page of HomeTabsView (2 praises, 3 comments). */
	static View openNoticePage(MainTabUI main, int page) {
		main.findViewById(R.id.main_tab_3).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ViewPager pager = main.getHomeTab().getContainer().findViewById(R.id.pager);
		pager.setCurrentItem(page);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return main.getWindow().getDecorView();
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static View firstRow(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
		assertNotNull(holder);
		return holder.itemView;
	}

	/** The row opened the post's detail page (PostDetailPage), which shows the post. */
	static void assertOpensPost(MainTabUI main, long postId, String postText) {
		Intent started = shadowOf(main).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(ViewType.ADynamicPaperDetail.name(), started.getStringExtra("ViewType"));
		assertEquals(postId, app.json.StringUtils.getLongExtra(started, "id", 0L));
		assertEquals(UiPaperContribute.class.getName(), started.getComponent().getClassName());
		UiPaperContribute page = org.robolectric.Robolectric.buildActivity(UiPaperContribute.class, started).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(shows(page.getWindow().getDecorView(), postText));
	}

}
