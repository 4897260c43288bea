package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.list.SortOption;
import com.torleto.client.model.param.ExtraParams;
import android.widget.ListView;
import com.torleto.client.R;
import com.torleto.client.ui.audiohome.HomeUserListTest;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import java.util.ArrayList;

/**
 * Set-up shared by the post detail page's tests (PostDetailPageTest, PostDetailMenuTest,
 * PostReportShareTest): a logged-in author whose vote post the server holds (a test may put
 * another post there by overriding addPost); FeedTestSupport opens the feed's first row as a tap
 * opens it.
 */
public abstract class PostDetailTestSupport extends FeedTestSupport {
    @Before
    public void setUp() throws Exception {
        addPost();
    }

    /** The post the feed shows: here the logged-in author's vote post. */
    void addPost() throws Exception {
        logIn("13800000071", "runner", 1);
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName("Morning run");
        draft.items = new ArrayList<>();
        for (String text : new String[]{"Ten km", "Five km"}) {
            SortOption option = new SortOption();
            option.text = text;
            draft.items.add(option);
        }
        assertEquals(true, RemoteDataLoader.fetchItemInfo(draft).getTag());
    }

    /** The row of the shown PopupListDialog menu, pressed as a user can once the menu is drawn (snapped as name). */
    public static void pickMenuRow(int row, String name) {
        ShadowLooper.idleMainLooper();
        android.view.View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView list = decor.findViewById(R.id.list);
        HomeUserListTest.snap(decor, name);
        HomeUserListTest.assertShown(list.getChildAt(row));
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
    }
}
