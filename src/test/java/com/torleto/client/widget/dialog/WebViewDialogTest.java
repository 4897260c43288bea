package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.tools.TextTagContext.LinkSpan;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.audiohome.HomeUserListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A note page that a message link names (copy_auto_reply_content with the page and its height), shown in the web dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewDialogTest extends ServerTestSupport {

	@Test
	public void aNotePageIsLoadedWithTheParametersOfItsUrl() {
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		String page = "http://" + server.hostAndPort() + "/webs/user/userRoutineTask.php?from=note";
		LinkSpan link = new LinkSpan(main);
		link.parse("copy_auto_reply_content?height=300&goulk=" + Uri.encode(page));
		link.onClick(null);
		HomeUserListTest.idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebViewDialog && dialog.isShowing());
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(R.id.web_container)).getChildAt(0);
		String loaded = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(loaded, loaded.contains("from=note"));
	}
}
