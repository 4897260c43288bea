package com.torleto.client.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.torleto.client.R;
import com.torleto.client.entity.timing.TimeRange;
import com.torleto.client.widget.TalkPeopleAlbumViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

// A list handed again to the adapter (or album pager) that already shows it, after the caller
// added to it, is shown with its new items instead of being emptied.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListHandedBackTest {

    @Test
    public void albumKeepsTheListHandedBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> urls = new ArrayList<>();
        urls.add("http://img/1.jpg");
        TalkPeopleAlbumViewAdapter adapter = new TalkPeopleAlbumViewAdapter(activity);
        adapter.setImageUrls(urls);
        urls.add("http://img/2.jpg");
        adapter.setImageUrls(urls);
        assertEquals(2, adapter.getCount());

        ArrayList<String> one = new ArrayList<>();
        one.add("http://img/1.jpg");
        TalkPeopleAlbumViewPager pager = new TalkPeopleAlbumViewPager(activity);
        pager.setItems(one);
        pager.setItems(one);
        assertEquals(1, pager.getCount());
    }

    @Test
    public void categoryGridKeepsTheListHandedBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<TimeRange> categories = new ArrayList<>();
        categories.add(new TimeRange());
        PaperCoterieCateGroupViewAdapter<TimeRange> adapter =
                new PaperCoterieCateGroupViewAdapter<>(activity, R.layout.items_category_week_list, 0);
        adapter.setItems(categories);
        categories.add(new TimeRange());
        adapter.setItems(categories);
        assertEquals(2, adapter.getItemCount());
    }
}
