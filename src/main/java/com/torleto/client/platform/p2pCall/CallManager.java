/*
 * Keeps one shared CallManager in a static field and turns call events into PlaybackState actions
 * sent through RecordApi.loadAction, each run from the consumer of a freshly started TaskQueue.
 * Creating the instance (getInstance, answerCall, startCall) makes isInCall report true, and
 * release() clears it; notifyStop and notifyError only send a stop or error state. Most actions
 * then post an Intent on EventPipe under 195 whose "nofince" extra is 170 after a call is answered
 * or started, 171 after a stop, error or release, and 188 on two branches of handleCallEvent.
 * handleCallEvent is the dispatcher that picks among these paths from its flag and position
 * arguments.
 */
package com.torleto.client.platform.p2pCall;

import android.app.Activity;
import android.content.Intent;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.model.param.PlaybackState;
import com.torleto.client.api.RecordApi;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.jtycore.R;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.tools.ResUtils;

import app.core.AppContext;

public class CallManager
{
    /**
     * Shared instance; null means no call is tracked. It is created lazily by getInstance,
     * answerCall and startCall, and set back to null only by release.
     */
    static CallManager instance;
    /**
     * Cleared by startCall's result consumer once a result tagged true arrives; handleCallEvent
     * reads it to post code 188 instead of showing the start dialog.
     */
    public boolean busy = false;
    /**
     * Position of the PlaybackState that started or answered the current call; getCallType returns
     * 0 instead when there is no instance.
     */
    public int callType = 0;

    public CallManager()
    {

    }

    /**
     * Sends the stop state only while an instance exists but posts the 171 event every time, and
     * unlike release it keeps the instance, so isInCall still reports true afterwards.
     */
    public static void notifyStop()
    {
        if (instance != null)
        {
            // The state is built inside the consumer, so each time the consumer runs it sends a
            // new PlaybackState object.
            TaskQueue taskQueue = new TaskQueue();
            taskQueue.setConsumer(new TaskListener()
            {
                @Override
                public void onTaskDone(Task task)
                {
                    PlaybackState playbackState = new PlaybackState();
                    playbackState.setStop();
                    RecordApi.loadAction(playbackState);
                }
            });
            taskQueue.start();
        }
        Intent pick = new Intent();
        pick.putExtra("nofince", 171);
        EventPipe.getInstance().post(195, pick);
    }

    /**
     * Unlike notifyStop, the error state is sent whether or not an instance exists, and the
     * instance is left in place.
     */
    public static void notifyError()
    {
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumer(new TaskListener()
        {
            @Override
            public void onTaskDone(Task task)
            {
                PlaybackState playbackState = new PlaybackState();
                playbackState.setError();
                RecordApi.loadAction(playbackState);
            }
        });
        taskQueue.start();
        Intent pick = new Intent();
        pick.putExtra("nofince", 171);
        EventPipe.getInstance().post(195, pick);
    }

    /**
     * Lazily creates the instance, which also makes hasInstance and isInCall report true from then
     * on.
     */
    public static CallManager getInstance()
    {
        if (instance == null)
        {
            instance = new CallManager();
        }
        return instance;
    }

    public static int getCallType()
    {
        if (instance != null)
        {
            return instance.callType;
        }
        return 0;
    }

    public static boolean hasInstance()
    {
        return instance != null;
    }

    /** A call is going on while the instance lives: release() clears it when the call stops. */
    public static boolean isInCall()
    {
        return hasInstance();
    }

    /**
     * The instance is nulled before the stop state is queued, so isInCall already reports false
     * while that state is sent; the 171 event is posted even when no instance existed.
     */
    public static void release()
    {
        if (instance != null)
        {
            instance = null;
            TaskQueue taskQueue = new TaskQueue();
            taskQueue.setConsumer(new TaskListener()
            {
                @Override
                public void onTaskDone(Task task)
                {
                    PlaybackState playbackState = new PlaybackState();
                    playbackState.setStop();
                    RecordApi.loadAction(playbackState);
                }
            });
            taskQueue.start();
        }
        Intent pick = new Intent();
        pick.putExtra("nofince", 171);
        EventPipe.getInstance().post(195, pick);
    }

