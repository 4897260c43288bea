package com.torleto.client.widget.menu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.AppContext;

import com.torleto.client.R;
import com.torleto.client.list.BaseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// The chat page's more-panel (IcoMenuLayout, filled as PrivateChatView.initMenu fills it with
// BaseMessage(type, text, icon)): each entry shows its text, and a tap reports the entry's type.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IcoMenuLayoutTest {

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 400);
    }

    @Test
    public void showsEntriesAndReportsTheTappedType() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        IcoMenuLayout menu = new IcoMenuLayout(activity);
        root.addView(menu, new FrameLayout.LayoutParams(480, 400));
        activity.setContentView(root);
        List<BaseMessage> items = new ArrayList<>();
        items.add(new BaseMessage(1, "Photo", R.drawable.kb_switch_item0_up));
        items.add(new BaseMessage(4, "Gift", R.drawable.kb_switch_item1_up));
        menu.setItems(items);
        final List<Integer> picked = new ArrayList<>();
        menu.setSelectedListener((id, view, args) -> picked.add(id));
        layout(root);
        // the first layout builds the pages (onSizeChanged); the next one lays them out
        menu.requestLayout();
        layout(root);

        ViewPager pager = menu.findViewById(R.id.pager);
        GridView grid = (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        layout(root);
        assertEquals(2, grid.getChildCount());
        assertEquals("Gift", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_text)).getText().toString());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(1, picked.size());
        assertEquals(4, (int) picked.get(0));
    }
}
