package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import app.core.AppContext;

import com.torleto.client.R;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.tools.appNewTip.AppNewTipManager;
import com.torleto.client.tools.appNewTip.AppNewTipType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** A menu as the conversation list builds it (MenuDialog with a cancel row), one entry marked new. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuDialogTest {

    @Test
    public void tappingAnEntryMarkedNewClearsItsMark() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppNewTipManager.setTipShown(AppNewTipType.Tab_1, true);
        ArrayList<TipDialogInfo> items = new ArrayList<TipDialogInfo>();
        TipDialogInfo entry = new TipDialogInfo(0, "Open");
        entry.newTip = AppNewTipType.Tab_1;
        items.add(entry);
        MenuDialog menu = new MenuDialog(activity);
        menu.setMenuItems(items, true);
        menu.setItemClickListener((id, dialog, item, extra) -> { });
        menu.show();
        ShadowLooper.idleMainLooper();

        ListView list = menu.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        assertTrue(list.getChildAt(0).findViewById(R.id.received).isShown());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(AppNewTipManager.isTipShown(AppNewTipType.Tab_1));
    }
}
