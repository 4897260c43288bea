/*
 * Sends an order message for one order id at a time through a TaskQueue. sendOrder takes the lock
 * flag, routes through NavRouter with mode 1 when the profile score is below 1, and otherwise
 * queues one task carrying the order params and id, with callback as both consumers. callback runs
 * PaymentService.sendOrderMessage when the task is not from the handler, and on the handler side
 * reopens the lock and then shows a tip or opens a link.
 */
package com.torleto.client.order;

import android.app.Activity;

import app.core.AppContext;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

import com.torleto.client.app.UserSession;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.model.param.OrderParams;
import com.torleto.client.api.PaymentService;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

public class OrderManager {

    static OrderManager instance;
    /**
     * Lazily creates the shared instance on first call; clearInstance drops it so the next call
     * builds a new one with the lock open.
     */
    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    //多个只发送一个。
    Object lock = true;

    /**
     * lock holds a Boolean, and true means a send may begin. It is set false here and set true
     * again when the send goes to the top-up instead, or in the handler branch of callback.
     */
    public void sendOrder(long orderId, Activity context) {
        synchronized (lock) {
            if (!(Boolean) lock) {
                return;
            }
            lock = false;
            Stats profile = UserSession.getProfile(true);
            // A null profile skips this check and the order is sent.
            if (profile != null && profile.score < 1) {
                NavRouter.NavContext navContext = NavRouter.obtain(true);
                navContext.context = context;
                navContext.mode = 1;
                NavRouter.startTarget(null, navContext);
                lock = true;
                return;
            }
            OrderParams params = new OrderParams();
            params.setType("order");
            params.setCount(91);
            // The order id is wrapped in brackets, e.g. id 42 gives the note "[42]".
            params.setNote("[" + orderId + "]");

            Task task = new Task();
            task.setKey(params);
            task.setValue(orderId);

            TaskQueue queue = new TaskQueue();
            queue.addTask(task);

            queue.setConsumers(callback, callback);
            queue.start();
        }
    }

    private TaskListener callback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                if (task != null && task.getKey() instanceof OrderParams) {
                    Task r = PaymentService.sendOrderMessage((OrderParams) task.getKey(), (Long) task.getValue());
                    // The send result is stored on the owning queue before the queue is cancelled.
                    task.getOwnerQueue().addResult(r);
                    task.getOwnerQueue().cancel();
                }
            } else {
                lock = true;
                // A null tag leaves only the reopened lock; true shows the success message; false
                // opens a non-empty String value as an absolute link when the application context
                // exists, and otherwise shows the key's text.
                if (task.getTag() != null) {
                    if ((Boolean) task.getTag()) {
                        Dialogs.showTipDialog(AppContext.getApplication(), ResUtils.getString(R.string.accosted_msg_ok));
                    } else {
                        if (task.getValue() instanceof String) {
                            String msg = (String) task.getValue();
                            if (!StringUtils.isEmpty(msg) && AppContext.getApplication() != null) {
                                msg = TextTagUtils.toAbsoluteUrl(msg);
                                TagNavigator.openUrl(AppContext.getApplication(), msg, true, true, null);
                                return;
                            }
                        }
                        Dialogs.showTipDialog(AppContext.getApplication(), task.getKey().toString());
                    }
                }
            }
        }
    };
}
