/*
 * Hosts a single page chosen by the "ViewType" string extra. ActivityNavigator gives the content
 * mode for that view type and creates the page, which is shown and then initialized. Mode 1 wraps
 * the page in a full-size FrameLayout coloured from the view type's title resource, mode 2 applies
 * fitSystemWindows to the page's own view, and any other mode sets the view directly. Intents and
 * lifecycle events are passed on to the page when it is a ClientPage. A listener, when present,
 * receives code -888 when the activity finishes or is destroyed.
 */
package com.torleto.client.uiBase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.callback.CodeCallback;

import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.ViewType;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.BasePage;

public class EntityActivity extends BaseActivity {
    FrameLayout container = null;
    public ViewType viewType = ViewType.NONE;
    private int contentMode = 0;

    private void setPageContent(BasePage page) {
        // In modes 1 and 2 the default background is applied before the page's container is set as
        // content.
        if ((contentMode == 1 || contentMode == 2) && page != null) {
            applyDefaultBackground(page);
        }

        setContentView(page.getContainer());
    }

    private void initContainer() {

        if (contentMode == 1) {

            // Only mode 1 builds the container. setContentView relies on it existing in that mode,
            // so this must run before the page is loaded.
            container = new FrameLayout(this);

            container.setBackgroundColor(ResUtils.getColor(ActivityNavigator.getInstance().getTitleRes(viewType)));

            container.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            fitSystemWindows(container, true);

            // Calls super.setContentView because this class's own setContentView would, in mode 1,
            // add the view into the container instead of installing the container.
            super.setContentView(container);
        }
    }


    private void loadContent() {
        try {

            if (content != null && content instanceof ClientPage) {
                ClientPage cp = (ClientPage) content;
                // The page is named after the view type and attached before init, so init runs
                // with its view already in the window.
                cp.setPageName(viewType.name());
                setPageContent(cp);
                cp.init((Object) null);
            }

        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    private boolean finished = false;
    private CodeCallback listener = null;
    private Object content = null;

    @Override
    public void finish() {

        try {
            if (listener != null) {
                // -888 is sent before finished is set, and finished is what stops onDestroy from
                // sending it a second time.
                listener.onCode(-888, null);
            }

            finished = true;
        } catch (Exception e) {
            AppLogs.logException(e);
        }


        super.finish();
    }

    public Object getContent() {
        if (content == null) {
            return null;
        }

        return content;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupCreate(savedInstanceState, false, true);

        String t = getIntent().getStringExtra("ViewType");
        viewType = ViewType.valueOfDefault(t);

        // The navigator's request code for the view type serves as the content mode, and it must
        // be known before initContainer runs and the page is created.
        contentMode = ActivityNavigator.getInstance().getRequestCode(viewType);
        if (contentMode != 0) {
            StatusBarUtils.setStatusBarDefaultColor(this);
        }

        initContainer();

        content = ActivityNavigator.getInstance().createEntity(viewType, this, getIntent());

        loadContent();
    }

    @Override
    protected void onDestroy() {

        try {
            // Covers destruction that did not go through this class's finish, so the listener
            // still receives -888.
            if (!finished && listener != null) {
                listener.onCode(-888, null);
            }
        } catch (Exception e) {

            try {
                AppLogs.logException(e);
            } catch (Exception ee) {
                AppLogs.logException(ee);
            }
        }

        super.onDestroy();

        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {

            // The page receives the new intent before the platform handles it.
            if (content != null && content instanceof ClientPage) {
                ((ClientPage) content).setLaunchIntent(intent);
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        try {

            if (content != null && content instanceof ClientPage) {
                ((ClientPage) content).markPaused();
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        try {

            if (content != null && content instanceof ClientPage) {
                ((ClientPage) content).markResumed();
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        try {

            if (content != null && content instanceof ClientPage) {
                ((ClientPage) content).markStopped();
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }

        super.onStop();
    }

    @Override
    public void setContentView(View view) {
        // Mode 1 clears the container even when view is null. The default branch (mode 0 and any
        // other value) and mode 2 ignore a null view.
        switch (contentMode) {
            default:
                if (view != null) {
                    super.setContentView(view);
                }
                break;
            case 1:
                container.removeAllViews();

                if (view != null) {
                    container.addView(view);
                }
                break;
            case 2:
                if (view != null) {

                    fitSystemWindows(view, true);
                    super.setContentView(view);
                }

                break;
        }
    }
}
