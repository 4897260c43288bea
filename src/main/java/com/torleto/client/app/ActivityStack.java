/*
 * Keeps the app's open screens in one static, insertion-ordered map keyed by each object's hash
 * code, so the latest entry is the top. push adds entries, peek and peekPrevious read the top two,
 * findByClass searches, and popAndFinish and finishAll close screens. reconnectIm uses the main
 * tab or the top activity to start the IM client on the UI thread. The map is created lazily by
 * the first push, so reads before then return null.
 */
package com.torleto.client.app;

import android.app.Activity;
import android.os.Looper;

import app.json.OrderedMap;

import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityStack extends ActivityStackBase{
    /**
     * Because keys are hash codes, pushing the same object again replaces its entry instead of
     * adding a second one.
     */
    private static OrderedMap<Integer, Object> activityStack;

    /**
     * Stores the singleton in the base class's instance field, which getInstance casts back.
     * Repeated calls keep the first instance.
     */
    public static void initialize() {
        if (instance == null)
            instance = new com.torleto.client.app.ActivityStack();
    }

    @Override
    public Boolean contains(Object obj) {
        if (obj != null && activityStack != null && activityStack.removeKey(obj.hashCode()) != null)
            return true;
        return false;
    }

    @Override
    public void push(Object obj) {
        if (activityStack == null) {
            activityStack = new OrderedMap<>();
        }
        // The map is created before the null check, so push(null) still initialises the stack but
        // adds no entry.
        if (obj == null) {
            return;
        }
        activityStack.put(obj.hashCode(), obj);
    }

    @Override
    public Object peek() {
        if (activityStack == null) return null;
        return activityStack.lastValue();
    }

    @Override
    public Object peekPrevious() {
        if (activityStack == null) return null;
        // With two or more entries, the one just below the top is returned; for example, size 3
        // gives index 1. With only one entry, the main tab stands in as the previous screen if it
        // exists.
        if (activityStack.size() > 1)
            return activityStack.valueAt(activityStack.size() - 2);
        if (AppManager.mainTab !=null)
            return AppManager.mainTab;
        return null;
    }

    @Override
    public <T> List<Object> findByClass(Class<T> cls) {
        // Returns null when no stack exists yet, and an empty list when nothing matches.
        if (activityStack == null) return null;
        List<Object> objs = new ArrayList<Object>();
        synchronized (activityStack) {
            for (Map.Entry<Integer, Object> entry : activityStack.entries()) {
                // For an EntityActivity, the hosted content is compared instead of the activity,
                // so pages inside a generic host are found by their own class. Matching is exact
                // class equality, so subclasses are not returned.
                if (entry.getValue() instanceof EntityActivity) {
                    Object page = ((EntityActivity) entry.getValue()).getContent();
                    if (page != null && page.getClass().equals(cls)) {
                        objs.add(page);
                    }
                } else if (entry.getValue() instanceof BaseActivity) {
                    if (entry.getValue().getClass().equals(cls))
                        objs.add(entry.getValue());
                }
            }
        }
        return objs;
    }

    @Override
    public void reconnectIm() {
        // Does nothing once the IM client is initialised. An activity is needed only to reach the
        // UI thread: the main tab is preferred, then the top entry if it is an Activity. With
        // neither, init does not run.
        if (!ImClientInit.getInstance().isInitialized()) {
            Activity activity = AppManager.mainTab;
            if (activity == null) {
                Object obj = peek();
                if (obj != null && obj instanceof Activity)
                    activity = (Activity) obj;
                else
                    activity = null;
            }
            if (activity != null) {
                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                    ImClientInit.getInstance().init();
                else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImClientInit.getInstance().init();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void finishAll(boolean finish) {
        OrderedMap<Integer, Object> stackOld = null;
        try {
            // The live map is swapped for a fresh one under the lock, so the loop below walks a
            // detached map. Screens that push or pop while finishing then touch only the new map.
            synchronized (activityStack) {
                if (activityStack.size() > 0) {
                    stackOld = activityStack;
                    activityStack = new OrderedMap<>();
                }
            }
        } catch (Exception ex) {
        }
        if (stackOld != null) {
            try {
                // Kept entries are put back into the new map under their old keys: enabled
                // BaseActivities when finish is false, and objects that are not activities. Each
                // entry's failure is caught, so one bad finish does not stop the rest.
                for (Map.Entry<Integer, Object> activity : stackOld.entries()) {
                    try {
                        if (activity.getValue() instanceof BaseActivity) {
                            BaseActivity ba = (BaseActivity) activity.getValue();
                            // kept-alive activities are skipped unless finishing everything
                            if (!finish && ba.enabled) {
                                activityStack.put(activity.getKey(), activity.getValue());
                                continue;
                            }
                            ba.finish();
                        } else if (activity.getValue() instanceof Activity) {
                            ((Activity) activity.getValue()).finish();
                        } else
                            activityStack.put(activity.getKey(), activity.getValue());
                    } catch (Exception ex) {
                    }
                }
                stackOld.clear();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void popAndFinish() {
        if (activityStack == null) return;
        // The bottom entry is never removed; with one entry or fewer this does nothing. The
        // removed top is finished by its type, and a ClientPage finishes its host activity.
        if (activityStack.size() > 1) {
            Object obj = activityStack.removeAt(activityStack.size() - 1);
            if (obj instanceof BaseActivity)
                ((BaseActivity) obj).finish();
            else if (obj instanceof Activity)
                ((Activity) obj).finish();
            else if(obj instanceof ClientPage)
                ((ClientPage) obj).getActivity().finish();
        }
    }
}
