package com.torleto.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Pull-to-refresh as the pages use it: a pull on the refresh layout calls the page's listener,
// no second refresh starts until the page stops
// the running one, and the header content the layout zooms while pulled goes back afterwards.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewPagerSwipeRefreshLayoutTest {

    private ViewPagerSwipeRefreshLayout refresh;
    private View header;
    private int refreshes;
    private RefreshLayout stoppable;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        refresh = new ViewPagerSwipeRefreshLayout(activity);
        header = new View(activity);
        // The page's list takes the touch, as a RecyclerView does.
        FrameLayout content = new FrameLayout(activity);
        content.setClickable(true);
        content.addView(header, new FrameLayout.LayoutParams(480, 200));
        refresh.addView(content, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(refresh);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshes++;
                stoppable = layout;
            }
        });
        refresh.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 480, 800);
    }

    private void pull(float distance) {
        long t = SystemClock.uptimeMillis();
        float y = 100;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 5; i++)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, y + distance * i / 5, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, y + distance, 0));
    }

    @Test
    public void pullCallsTheListenerOnceUntilStopped() {
        pull(400);
        assertEquals(1, refreshes);

        pull(400);
        assertEquals("no second refresh while one runs", 1, refreshes);

        stoppable.finishRefresh();
        pull(400);
        assertEquals(2, refreshes);
    }

    @Test
    public void shortPullDoesNotRefresh() {
        pull(20);
        assertEquals(0, refreshes);
    }

    @Test
    public void zoomedHeaderGoesBackAfterThePull() {
        refresh.setScroll(true);
        refresh.setView(header);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        assertTrue("header grows while pulled", header.getLayoutParams().width > 480);

        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 200, 0));
        Robolectric.flushForegroundThreadScheduler();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(480, header.getLayoutParams().width);
    }
}