    /**
     * 显示启动出错对话框
     */
    private static void showStartErrorDialog(final int p,final boolean isOut)
    {
        // The dialog is shown over the activity returned by peekPrevious(), cast to Activity.
        SelectDialog2 dialog = new SelectDialog2((Activity)
                ActivityStackBase.getInstance().peekPrevious());
        dialog.setIconVisible(true);
        dialog.setTitle(R.string.diao_title_string);

        dialog.setBodyText(ResUtils.formatResString(R.string.soul_match_start_err,
                AppContext.getInstance().channel.appLabel));
        dialog.setCancelable(true);
        // Only the ok pick retries, calling startCall with the same type and direction; cancel or
        // dismissing the dialog does nothing more.
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener()
        {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog,
                               Object extra, Object extra2)
            {
                if (pick == DialogPick.ok)
                {
                    startCall(p,isOut);
                }
            }
        });
        dialog.setButtonTextsRes(R.string.title_sure, R.string.dialog_cancel);
        dialog.show();
    }

    /**
     * Takes the incoming state's position as callType and sends the caller's own PlaybackState
     * object back as a start with mode 1, changing it inside the consumer.
     */
    public static void answerCall(PlaybackState pl)
    {
        if (instance == null)
        {
            instance = new CallManager();
        }
        instance.callType = pl.getPosition();
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumer(new TaskListener()
        {
            @Override
            public void onTaskDone(Task task)
            {
                if (pl != null)
                {
                    pl.setStart();
                    pl.setMode(1);
                    RecordApi.loadAction(pl);
                }
            }
        });

        taskQueue.start();
        Intent pick = new Intent();
        // 170 is the same code startCall posts once its request succeeds.
        pick.putExtra("nofince", 170);
        EventPipe.getInstance().post(195, pick);
    }

    /**
     * With flag false, only position 2 with an existing instance answers. With flag true, 5 starts
     * an outgoing call, 19, 894 and 895 answer, 891 to 893 and 897, 905, 913, 917 send an error,
     * and other positions are ignored except 2 and 20, which fall through to the checks below.
     * Example: flag true, position 20, pl.enabled false, flag2 false leads to answerCall(pl).
     */
    public static void handleCallEvent(boolean flag, final int position,
                                       final PlaybackState pl,boolean flag2)
    {
        if (flag)
        {
            if (position != 2)
            {
                if (position == 5)
                {
                    startCall(pl.getPosition(), true);
                    return;
                }
                if (position == 897 || position == 905
                        || position == 913 || position == 917)
                {
                    notifyError();
                    return;
                }
                if (position == 19)
                {
                    answerCall(pl);
                    return;
                }
                if (position != 20)
                {
                    switch (position)
                    {
                    case 891:
                    case 892:
                    case 893:
                        notifyError();
                        return;
                    case 894:
                    case 895:
                        answerCall(pl);
                        return;
                    default:
                        return;
                    }
                }
            }
            // A disabled state either posts 188 when flag2 is set or is answered directly, without
            // the busy check.
            if(pl != null && !pl.enabled)
            {
                if(flag2)
                {
                    Intent pick = new Intent();
                    pick.putExtra("nofince", 188);
                    EventPipe.getInstance().post(195, pick);
                }
                else
                {
                    answerCall(pl);
                }

                return;
            }
            // An enabled state posts 188 if the existing instance is busy; otherwise the start
            // error dialog offers to start a call of pl's type with isOut false.
            if(instance != null && instance.busy)
            {
                Intent pick = new Intent();
                pick.putExtra("nofince", 188);
                EventPipe.getInstance().post(195, pick);
            }
            else
            {
                showStartErrorDialog(pl.getPosition(),false);
            }
        } else
        {
            // Position 2 with flag false answers only a call already tracked; with no instance
            // nothing happens.
            if (instance != null && position == 2)
            {
                answerCall(pl);
            }
        }
    }

    /**
     * Builds a start state with mode 1 only for outgoing calls, records type as both callType and
     * the state's position, then runs a queue with two consumers: one sends the request and adds
     * its task as the queue's result, the other reacts to that result.
     */
    private static void startCall(final int type,final boolean isOut)
    {
        if (instance == null)
        {
            instance = new CallManager();
        }
        final PlaybackState pl = new PlaybackState();
        pl.setStart();
        if(isOut)
        {
            pl.setMode(1);
        }
        instance.callType = type;
        pl.setPosition(type);

        final TaskQueue queue = new TaskQueue();
        queue.setConsumers(new TaskListener()
        {
            @Override
            public void onTaskDone(Task task)
            {
                // Success is a task whose tag equals Boolean true; anything else, including a null
                // task or tag, shows the network error message.
                if (task != null && task.getTag() != null
                        && task.getTag().equals(true))
                {
                    // getInstance recreates the instance if release() ran in the meantime, so the
                    // busy write below has an object to land on.
                    CallManager.getInstance();
                    CallManager.instance.busy = false;

                    Intent pick = new Intent();
                    pick.putExtra("nofince", 170);
                    EventPipe.getInstance().post(195, pick);
                    return;
                }

                Dialogs.showMessage((Activity)
                        ActivityStackBase.getInstance().peekPrevious(), R.string.http_network_response);
            }
        }, new TaskListener()
        {
            @Override
            public void onTaskDone(Task task)
            {
                // The task returned by loadAction becomes the queue's result, and the queue is
                // cancelled right after it is added.
                Task t = RecordApi.loadAction(pl);
                task.getOwnerQueue().addResult(t);

                task.getOwnerQueue().cancel();
            }
        });
        queue.start();
    }
}
