package com.torleto.platform.ui;

import android.content.Intent;

/**
 * PageNavigator entry holding a page class and the instance built from it. created becomes true
 * once construction and init have succeeded.
 */
public class PageInfo {
    private Class<?> pageClass;
    private Intent intent = null;
    private boolean created = false;
    private BasePage page = null;

    public void setCreated(boolean value) {
        created = value;
    }

    public Intent getIntent() {
        return intent;
    }

    public Class<?> getPageClass() {
        return pageClass;
    }

    public PageInfo(String addString) {
        created = false;
    }

    public boolean isCreated() {
        return created;
    }

    public BasePage getPage() {
        return page;
    }

    public void setPage(BasePage value) {
        page = value;
    }

    /**
     * Returns this so the call can be chained after createPageInfo.
     */
    public PageInfo setPageClass(Class<?> value) {
        pageClass = value;
        return this;
    }
}
