package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.GridView;

import app.core.AppContext;
import com.torleto.client.R;
import com.torleto.client.model.Share.ShareInfo;
import com.torleto.client.model.Share.ShareTypeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A share handed to the share board lists the WeChat targets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareBoardTest {

    @Test
    public void boardListsTargets() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInfo info = new ShareInfo();
        info.setTitle("http://127.0.0.1/share");
        ShareHelper.share(page, ShareTypeModel.boardPanel, info);
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        GridView grid = board.findViewById(R.id.share_gridview);
        assertEquals(2, grid.getAdapter().getCount());
    }
}
