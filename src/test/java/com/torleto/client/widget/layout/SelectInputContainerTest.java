package com.torleto.client.widget.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone input box (SelectInputContainer) placed in an activity, its picked numbers wrapping onto a second row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectInputContainerTest {

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    @Test
    public void wrappedItemsKeepTheParentWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectInputContainer box = new SelectInputContainer(activity, null);
        activity.setContentView(box);
        layout(box);
        // three picked numbers of 300 px each, placed before the input as they are added; the third wraps
        for (int i = 0; i < 3; i++) {
            View item = new View(activity);
            item.setMinimumWidth(300);
            item.setMinimumHeight(60);
            box.addView(item, box.getChildCount() - 1);
            layout(box);
        }
        assertEquals(720, box.getMeasuredWidth());
    }
}
