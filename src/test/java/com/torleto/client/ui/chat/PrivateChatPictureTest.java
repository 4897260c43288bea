package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.json.DatabaseHelper;

/**
 * A tap on a picture in the chat page (open_chat) opens it in the media viewer, which pages
 * through the conversation's other pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrivateChatPictureTest extends ServerTestSupport {
	long me, peerId;
	PrivateChatView view;

	@Before
	public void setUp() throws Exception {
		me = server.state.addUser("13800000091", "pw").getLongValue("uid");
		peerId = server.state.addUser("13800000092", "pw").getLongValue("uid");
		UserSession.userName = "picture-user";
		UserSession.setSession(me, server.state.login(me), "secret");
		// three pictures already in the conversation, as a sent picture is stored
		for (int i = 1; i <= 3; i++) {
			ChatExtra msg = new ChatExtra();
			msg.type = 1;
			msg.sendTime = peerId;
			msg.status = 3;
			MediaAttachment media = new MediaAttachment();
			media.url = "http://pictures.test/" + i + ".png";
			msg.attachment = media;
			MessageDao.saveMessage(msg);
		}
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
		TagNavigator.openTag(from, ServerTag.open_chat, IntentFactory.intentForId(peerId));
		Intent intent = shadowOf(from).getNextStartedActivity();
		UiChating activity = Robolectric.buildActivity(UiChating.class, intent).setup().get();
		view = (PrivateChatView) activity.getContent();
		for (int i = 0; i < 100 && view.chatAdapter.getItemCount() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
	}

	@Test
	public void tappedPictureOpensAmongTheChatsPictures() {
		int second = -1, seen = 0;
		for (int i = 0; i < view.chatAdapter.getItemCount(); i++) {
			if (view.chatAdapter.getItem(i).type == 1 && ++seen == 2) {
				second = i;
			}
		}
		assertTrue(second >= 0);
		view.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.recyclerView.layout(0, 0, 720, 4000);
		RecyclerView.ViewHolder holder = view.recyclerView.findViewHolderForAdapterPosition(second);
		assertNotNull(holder);
		holder.itemView.findViewById(2131296529).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, view.mediaPickHolder.getVisibility());
		assertEquals(3, view.mediaPickLayout.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("http://pictures.test/" + (i + 1) + ".png", view.mediaPickLayout.getLoadedItem(i).url);
		}
	}

	/** Swiping on before the opened picture's file is found: the next picture keeps its own file. */
	@Test
	public void swipedPictureDoesNotGetTheOpenedOnesFile() throws Exception {
		// the second picture is in the image cache, as after it was shown once
		String url = "http://pictures.test/2.png";
		com.bumptech.glide.disklrucache.DiskLruCache cache = com.bumptech.glide.disklrucache.DiskLruCache.open(
				new java.io.File(view.getContext().getCacheDir(), "image_manager_disk_cache"), 1, 1, 250000000L);
		com.bumptech.glide.disklrucache.DiskLruCache.Editor entry = cache.edit(new com.bumptech.glide.load.engine.cache.SafeKeyGenerator()
				.getSafeKey(new com.torleto.client.tools.ImageLoader.cache.DataCacheKey(
						new com.bumptech.glide.load.model.GlideUrl(url), com.bumptech.glide.signature.EmptySignature.obtain())));
		java.nio.file.Files.write(entry.getFile(0).toPath(), new byte[]{1});
		entry.commit();
		cache.close();
		org.robolectric.android.util.concurrent.PausedExecutorService downloads = new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(downloads);
		int second = -1, seen = 0;
		for (int i = 0; i < view.chatAdapter.getItemCount(); i++) {
			if (view.chatAdapter.getItem(i).type == 1 && ++seen == 2) {
				second = i;
			}
		}
		view.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.recyclerView.layout(0, 0, 720, 4000);
		view.recyclerView.findViewHolderForAdapterPosition(second).itemView.findViewById(2131296529).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the user swipes to the third picture while the second one's lookup is still running
		((androidx.viewpager.widget.ViewPager) view.mediaPickLayout.findViewById(com.torleto.client.R.id.pager_view)).setCurrentItem(2);
		downloads.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(url, view.mediaPickLayout.getLoadedItem(1).url);
		assertEquals(null, view.mediaPickLayout.getLoadedItem(2).filePath);
	}
}
