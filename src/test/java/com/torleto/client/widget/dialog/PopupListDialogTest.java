package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import app.core.AppContext;

import com.torleto.client.R;
import com.torleto.client.list.TipDialogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A popup menu as FeedMenu builds it: a tapped entry is the one pick its listener hears. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupListDialogTest {

    @Test
    public void tappingAnEntryReportsOnlyThatPick() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<TipDialogInfo> items = new ArrayList<TipDialogInfo>();
        items.add(new TipDialogInfo(1, "Reply", (String) null));
        items.add(new TipDialogInfo(2, "Comment", (String) null));
        List<String> picks = new ArrayList<String>();
        PopupListDialog popup = new PopupListDialog(activity);
        popup.setItems(items);
        popup.setItemListener((pick, id, dialog, extra) -> picks.add(pick + " " + id));
        popup.show();
        ShadowLooper.idleMainLooper();

        ListView list = popup.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        assertEquals("[ok 2]", picks.toString());
    }
}
