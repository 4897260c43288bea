package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.adapter.message.MessageListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The main screen's third tab opens on the conversation list (HomeTabsView's first page,
 * ConversationListPage2): it shows each conversation with its last message; deleting one and
 * clearing all ask first and then remove the conversations from the list and the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends ServerTestSupport {

	static MainTabUI launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(MainTabUI.class, intent).setup().get();
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** Logs in through the app's own password login, then starts MainTabUI again as at a restart. */
	MainTabUI startLoggedIn(Runnable beforeRestart) {
		server.state.addUser("13900000011", app.json.Codec.encrypt("secret7"));
		launch();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ShadowDialog.getLatestDialog().findViewById(R.id.widgetdialog_face_positive).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		app.callback.Task login = com.torleto.client.api.UserRequests.loginByPassword("13900000011", "secret7");
		assertEquals(String.valueOf(login.getKey()), Boolean.TRUE, login.getTag());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		beforeRestart.run();
		MainTabUI main = launch();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return main;
	}

	/** A conversation in which the user has written a text on the chat page. */
	long conversationWith(String phone, String text) {
		long peerId = server.state.addUser(phone, "pw").getLongValue("uid");
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		PrivateChatView view = new PrivateChatView(activity);
		view.targetUid = peerId;
		view.messages = new ArrayList<>();
		view.messageEdit = new EmojiEditText(activity);
		view.sendAllowed = true;
		view.messageEdit.setText(text);
		view.getController().sendText();
		return peerId;
	}

	static RecyclerView findList(View view) {
		if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MessageListAdapter) {
			return (RecyclerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Picks the entry of the row's menu as the long-press menu does (ItemMenuListener with the row
	 * as the menu's extra) and confirms the dialog. The menu dialog itself waits for its entries
	 * (TipDialogInfo's id and cancel item), which another helper writes this round.
	 */
	static void pickFromMenu(MainTabUI main, ConversationListPage2 page, ChatExtra row, int menuId) {
		com.torleto.client.widget.dialog.MenuDialog menu = new com.torleto.client.widget.dialog.MenuDialog(main);
		menu.setExtra(row);
		new ItemMenuListener(page, page.conversations.indexOf(row)).onItemSelected(menuId, menu, null, null);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.dialogs_btn_ok_layout).performClick();
		ShadowLooper.idleMainLooper();
	}

	static ConversationListPage2 firstPage(MainTabUI main) {
		try {
			java.lang.reflect.Field field = com.torleto.client.ui.home.HomeTabsView.class.getDeclaredField("firstPage");
			field.setAccessible(true);
			return (ConversationListPage2) field.get(main.getHomeTab());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void listShowsConversationsAndDeleteAndClearAllRemoveThem() {
		long[] peers = new long[2];
		MainTabUI main = startLoggedIn(() -> {
			peers[0] = conversationWith("13900000012", "first hello");
			peers[1] = conversationWith("13900000013", "second hello");
		});
		assertTrue(UserSession.isLoggedIn());
		long first = peers[0], second = peers[1];

		main.findViewById(R.id.main_tab_3).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RecyclerView list = findList(main.getWindow().getDecorView());
		assertNotNull(list);
		ConversationListPage2 page = firstPage(main);
		MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
		await(() -> adapter.getData().size() == 2);
		ChatExtra row = null;
		for (ChatExtra item : adapter.getData()) {
			if (item.sendTime == first) {
				row = item;
			}
		}
		assertNotNull(row);
		assertEquals("first hello", row.label);

		pickFromMenu(main, page, row, 1);
		assertEquals(1, adapter.getData().size());
		assertEquals(second, adapter.getData().get(0).sendTime);
		assertTrue(MessageDao.loadChatMessages(first, 20).isEmpty());

		pickFromMenu(main, page, adapter.getData().get(0), 2);
		assertEquals(0, adapter.getData().size());
		assertTrue(MessageDao.loadChatMessages(second, 20).isEmpty());
	}
}
