package com.torleto.client.ui.profile;

import android.view.View;
import android.view.ViewGroup;

import com.torleto.client.R;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;

/**
 * The visitors list (VUserLook): one UserRelationListPage of type 4 (lookMe) inside the refresh
 * layout that this page hands it, as TabbedCardPage hands its follows and fans lists theirs.
 */
public class VisitorListPage extends DialogBaseController {
    private UserRelationListPage visitors;
    private int type = 4, title = 0;

    public VisitorListPage(BaseActivity activity) {
        super(activity);
    }

    /** Another relation list under this title bar (VRelationUser: the follows, type 0), titled with title. */
    public VisitorListPage(BaseActivity activity, int type, int title) {
        this(activity);
        this.type = type;
        this.title = title;
    }

    @Override
    public void init(Object obj) {
        this.inflateLayout(R.layout.page_visitor_list);
        ViewPagerSwipeRefreshLayout swipeRefresh = (ViewPagerSwipeRefreshLayout) this.findView(R.id.container);
        this.visitors = new UserRelationListPage(this.getActivity(), type);
        if (title != 0)
            ((android.widget.TextView) this.findView(R.id.title_text)).setText(title);
        swipeRefresh.addView(this.visitors.getContainer(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.visitors.onFirstShow();
        this.visitors.setRefreshLayout(swipeRefresh);
        this.findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
