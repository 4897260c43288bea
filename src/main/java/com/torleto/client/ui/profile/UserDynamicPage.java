/*
 * Hosts one dynamic list, created as "UserDynamic", as the only page of a sliding pager whose
 * pull-to-refresh is turned off. init stops early when permission check 1 fails. Otherwise it
 * inflates the layout before any findView call, then builds the pager, back button, list and event
 * listeners in that order. An event 189 with nofince 169 removes one list item or reloads the
 * whole list. An event 173 with nofince 169 sets the inherited initialized flag, which the next
 * markResumed clears while refreshing the list adapter.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.dynamic.list.DynamicListPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.dravirix.packet.R;

import java.util.ArrayList;
import java.util.List;

public class UserDynamicPage extends DialogBaseController {
    private ViewPagerSwipeRefreshLayout refreshLayout;
    private SlidingUpViewPager slidingPager;

    private TabCardPaperAdapter adapter;
    /**
     * Stays null until loadDynamicList runs, which is how repeated loads are detected.
     */
    private List<ViewGroup> pages = null;

    private DynamicListPage dynamicList;

    public UserDynamicPage(BaseActivity activity) {
        super(activity);
    }

    private void bindBackButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_left_button:
                        getActivity().finish();
                        break;
                }
            }
        };

        findView(R.id.title_bar_left_button).setOnClickListener(clickListener);
    }

    private void registerEvents() {
        EventRegistry registry = new EventRegistry();
        registry.register(189, new EventListener() {
            @Override
            public void onEvent(Integer type, Object param, Object result) {
                if (param instanceof Intent) {
                    Intent intent = (Intent) param;
                    int nofince = intent.getIntExtra("nofince", -1);
					switch (nofince) {
						case 169:
							if (dynamicList != null) {
								// A missing "position" extra defaults to -1, so the whole list is
								// reloaded. For example, position 3 removes only the item at index
								// 3.
								int position = intent.getIntExtra("position", -1);
								if (position >= 0) {
									dynamicList.removeItem(position);
								} else {
									dynamicList.reload();
								}
							}
							break;
					}
                }
            }
        });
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
        registerPipeListener(registry);
    }

    private void initPager() {
        slidingPager = (SlidingUpViewPager) findView(R.id.viewPager);

		refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.listRefreshLayout);
		refreshLayout.setRefreshEnabled(false);	//禁用下拉刷新

        adapter = new TabCardPaperAdapter(getActivity(), 100);
        slidingPager.setAdapter(adapter);
    }

    private void loadDynamicList() {
        // This flag records whether the page was just built, so loading, refresh binding and the
        // initial page selection happen only once.
        boolean isCreated = false;
        if (pages == null) {
            isCreated = true;
            dynamicList = new DynamicListPage(getActivity(), "UserDynamic");
            pages = new ArrayList<>();
            pages.add(dynamicList.getContainer());

            adapter.setPages(pages);
        }

		if (isCreated) {
			dynamicList.loadOnVisible();
			dynamicList.bindRefreshLayout(refreshLayout);
			slidingPager.setCurrentItem(0);
		}
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // The flag is cleared before refreshing, so each event 173 causes one adapter refresh on
        // the next resume.
        if (initialized) {
            initialized = false;
            if (dynamicList != null) {
                dynamicList.refreshAdapter();
            }
        }
    }

    @Override
    public void init(Object params) {
        // Returning here leaves the page uninflated, with no list and no event listeners.
        if (!checkPermission(1)) {
            return;
        }
        inflateLayout(R.layout.user_dynamic_page_layout);
        initPager();
        bindBackButton();
        loadDynamicList();
        registerEvents();
    }
}
