/*
 * An AppCompatActivity base that hosts BasePage objects in pageList and relays its own lifecycle
 * to them. Pause, restart, resume and stop update each page not in Hidden; key presses go to each
 * active page; activity results go to the only page or to the non-hidden ones. finish only marks
 * pages finished, while onDestroy calls create on each page and clears the list. It also keeps its
 * own status and an optional EventBus listener, and offers helpers for full-screen windows,
 * status-bar padding and posting work to a page's view queue.
 */
package com.torleto.platform.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.jtycore.R;
import com.torleto.platform.enums.ActivityStatus;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class SuperActivity extends AppCompatActivity {
    protected EventRegistry pipeListener = null;//管道监听器
    public ActivityStatus status = ActivityStatus.Create;
    protected Handler mainHandler = null;
    PermissionRequest resultHandler = null;
    /**
     * Filled by BasePage.attach and emptied only by releasePages(true), so pages that
     * PageNavigator drops stay here and keep receiving forwarded calls.
     */
    ArrayList<BasePage> pageList = new ArrayList(2);
    public Boolean enabled = false;

    /**
     * Makes finish run its release and super.finish once, even if it is called again.
     */
    boolean finishing = false;

    /**
     * requestWindowFeature must run before any content is set, so call this early in onCreate.
     */
    static public void setupFullScreen(AppCompatActivity activity) {
        if (activity != null) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            StatusBarUtils.setTranslucentStatusBar(activity);
        }
    }

    @TargetApi(14)
    public void adapterViewFitsSystems(View containerView) {
        // Each call adds the status-bar height on top of the current top padding, so calling it
        // twice for one view pads it twice. Views without fitsSystemWindows set are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && containerView != null) {
            if (containerView.getFitsSystemWindows()) {
                if (containerView != null) {
                    int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
                    if (statusBarHeight > 0) {
                        containerView.setPadding(containerView.getPaddingLeft(),
                                containerView.getPaddingTop() + statusBarHeight, containerView.getPaddingRight(), containerView.getPaddingBottom());
                    }
                }
            }
        }
    }

    public void setFullScreenFlag(boolean full) {
        if (full) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Create, Runing, Paused and Hidden count as active here; isFinishedOrKilled below also leaves
     * out Stoped.
     */
    public boolean isInactive() {
        return status == ActivityStatus.Killed || status == ActivityStatus.Stoped ||
                status == ActivityStatus.Finish;
    }

    public void destroyAllPages() {
        releasePages(true);
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(getMainLooper());
        }
        return mainHandler;
    }

    public synchronized void unregisterPipeListener() {
        if (pipeListener != null) {
            EventBus.getInstance().removeListener(pipeListener);
            pipeListener = null;
        }
    }

    @Override
    public void finish() {
        if (finishing) {
            return;
        }
        finishing = true;
        status = ActivityStatus.Finish;
        // Pages are only marked finished here; the list keeps them until onDestroy calls
        // destroyAllPages.
        releasePages(false);

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean pageProcessed = false;
        if (pageList.size() == 1) {
            pageList.get(0).onActivityResult(requestCode, resultCode, data);
            pageProcessed = true;
        } else {
            if (resultHandler != null && 10010 == requestCode) {//请求权限的返回回调
                resultHandler.onActivityResult(requestCode, resultCode, data);
                pageProcessed = true;
            } else {
                for (BasePage page : pageList) {
                    if (page.status != ActivityStatus.Hidden) {
                        page.onActivityResult(requestCode, resultCode, data);
                        pageProcessed = true;
                    }
                }
            }
        }
        if (!pageProcessed) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Status becomes Killed before pages are reset, so isInactive and isFinishedOrKilled
        // already report it while each page's create runs.
        status = ActivityStatus.Killed;
        destroyAllPages();
        unregisterPipeListener();
        ActivityStackBase.getInstance().contains(this);
        // An exception from super.onDestroy is logged rather than rethrown.
        try {
            super.onDestroy();
        }catch (Exception e){
            AppLogs.logException(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Boolean keyDownHandled = false;
        // Each page whose isActive is true gets the key, not just the first. BasePage returns true
        // for all pages, so unless a subclass overrides it every listed page sees the event; super
        // runs only if none returned true.
        for (BasePage page : pageList) {
            if (page.isActive()) {
                if (page.onKeyDown(keyCode, event)) {
                    keyDownHandled = true;
                }
            }
        }
        if (!keyDownHandled) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    protected void onPause() {
        status = ActivityStatus.Paused;
        super.onPause();
        try {
            // Hidden pages keep their status through the activity's lifecycle; every other page
            // follows it. An exception stops the loop and is logged.
            for (BasePage page : pageList) {
                if (page.status != ActivityStatus.Hidden) {
                    page.markPaused();
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    @Override
    protected void onRestart() {
        status = ActivityStatus.Runing;
        super.onRestart();
        try {
            for (BasePage page : pageList) {
                if (page.status != ActivityStatus.Hidden) {
                    page.markRunning();
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    @Override
    protected void onResume() {
        status = ActivityStatus.Runing;
        try {
            // Pages are marked Runing before super.onResume runs, so they already read as running
            // during the framework's resume work.
            for (BasePage page : pageList) {
                if (page.status != ActivityStatus.Hidden) {
                    page.markResumed();

                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        status = ActivityStatus.Stoped;
        try {
            for (BasePage page : pageList) {
                if (page.status != ActivityStatus.Hidden) {
                    page.markStopped();
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        super.onStop();

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    /**
     * Only a content view with no background gets the default colour; the content view is null
     * until the page has inflated a layout.
     */
    public void applyDefaultBackground(BasePage page) {
        if (page != null) {
            View view = page.getContentView();
            if (view != null) {
                Drawable drawable = view.getBackground();
                if (drawable == null) {
                    view.setBackgroundColor(ResUtils.getColor(R.color.all_ui_default_bg_color));
                }
            }
        }
    }

    public boolean addPage(BasePage page) {
        return pageList.add(page);
    }

    /**
     * true calls create on each page and empties the list; false only marks the pages finished and
     * keeps them. One page's exception is logged and ends the loop, which also skips the clear.
     */
    public void releasePages(boolean resetArray) {
        try {
            for (BasePage page : pageList) {
                if (resetArray) {
                    page.create();
                } else {
                    page.markFinished();
                }
            }
            if (resetArray) {
                pageList.clear();
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    public boolean isFinishedOrKilled() {
        return status == ActivityStatus.Killed || status == ActivityStatus.Finish;
    }

    @TargetApi(14)
    public void fitSystemWindows(View container, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (container != null) {
                container.setFitsSystemWindows(true);
            }
        }
    }

    /**
     * Posts to the last page in Runing state, else to the first page's container. With no pages it
     * uses the decor view's handler, falling back to the lazily made main-looper handler. Any
     * exception is logged and false is returned.
     */
    public boolean postToPage(Runnable run) {
        try {
            if (pageList.size() > 0) {
                FrameLayout container = null;
                for (BasePage page : pageList) {
                    if (page.status == ActivityStatus.Runing) {
                        container = page.getContainer();
                    }
                }
                if (container == null) {
                    container = pageList.get(0).getContainer();
                }
                return container.post(run);
            } else {
                View view = super.getWindow().getDecorView();
                if (view != null) {
                    Handler handler = view.getHandler();
                    if (handler != null) {
                        return handler.post(run);
                    }
                }
                return getMainHandler().post(run);
            }
        } catch (Exception e) {
            AppLogs.logException(e);
            return false;
        }
    }

    /**
     * Only the first listener is registered; later calls are ignored until unregisterPipeListener
     * clears the field, which onDestroy does.
     */
    public synchronized void registerPipeListener(EventRegistry listener) {
        if (pipeListener == null) {
            pipeListener = listener;
            EventBus.getInstance().addListener(pipeListener);
        }
    }

}
