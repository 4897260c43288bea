package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.ui.adapter.message.MessageListAdapter;
import com.torleto.client.uiBase.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The main screen's third tab opens on the conversation list (HomeTabsView's first page,
 * ConversationListPage2): three other accounts write from their own IM devices; the list shows each
 * sender by name with the unread count, opening a row shows the chat and reads it (the messages tab's
 * count and the bottom bar's badge drop by what was read, and keep it over a relaunch), a reply moves a
 * greetings chat onto the main list, and the row's long-press menu deletes one conversation and clears
 * all, each after a confirmation. The greetings page's Reply all answers the ticked senders (none
 * ticked: nothing leaves), whose rows and counts leave with it. The system accounts' rows (System
 * messages, Notices) open pages titled with the account's name, with no follow button. A sender's
 * avatar on the list, and on the greetings page, opens that sender's profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

	static void forceLayout(View v) {
		v.forceLayout();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				forceLayout(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** Lays the window out at a phone's size (720 x 1280), as a frame does. */
	static void layout(View root) {
		forceLayout(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	/** Lays the window out at a phone's size and writes what it draws to target/screens/name.png. */
	static void snap(View root, String name) {
		layout(root);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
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

	/**
	 * Starts MainTabUI again, as at a relaunch, and opens its messages tab as soon as the bar shows;
	 * the stand-in answers the app's background sign-in only then, as a slow network would.
	 */
	MainTabUI relaunchAndOpenMessages() {
		java.util.concurrent.CountDownLatch opened = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.atomic.AtomicBoolean asked = new java.util.concurrent.atomic.AtomicBoolean();
		appserver.ApiServer.Handler signIn = server.handler("/apps/user/login.php");
		server.open("/apps/user/login.php", req -> {
			asked.set(true);
			try {
				opened.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return signIn.handle(req);
		});
		MainTabUI main = launch();
		await(() -> asked.get() && main.findViewById(R.id.main_tab_3) != null && main.findViewById(R.id.main_tab_3).isShown());
		main.findViewById(R.id.main_tab_3).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		opened.countDown();
		// the sign-in runs on the app's thread "BSL", waiting for the stand-in's answer till now
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("BSL".equals(t.getName())) {
				try {
					t.join(20000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		server.open("/apps/user/login.php", signIn);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return main;
	}

	/** Another account with a name on the server, logged in to the IM service on its own device. */
	LocalImClient sender(String phone, String name) {
		JSONObject user = server.state.addUser(phone, "pw");
		user.put("nickName", name);
		long uid = user.getLongValue("uid");
		LocalImClient device = LocalImClient.newPeer();
		device.login(new LoginInfo(String.valueOf(uid), server.state.login(uid))).setCallback(null);
		return device;
	}

	/** A system account of the server (SystemUsers) on the IM service. */
	static LocalImClient sender(String account) {
		LocalImClient device = LocalImClient.newPeer();
		device.login(new LoginInfo(account, "server")).setCallback(null);
		return device;
	}

	static void send(LocalImClient device, String text) {
		device.sendMessage(MessageBuilder.createTextMessage(String.valueOf(UserSession.userId), SessionTypeEnum.P2P, text), false);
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

	/** The shown row whose name reads name. */
	static View row(RecyclerView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView username = row.findViewById(R.id.username);
			if (username != null && username.isShown() && name.contentEquals(username.getText())) {
				assertTrue(row.getWidth() > 0 && row.getHeight() > 0);
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static void assertPressable(View v) {
		assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
	}

	/** Long-presses the row and picks the menu's entry at index. */
	static void pickFromMenu(View row, int index, String shot) {
		row.performLongClick();
		ShadowLooper.idleMainLooper();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		snap(menu.getWindow().getDecorView(), shot);
		ListView entries = menu.findViewById(R.id.list);
		View entry = entries.getChildAt(index);
		assertPressable(entry);
		entries.performItemClick(entry, index, index);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Confirms the dialog that asks. */
	static void confirm(String shot) {
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		View ok = confirm.findViewById(R.id.dialogs_btn_ok_layout);
		snap(confirm.getWindow().getDecorView(), shot + "-confirm");
		assertPressable(ok);
		ok.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Taps the shown row and builds the activity that it starts. */
	static <T extends android.app.Activity> T open(android.app.Activity from, View row, Class<T> type) {
		assertPressable(row);
		row.performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		Class<? extends T> shown;
		try {
			shown = Class.forName(started.getComponent().getClassName()).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		T page = Robolectric.buildActivity(shown, started).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return page;
	}

	/** Presses the greetings page's Reply all; its dialog ticks every sender. */
	static Dialog replyAll(android.app.Activity greetings, String shot) {
		View replyAll = greetings.findViewById(R.id.text);
		assertPressable(replyAll);
		replyAll.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog reply = ShadowDialog.getLatestDialog();
		assertTrue(reply.isShowing());
		snap(reply.getWindow().getDecorView(), shot);
		// the dialog's title and its send button say what it does
		assertEquals("Reply all", ((TextView) reply.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Reply all", ((TextView) reply.findViewById(R.id.btn_invite)).getText().toString());
		return reply;
	}

	/** Sends the reply dialog's text to the ticked senders; the dialog closes. */
	static void sendReply(Dialog reply) {
		View send = reply.findViewById(R.id.btn_invite);
		assertPressable(send);
		send.performClick();
		await(() -> !reply.isShowing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static String counter(View row) {
		TextView count = row.findViewById(R.id.msgCounter);
		return count.isShown() ? count.getText().toString() : "";
	}

	/** The bottom bar's unread badge as shown, "" while it is hidden. */
	static String barBadge(MainTabUI main) {
		TextView badge = main.findViewById(R.id.unread_badge);
		return badge.isShown() ? badge.getText().toString() : "";
	}

	/** Whether the app has stored the sender's profile, whose name its rows show. */
	static boolean named(LocalImClient device, String name) {
		return name.equals(com.torleto.client.call.CallDataHolder.getInstance()
				.getUserDetail(Long.parseLong(device.getAccount())).pickDisplayName(false, null));
	}

	/** The messages tab's title with its unread count, as its tab strip shows it. */
	static String messagesTab(MainTabUI main) {
		return ((com.google.android.material.tabs.TabLayout) main.getHomeTab().getContainer().findViewById(R.id.tabs))
				.getTabAt(0).getText().toString();
	}

	/** Taps Dan's and Eve's avatars on the list in turn; each opens that sender's profile. */
	static void openProfiles(android.app.Activity from, RecyclerView list, LocalImClient[] devices, String shot) {
		for (int i = 3; i <= 4; i++) {
			String name = i == 3 ? "Dan" : "Eve";
			android.app.Activity profile = open(from, row(list, name).findViewById(R.id.avatar), android.app.Activity.class);
			snap(profile.getWindow().getDecorView(), shot + name);
			assertEquals(Long.parseLong(devices[i].getAccount()), profile.getIntent().getLongExtra("id", 0));
			assertTrue(ViewTexts.shows(profile.getWindow().getDecorView(), name));
			profile.finish();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	@Test
	public void sendersShowByNameWithUnreadCountsAndTheMenuDeletesAndClears() {
		LocalImClient[] devices = new LocalImClient[5];
		MainTabUI first = startLoggedIn(() -> {
			devices[0] = sender("13900000012", "Alice");
			devices[1] = sender("13900000013", "Bob");
			devices[2] = sender("13900000014", "Cleo");
			devices[3] = sender("13900000015", "Dan");
			devices[4] = sender("13900000016", "Eve");
			// a partner with a verified identity, whom the price rules let anyone write to
			server.state.user(Long.parseLong(devices[2].getAccount())).put("realStatus", 1);
		});
		assertTrue(UserSession.isLoggedIn());
		send(devices[0], "hello from alice");
		send(devices[0], "are you there");
		send(devices[1], "hi from bob");
		send(devices[2], "hey from cleo");
		LocalImClient system = sender("70"), notices = sender("71");
		send(system, "welcome aboard");
		send(notices, "your photo was approved");

		// all six have arrived and been stored, with their senders' names, before the user opens the list
		await(() -> com.torleto.client.call.CallStats.audioCount == 6
				&& named(devices[0], "Alice") && named(devices[1], "Bob") && named(devices[2], "Cleo"));
		// the bottom bar counts them as they arrive, and again after a relaunch, as does the messages tab
		await(() -> "6".equals(barBadge(first)));
		MainTabUI main = relaunchAndOpenMessages();
		assertEquals("6", barBadge(main));
		// first messages of strangers fold into the greetings row, which opens their list
		View screen = main.getWindow().getDecorView();
		RecyclerView list = findList(screen);
		assertNotNull(list);
		String greetings = SystemUsers.getName(73L);
		await(() -> {
			snap(screen, "conversations");
			return ViewTexts.shows(list, greetings) && "4".equals(counter(row(list, greetings)));
		});
		assertEquals("Messages 6", messagesTab(main));
		// the system accounts' pages: titled with the account's name, their bar without a follow button
		for (long account = 70; account <= 71; account++) {
			String name = SystemUsers.getName(account);
			await(() -> ViewTexts.shows(list, name));
			UiChating page = open(main, row(list, name), UiChating.class);
			PrivateChatView view = (PrivateChatView) page.getContent();
			snap(page.getWindow().getDecorView(), "chat-system-" + account);
			assertEquals(name, view.titleView.getText().toString());
			assertTrue(ViewTexts.shows(view.recyclerView, account == 70 ? "welcome aboard" : "your photo was approved"));
			assertTrue(!view.userInfoBar.findViewById(R.id.follow_button).isShown());
			page.finish();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals("Messages 4", messagesTab(main));
		assertEquals("4", barBadge(main));
		BaseActivity hello = open(main, row(list, greetings), BaseActivity.class);
		View helloScreen = hello.getWindow().getDecorView();
		RecyclerView senders = findList(helloScreen);
		await(() -> {
			snap(helloScreen, "greetings");
			return ViewTexts.shows(senders, "Alice") && ViewTexts.shows(senders, "Bob");
		});
		assertEquals("2", counter(row(senders, "Alice")));
		assertEquals("1", counter(row(senders, "Bob")));
		assertTrue(ViewTexts.shows(row(senders, "Bob"), "hi from bob"));

		UiChating chat = open(hello, row(senders, "Alice"), UiChating.class);
		snap(chat.getWindow().getDecorView(), "chat-alice");
		assertTrue(ViewTexts.shows(chat.getWindow().getDecorView(), "are you there"));
		chat.finish();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		snap(helloScreen, "greetings-read");
		assertEquals("", counter(row(senders, "Alice")));
		assertEquals("Messages 2", messagesTab(main));
		assertEquals("2", barBadge(main));

		// a reply moves the whole conversation out of the greetings, onto the main list
		UiChating cleo = open(hello, row(senders, "Cleo"), UiChating.class);
		PrivateChatView cleoView = (PrivateChatView) cleo.getContent();
		cleoView.messageEdit.setText("hi Cleo");
		layout(cleo.getWindow().getDecorView());
		assertPressable(cleoView.sendButton);
		cleoView.sendButton.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		snap(cleo.getWindow().getDecorView(), "chat-cleo-replied");
		cleo.finish();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		snap(helloScreen, "greetings-replied");
		assertTrue(!ViewTexts.shows(senders, "Cleo"));
		snap(screen, "conversations-replied");
		assertTrue(ViewTexts.shows(row(list, "Cleo"), "hi Cleo"));
		assertTrue(ViewTexts.shows(row(list, greetings), "hi from bob"));
		long cleoId = Long.parseLong(devices[2].getAccount());
		assertTrue(MessageDao.loadChatMessages(cleoId, 20).stream().allMatch(m -> m.retry == 1));
		assertEquals("Messages 1", messagesTab(main));
		assertEquals("1", barBadge(main));
		// the page's bar: its title, and Back to the list, from which it opens again
		assertTrue(ViewTexts.shows(helloScreen, greetings));
		assertPressable(hello.findViewById(R.id.backBtn));
		hello.findViewById(R.id.backBtn).performClick();
		assertTrue(hello.isFinishing());
		View again = open(main, row(list, greetings), BaseActivity.class).getWindow().getDecorView();
		RecyclerView reopened = findList(again);
		await(() -> {
			snap(again, "greetings-again");
			return ViewTexts.shows(reopened, "Bob");
		});

		long bob = Long.parseLong(devices[1].getAccount());
		pickFromMenu(row(reopened, "Bob"), 1, "menu");
		snap(again, "greetings-deleted");
		assertTrue(!ViewTexts.shows(reopened, "Bob"));
		assertTrue(MessageDao.loadChatMessages(bob, 20).isEmpty());

		assertEquals("Messages", messagesTab(main));
		assertEquals("", barBadge(main));

		pickFromMenu(row(reopened, "Alice"), 2, "menu-clear");
		confirm("menu-clear");
		assertEquals(0, ((MessageListAdapter) reopened.getAdapter()).getData().size());

		// new greetings, answered with the greetings page's Reply all: their rows leave, and so do the counts
		send(devices[3], "hello from dan");
		send(devices[4], "hello from eve");
		await(() -> named(devices[3], "Dan") && named(devices[4], "Eve")
				&& "Messages 2".equals(messagesTab(main)) && "2".equals(barBadge(main)));
		await(() -> {
			layout(screen);
			return ViewTexts.shows(list, greetings) && "2".equals(counter(row(list, greetings)));
		});
		BaseActivity greeted = open(main, row(list, greetings), BaseActivity.class);
		View greetedScreen = greeted.getWindow().getDecorView();
		RecyclerView strangers = findList(greetedScreen);
		await(() -> {
			layout(greetedScreen);
			return ViewTexts.shows(strangers, "Dan") && ViewTexts.shows(strangers, "Eve");
		});
		// on the greetings page too, each sender's avatar opens that sender's profile
		openProfiles(greeted, strangers, devices, "greetings-profile-");
		// both unticked: the reply goes to no one, and nothing leaves
		Dialog reply = replyAll(greeted, "greetings-reply-all");
		RecyclerView picked = reply.findViewById(R.id.recycle_list);
		for (int i = 0; i < 2; i++) {
			View cell = picked.getChildAt(i).findViewById(R.id.item_layout);
			assertPressable(cell);
			cell.performClick();
			ShadowLooper.idleMainLooper();
		}
		snap(reply.getWindow().getDecorView(), "greetings-reply-none");
		sendReply(reply);
		assertTrue(!greeted.isFinishing() && ViewTexts.shows(strangers, "Dan") && ViewTexts.shows(strangers, "Eve"));
		assertEquals("Messages 2", messagesTab(main));
		assertEquals("2", barBadge(main));
		sendReply(replyAll(greeted, "greetings-reply-all"));
		await(() -> greeted.isFinishing());
		snap(screen, "conversations-reply-all");
		assertTrue(ViewTexts.shows(list, "Dan") && ViewTexts.shows(list, "Eve"));
		assertEquals("Messages", messagesTab(main));
		assertEquals("", barBadge(main));

		// a sender's avatar opens that sender's profile; a system account's opens none
		shadowOf(main).clearNextStartedActivities();
		openProfiles(main, list, devices, "profile-");
		View systemAvatar = row(list, SystemUsers.getName(70L)).findViewById(R.id.avatar);
		assertPressable(systemAvatar);
		systemAvatar.performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
