package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.audiohome.HomeUserListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Today's fate as the settings page opens it for an ordinary user (role 0): the users the server
 * offers (todayRecomm.php) fill the fate dialog's grid, the greeting is one of the new advisor's
 * texts, a tap on the avatar asks the server for the next batch, which replaces the grid, and
 * saying hello closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodayFateDialogTest extends ServerTestSupport {

	private static android.app.Activity start(Intent open) throws Exception {
		assertTrue(open != null);
		@SuppressWarnings("unchecked")
		Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName());
		android.app.Activity page = Robolectric.buildActivity(type, open).setup().get();
		HomeUserListTest.idle();
		return page;
	}

	@Test
	public void fateDialogFromTheSettingsOffersTheServersUsersInBatches() throws Exception {
		for (int i = 0; i < 12; i++)
			server.state.addUser("138000001" + (10 + i), "x").put("nickName", "Fate" + i);
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		HomeUserListTest.press(main.findViewById(R.id.me_btn));
		android.app.Activity me = start(Shadows.shadowOf(main).getNextStartedActivity());
		HomeUserListTest.press(me.findViewById(R.id.setting));
		android.app.Activity settings = start(Shadows.shadowOf(me).getNextStartedActivity());
		HomeUserListTest.press(settings.findViewById(R.id.logout_panel));
		HomeUserListTest.idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TodayFateDialog && dialog.isShowing());
		View panel = dialog.getWindow().getDecorView();
		HomeUserListTest.snap(panel, "today_fate");
		RecyclerView grid = dialog.findViewById(R.id.recycle_list);
		HomeUserListTest.assertShown(grid);
		assertEquals(9, grid.getAdapter().getItemCount());
		// An ordinary user's greeting is one of the new advisor's texts.
		String greeting = dialog.<EditText>findViewById(R.id.input_edit).getText().toString();
		assertTrue(greeting, Arrays.asList(settings.getResources().getStringArray(R.array.array_today_fate_new_advisor))
				.contains(greeting));
		// The avatar asks for the next batch: the three oldest users.
		HomeUserListTest.press(dialog.findViewById(R.id.img_view));
		HomeUserListTest.idle();
		assertEquals(3, dialog.<RecyclerView>findViewById(R.id.recycle_list).getAdapter().getItemCount());
		HomeUserListTest.snap(panel, "today_fate_next");
		// Saying hello to the ticked users closes the dialog.
		assertTrue(panel.getHeight() <= settings.getWindow().getDecorView().getHeight());
		HomeUserListTest.press(dialog.findViewById(R.id.btn_invite));
		HomeUserListTest.idle();
		assertTrue(!dialog.isShowing());
	}
}
