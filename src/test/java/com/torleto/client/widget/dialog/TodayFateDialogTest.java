package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import app.core.AppContext;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.api.RecordApi;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.audiohome.HomeUserListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Today's fate: the users the server offers (RecordApi.loadListByType, todayRecomm.php) open in the
 * app's fate dialog through its page router, as the settings page and the dispatcher open it; a tap
 * on the avatar asks the server for the next batch, which replaces the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayFateDialogTest extends ServerTestSupport {

	@Test
	public void fateDialogOffersTheServersUsersInBatches() {
		for (int i = 0; i < 12; i++)
			server.state.addUser("138000001" + (10 + i), "x").put("nickName", "Fate" + i);
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		Task first = RecordApi.loadListByType(0);
		assertEquals(Boolean.TRUE, first.getTag());
		@SuppressWarnings("unchecked")
		List<UserDetail> offered = (List<UserDetail>) first.getKey();
		assertEquals(9, offered.size());
		assertEquals("Fate11", offered.get(0).nickname);
		AppContext.getInstance().callback.showListPage(main, 1, offered);
		HomeUserListTest.idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TodayFateDialog && dialog.isShowing());
		RecyclerView grid = dialog.findViewById(R.id.recycle_list);
		assertEquals(9, grid.getAdapter().getItemCount());
		// The avatar asks for the next batch: the three oldest users.
		dialog.findViewById(R.id.img_view).performClick();
		HomeUserListTest.idle();
		assertEquals(3, dialog.<RecyclerView>findViewById(R.id.recycle_list).getAdapter().getItemCount());
	}
}
