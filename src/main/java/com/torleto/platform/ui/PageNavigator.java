/*
 * Shows one page at a time from an ordered list of PageInfo entries inside a host FrameLayout,
 * which setContainer must supply before showPage or closePages runs. showPage builds a page
 * lazily, by reflection, the first time its index is shown, then swaps containers in the host and
 * updates the outgoing and incoming pages' statuses. currentIndex tracks the shown entry and is -1
 * when none is shown; closePages empties the list and the host together.
 */
package com.torleto.platform.ui;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torleto.platform.tools.AppLogs;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class PageNavigator {
    private SuperActivity activity;
    private List<PageInfo> pages = new ArrayList<>(2);
    private FrameLayout container;
    /**
     * -1 means nothing is shown; showPage accepts only indexes from 0 to size-1 that differ from
     * this one.
     */
    int currentIndex= -1;

    public PageNavigator(SuperActivity paramActivity) {
        activity = paramActivity;
    }

    public void setContainer(FrameLayout value) {
        container = value;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public PageInfo createPageInfo(String value) {
        return new PageInfo(value);
    }

    /**
     * Returns null both for an unknown class and for an entry whose page has not yet been created
     * successfully.
     */
    public BasePage getPage(Class<?> pageClass) {
        PageInfo pageInfo = findPageInfo(pageClass);
        if (pageInfo == null) return null;
        return pageInfo.isCreated() ? pageInfo.getPage() : null;
    }

    public void addPageInfo(PageInfo newPageInfo) {
        pages.add(newPageInfo);
    }

    public void clearAll() {
        closePages(true);
    }

    /**
     * Each created page is marked stopped, then either has create called again (reset) or is
     * marked finished. A failure in one page is logged and the loop moves on to the next. After
     * that, the list, the host's views and currentIndex are cleared.
     */
    public void closePages(boolean reset) {
        try {
            for (PageInfo pageInfo : pages) {
                if (pageInfo.isCreated()) {
                    try {
                        BasePage basePage = pageInfo.getPage();
                        if (basePage != null) {
                            basePage.markStopped();
                            if (reset)
                                basePage.create();
                            else
                                basePage.markFinished();
                        }
                    } catch (Exception e) {
                        AppLogs.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        pages.clear();
        container.removeAllViews();
        currentIndex= -1;
    }

    /**
     * Linear search using equals on the class; if a class was added twice, the first matching
     * entry wins.
     */
    public PageInfo findPageInfo(Class<?> pageClass) {
        for (int index = 0; index < pages.size(); index++) {
            if (pages.get(index).getPageClass().equals(pageClass)) {
                return pages.get(index);
            }
        }
        return null;
    }

    /**
     * Example: with three entries and currentIndex 0, showPage(2) records entry 0's page as
     * outgoing and moves currentIndex to 2. It then builds entry 2's page if needed, marks page 0
     * paused, adds page 2's container, removes page 0's container and marks page 2 resumed.
     */
    public void showPage(int index) {
        if (index >= 0 && index < pages.size() && index != currentIndex) {
            if (index == currentIndex) {return;}
            if (index != -1) {
                BasePage needFinish = null;//要隐藏的页面
                BasePage needCreate = null;//要显示的页面
                boolean needFinishCreated = false;
                if (currentIndex >= 0 && currentIndex < pages.size()) {
                    PageInfo pageInfo = pages.get(currentIndex);
                    needFinish = pageInfo.getPage();
                    needFinishCreated = pageInfo.isCreated();
                }
                // currentIndex moves even if construction below fails, so the same index is
                // refused until another page has been shown.
                currentIndex = index;
                PageInfo pageInfo = pages.get(index);
                if (!pageInfo.isCreated()) {
                    try {
                        // getConstructors lists only public constructors. A match needs one
                        // parameter typed SuperActivity or a subclass; with a subclass type,
                        // newInstance fails and is logged unless the host activity is that
                        // subclass.
                        Constructor<?>[] constructors = pageInfo.getPageClass().getConstructors();
                        if (constructors != null && constructors.length > 0) {
                            for (Constructor<?> constructor : constructors) {
                                Class<?>[] parameterTypes = constructor.getParameterTypes();
                                if (parameterTypes != null && parameterTypes.length == 1 && SuperActivity.class.isAssignableFrom(parameterTypes[0])) {
                                    pageInfo.setPage(null);
                                    Constructor<?> cons = pageInfo.getPageClass().getConstructor(parameterTypes[0]);
                                    cons.setAccessible(true);
                                    // The BasePage(SuperActivity) constructor attaches the page,
                                    // so it joins the activity's page list here, before init runs.
                                    needCreate = (BasePage) cons.newInstance(activity);
                                    pageInfo.setPage(needCreate);
                                    needCreate.setIntent(pageInfo.getIntent());
                                    needCreate.init(null);
                                    // created is set only after init returns. If init throws,
                                    // the next show builds a fresh instance.
                                    pageInfo.setCreated(true);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogs.logException(e);
                    }
                    // If init threw, needCreate is already set, so that page is still shown this
                    // time while created stays false. needCreate is null only when no constructor
                    // matched or construction itself threw.
                    if (needCreate == null) {
                        AppLogs.log(Log.ERROR, "jty_platform", "There is no way to implement the SuperActivity.clss parameter in your view.");
                    }
                } else {
                    needCreate = pages.get(index).getPage();
                }
                // The outgoing page is paused only if it was fully created. Its container is
                // removed only after the new one has been added.
                if (needFinish != null && needFinishCreated) {
                    needFinish.markPaused();
                }
                if (needCreate != null) {
                    container.addView(needCreate.getContainer(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    needCreate.getContainer().requestFocus();
                    if (needFinish != null)
                        container.removeView(needFinish.getContainer());
                    needCreate.markResumed();
                } else {
                    // With nothing to show, the host is emptied, which also removes the outgoing
                    // page's container.
                    container.removeAllViews();
                }
                container.postInvalidate();
            }
        }
    }
}
