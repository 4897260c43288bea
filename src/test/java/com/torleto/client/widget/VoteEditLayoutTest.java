package com.torleto.client.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.list.SortOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// A list built on BaseQuickAdapter (the vote editor's option list): it shows its items, and the
// delete button of a row reaches the layout's child-click listener, which drops that row.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoteEditLayoutTest {

    private static SortOption option(String text) {
        SortOption o = new SortOption();
        o.text = text;
        return o;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void showsOptionsAndDeletesTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoteEditLayout votes = new VoteEditLayout(activity);
        activity.setContentView(votes);
        List<SortOption> options = new ArrayList<>();
        options.add(option("Tea"));
        options.add(option("Coffee"));
        votes.setVoteNowData(options);
        layout(votes);

        RecyclerView list = votes.findViewById(R.id.vote_recycleview);
        assertEquals(2, list.getChildCount());
        assertEquals("Tea", ((TextView) list.getChildAt(0).findViewById(R.id.text_editVote)).getText().toString());
        assertEquals("Coffee", ((TextView) list.getChildAt(1).findViewById(R.id.text_editVote)).getText().toString());

        list.getChildAt(0).findViewById(R.id.iv_deleteItem).performClick();
        layout(votes);

        assertEquals(1, votes.getVoteCount());
        assertEquals(1, list.getChildCount());
        assertEquals("Coffee", ((TextView) list.getChildAt(0).findViewById(R.id.text_editVote)).getText().toString());
    }
}
