package com.torleto.client.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

// The image gallery pager: the addresses it is given become its pages.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryAdapterTest {

    @Test
    public void pagerShowsTheGivenImages() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new GalleryAdapter(activity, Arrays.asList("http://img/1.jpg", "http://img/2.jpg")));
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getChildCount() > 0);
    }
}
