/*
 * Screen units that live inside their own FrameLayout container instead of being activities. The
 * SuperActivity constructor attaches a page to its activity's page list, which then forwards
 * lifecycle marks, key presses and activity results to it, and PageNavigator swaps its container
 * in and out of a host layout. Intent, resources and system services come from the attached
 * activity when there is one, else from the plain context. Status changes only through the mark
 * methods, which the activity and the navigator call.
 */
package com.torleto.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import app.core.AppContext;
import com.torleto.platform.enums.ActivityStatus;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventRegistry;

public abstract class BasePage {
    protected Context context;
    /**
     * Set by both constructors, so every page has a container even if no layout is ever inflated;
     * PageNavigator adds this view to its host.
     */
    FrameLayout container = null;
    protected View rootView;
    protected boolean initialized = false;
    protected EventRegistry pipeListener = null;//管道监听器

    private Intent intent = null;
    private SuperActivity activity = null;
    /**
     * Starts as Create; SuperActivity skips pages in Hidden when it forwards lifecycle and result
     * calls.
     */
    public ActivityStatus status = ActivityStatus.Create;
    Handler handler = null;

    /**
     * Leaves the page unattached: getActivity stays null, and resources and services come from the
     * given context.
     */
    public BasePage(Context function) {
        context = function;
        container = new FrameLayout(context);
    }

    /**
     * The activity is both context and owner; attach puts the page in the activity's list, so it
     * receives forwarded callbacks from construction on.
     */
    public BasePage(SuperActivity activity) {
        context = activity;
        container = new FrameLayout(context);
        attach(activity);
    }

    /**
     * There is no duplicate check: attaching twice lists the page twice, and it then gets each
     * forwarded callback twice.
     */
    public void attach(SuperActivity activity) {
        this.activity = activity;
        activity.addPage(this);
    }

    public View findView(int id) {
        if (rootView != null)
            return rootView.findViewById(id);
        return null;
    }

    /**
     * With attachToRoot true, inflate returns the container itself, so rootView is the container
     * and the layout's root becomes its child. Returns null when no inflater service exists and
     * false when the context is null.
     */
    public Boolean inflateLayout(@LayoutRes int res) {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (null == inflater) return null;
            rootView = inflater.inflate(res, container, true);
            if (null != rootView) {
                return true;
            }
        }
        return false;
    }

    public Boolean setContentView(@LayoutRes int res) {
        return inflateLayout(res);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) findView(id);
    }

    public View getRootView() {
        return rootView;
    }

    public Boolean isActive() {
        return true;
    }

    public SuperActivity getActivity() {
        if (activity != null) {
            return activity;
        } else {
            return null;
        }
    }

    /**
     * After inflateLayout this is the inflated layout's root view.
     */
    public View getContentView() {
        if (container.getChildCount() > 0) {
            return container.getChildAt(0);
        } else {
            return null;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Prefers the container's own handler, which exists only while the view is attached to a
     * window. Otherwise it lazily builds one on the main looper, taken from the application when
     * context is null, and reuses it on later calls.
     */
    public Handler getHandler() {
        if (container != null) {
            Handler handler = container.getHandler();
            if (handler != null) {
                return handler;
            }
        }
        if (handler == null) {
            handler = new Handler(context == null ? AppContext.getApplication().getMainLooper() : context.getMainLooper());
        }
        return handler;
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return getHandler().postDelayed(r, delayMillis);
    }

    public boolean post(Runnable r) {
        return getHandler().post(r);
    }

    public Intent getIntent() {
        // An intent set on the page wins. With no activity the stored value, possibly null, is
        // returned; otherwise the activity's launching intent is.
        if (null != intent || activity == null) {
            return intent;
        }
        return activity.getIntent();
    }

    public Resources getResources() {
        if (getContext() == null) {
            return null;
        }
        if (activity != null) {
            return ((AppCompatActivity) activity).getResources();
        }
        return getContext().getResources();
    }

    public Object getSystemService(String name) {
        if (getContext() == null) {
            throw new IllegalStateException("System services not available to Activities before onCreate()");
        }
        Activity owner = activity;
        if (owner != null) {
            return owner.getSystemService(name);
        }
        return getContext().getSystemService(name);
    }

    public abstract void init(Object initPara);

    public FrameLayout getContainer() {
        return container;
    }

    public void markFinished() {
        status = ActivityStatus.Finish;
    }

    public void markHidden() {
        status = ActivityStatus.Hidden;
    }

    public void markPaused() {
        status = ActivityStatus.Paused;
    }

    public void markRunning() {
        status = ActivityStatus.Runing;
    }

    public void markResumed() {
        status = ActivityStatus.Runing;
    }

    public void markStopped() {
        status = ActivityStatus.Stoped;
    }

    /**
     * Synchronized together with registerPipeListener, so one listener is added to and removed
     * from the EventBus at most once.
     */
    public synchronized void unregisterPipeListener() {
        if (pipeListener != null) {
            EventBus.getInstance().removeListener(pipeListener);
            pipeListener = null;
        }
    }

    /**
     * Only the first listener is kept; later calls are ignored until unregisterPipeListener clears
     * the field.
     */
    public synchronized void registerPipeListener(EventRegistry listener) {
        if (pipeListener == null) {
            pipeListener = listener;
            EventBus.getInstance().addListener(pipeListener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setIntent(Intent value) {
        intent = value;
    }

    public void setLaunchIntent(Intent value) {
        intent = value;
    }

    public abstract void create();

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

}
