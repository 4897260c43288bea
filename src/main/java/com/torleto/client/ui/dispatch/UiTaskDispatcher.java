/*
 * Runs one UI action chosen by an integer type and a payload. create or createAndMark builds the
 * action, setDelay and setUseCurrentActivity adjust it, and schedule starts it at once or after
 * the delay. resolveContext picks a Context and runs dispatchEvent on the main thread, and
 * dispatchEvent maps the type to one AppContext callback screen. Failure paths call
 * TalkDispatcher: wakeUp when a marked dispatcher can't run or the payload doesn't fit, and
 * release plus wakeUp when the Activity is finishing or dispatch throws.
 */
package com.torleto.client.ui.dispatch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.AppContext;
import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.list.ProfileInfo;
import com.torleto.client.entity.config.Note;
import com.torleto.client.entity.menu.ShareInfo;
import com.torleto.client.entity.menu.SignInInfo;
import com.torleto.client.reward.RewardList;
import com.torleto.client.reward.TaskDetail;
import com.torleto.client.storage.ProfileDao;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.platform.tools.AppLogs;

import java.util.List;

public class UiTaskDispatcher {
    private Object payload;
    /**
     * -1 means no action; dispatchEvent then does nothing.
     */
    private int type = -1;
    private Context context = null;
    private long delayMillis = 0;
    private boolean useCurrentActivity = false;
    /**
     * Set by createAndMark; when true, failing to get a context or to post the task calls
     * TalkDispatcher.wakeUp.
     */
    private boolean reportOnFailure = false;
    /**
     * Created lazily for posting from a background thread; schedule replaces it when a delay is
     * set.
     */
    Handler handler = null;

    /**
     * Fallback order when no context is set: with useCurrentActivity, the AppContext attachment;
     * otherwise the top of ActivityStackBase and then the attachment. The application context
     * comes last. Only a null result skips dispatch.
     */
    private void resolveContext() {
        if(context == null) {
            if(useCurrentActivity)
                context = (Context) AppContext.getInstance().attachment;
            else {
                context = (Activity) ActivityStackBase.getInstance().peek();
                if(context == null)
                    context = (Context) AppContext.getInstance().attachment;
            }
        }
        if(context == null)
            context = AppContext.getApplication();
        if(context == null) {
            if(reportOnFailure) {
                TalkDispatcher.getInstance().wakeUp();
            }
        } else {
            try {
                // Already on the main thread: dispatch runs synchronously inside schedule or the
                // delayed runnable.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    dispatchEvent();
                } else {
                    if (context instanceof Activity)
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dispatchEvent();
                            }
                        });
                    else {
                        // A non-Activity context has no runOnUiThread, so a main-looper handler is
                        // used instead.
                        if (handler == null) {
                            handler = new Handler(Looper.getMainLooper());
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchEvent();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                AppLogs.logException(e);
                if(reportOnFailure) {
                    TalkDispatcher.getInstance().wakeUp();
                }
            }
        }
    }

    /**
     * Same as create, but failures before dispatch also wake TalkDispatcher.
     */
    public static UiTaskDispatcher createAndMark(int type,Object payload) {
        UiTaskDispatcher event = create(type, payload);
        event.reportOnFailure = true;
        return event;
    }

    public static UiTaskDispatcher create(int type,Object payload) {
        UiTaskDispatcher event = new UiTaskDispatcher();
        event.type = type;
        event.payload = payload;
        return event;
    }

    /**
     * Zero or negative runs at once on the caller's thread when schedule is called.
     */
    public void setDelay(long millis){
        this.delayMillis = millis;
    }

    /**
     * A finishing Activity gets no page; the TalkDispatcher singleton is released and a new one is
     * woken instead. Any exception, including a ClassCastException from a payload of the wrong
     * type, clears the queue and does the same reset. Example: type 1 with a non-TaskDetail
     * payload throws at the cast and ends in that reset.
     */
    private void dispatchEvent() {
        try {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                TalkDispatcher.getInstance();
                TalkDispatcher.release();
                TalkDispatcher.getInstance().wakeUp();
                return;
            }
            if(type != -1) {
                switch (type) {
                    case 0:
                        // Type 0 passes the payload unchecked to page 1.
                        AppContext.getInstance().callback.showPage(context, 1, payload);
                        break;
                    case 1: {
                        TaskDetail taskDetail = (TaskDetail) payload;
                        // modelType 1 or 2 opens page 2 with the task; any other value opens the
                        // task detail screen.
                        if(taskDetail.modelType != 1 && taskDetail.modelType != 2) {
                            AppContext.getInstance().callback.showTaskDetail(context, taskDetail);
                        } else {
                            AppContext.getInstance().callback.showPage(context, 2, taskDetail);
                        }
                        break;
                    }
                    case 2:
                        AppContext.getInstance().callback.showPage(context, 3, null);
                        break;
                    case 3: {
                        // Type 3 ignores the payload and reads the profile from ProfileDao; a null
                        // profile or an empty item list wakes TalkDispatcher instead of showing
                        // anything.
                        SignInInfo info = ProfileDao.getProfile();
                        if(info != null && info.items != null && info.items.size() > 0) {
                            AppContext.getInstance().callback.showSignIn(context, info);
                        } else {
                            TalkDispatcher.getInstance().wakeUp();
                        }
                        break;
                    }
                    case 4:
                        AppContext.getInstance().callback.showShare(context, (ShareInfo) payload);
                        break;
                    case 5:
                        AppContext.getInstance().callback.showProfile(context, (ProfileInfo) payload);
                        break;
                    case 6: {
                        // Types 6 and 9 both cast the payload to List and differ only in the list
                        // page index, 0 or 1.
                        List members = (List) payload;
                        AppContext.getInstance().callback.showListPage(context, 0, members);
                        break;
                    }
                    case 7:
                        AppContext.getInstance().callback.showContent(context, payload);
                        break;
                    case 8:
                        // Type 8 ignores the payload.
                        AppContext.getInstance().callback.showSimplePage(context, 10);
                        break;
                    case 9: {
                        List members = (List) payload;
                        AppContext.getInstance().callback.showListPage(context, 1, members);
                        break;
                    }
                    case 10:
                        // Type 10 accepts only a RewardList or a TaskDetail; anything else, null
                        // included, wakes TalkDispatcher.
                        if(!(payload instanceof RewardList) && !(payload instanceof TaskDetail)){
                            TalkDispatcher.getInstance().wakeUp();
                            break;
                        }
                        AppContext.getInstance().callback.showPublish(context, payload);
                        break;
                    case 11:
                        // Type 11 needs a Note; a null or other payload falls through to wakeUp.
                        if(payload instanceof Note) {
                            AppContext.getInstance().callback.showNote(context, (Note) payload);
                            break;
                        }
                        TalkDispatcher.getInstance().wakeUp();
                        break;
                    default:
                        break;
                }
            }
        }catch (Exception e) {
            TalkDispatcher.getInstance().clearQueue();
            TalkDispatcher.getInstance();
            TalkDispatcher.release();
            TalkDispatcher.getInstance().wakeUp();
        }
    }

    public void setUseCurrentActivity(boolean v){
        this.useCurrentActivity = v;
    }

    /**
     * With a delay, the context is resolved when the timer fires, not when scheduling, so the top
     * Activity at that moment is used.
     */
    public void schedule() {
        if(delayMillis > 0) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resolveContext();
                }
            }, delayMillis);
        }
        else
            resolveContext();
    }
}
