/*
 * Shows a single topic paper list (mode "new", 1) for the current session user inside a page whose
 * pull-to-refresh is turned off, with title-bar buttons that close the activity or open the
 * contribute view. init must inflate the layout before initViews, since every findView call
 * depends on it, and it stops before any setup when permission check 1 fails. An event 173 whose
 * Intent carries nofince 169 only sets the inherited initialized flag. The next markResumed clears
 * that flag and refreshes the list adapter, so the refresh waits until the page resumes.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.torleto.client.app.UserSession;
import com.torleto.client.ui.coterie.topic.TopicPaperListFragment;
import com.torleto.client.app.AppNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.dravirix.packet.R;

/**
 * 圈子聚合页面
 */
public class CoteriePage extends ClientPage {
    private ViewPagerSwipeRefreshLayout refreshLayout;
    private LinearLayout container;

    //圈子广场
    private TopicPaperListFragment coterieList;

    public CoteriePage(BaseActivity activity) {
        super(activity);
    }

    private void loadCoterieList() {
        // The null guard makes loading run once, so a repeated call cannot add a second copy of
        // the list view to the container.
        if (coterieList == null) {
            coterieList = new TopicPaperListFragment(getActivity(), "new", 1);
            // The list is centred on the session user's id, which is unboxed to a primitive long
            // here.
            coterieList.loadAround(UserSession.id.longValue());
            // The list's view is attached before onVisible and before the refresh layout is bound
            // to it.
            container.addView(coterieList.getContainer());
            coterieList.onVisible();
            coterieList.bindRefreshLayout(refreshLayout);
        }
    }

    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_left_button:
                        getActivity().finish();
                        break;
                    case R.id.title_bar_right_button:
                        AppNavigator.getInstance().open(ViewType.ACoterieContribute, getActivity(), null);
                        break;
                }
            }
        };

        findView(R.id.title_bar_left_button).setOnClickListener(clickListener);
        findView(R.id.title_bar_right_button).setOnClickListener(clickListener);
    }

    private void initViews() {
        // The container is the view with id viewPager, cast to a LinearLayout, and the list view
        // is added to it.
        container = (LinearLayout) findView(R.id.viewPager);
		refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.listRefreshLayout);
		refreshLayout.setRefreshEnabled(false);	//禁用下拉刷新
    }

    private void registerEvents() {
        EventRegistry registry = new EventRegistry();
        registry.register(173, new EventListener() {
            @Override
            public void onEvent(Integer type, Object param, Object result) {
                if (param instanceof Intent) {
                    Intent intent = (Intent) param;
                    int nofince = intent.getIntExtra("nofince", -1);
					switch (nofince) {
						case 169:
							initialized = true;
							break;
					}
                }
            }
        });
        // The registry only takes effect once it is handed to the page's pipe listener.
        registerPipeListener(registry);
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // The flag is cleared before refreshing, so one event leads to one adapter refresh on the
        // next resume and not on later ones.
        if (initialized) {
            initialized = false;
            // The list is still null when init returned early on the permission check.
            if (coterieList != null) {
                coterieList.refreshAdapter();
            }
        }
    }

    @Override
    public void init(Object params) {
        // Returning here leaves the layout uninflated and no listeners registered, so nothing else
        // on the page is set up.
        if (!checkPermission(1)) {
            return;
        }
        inflateLayout(R.layout.coterie_page_layout);
        initViews();
        bindClicks();
        loadCoterieList();
        registerEvents();
    }
}
