package com.torleto.client.timedtask;

import android.content.Intent;
import android.os.Handler;

import app.callback.Task;

import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.api.PaymentService;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.tools.AppLogs;

import java.util.HashSet;
import java.util.Set;

/**
 * Refresh tasks of the signed-in account, run one at a time on TimedTaskScheduler's worker:
 * 1 the own detail, 2 the wallet, 3 after a login (detail, wallet, account settings and ads),
 * 4 the wallet after a payment, 5 detail and wallet after a membership payment.
 * A task asked for "now" runs at once, otherwise after DELAY_MS; ids run once through
 * scheduleTaskOnce are not run that way again until clearTasks.
 */
public class TimedTaskHandler {
    public static final long DELAY_MS = 3000;

    private static final Set<Integer> ranOnce = new HashSet<>();

    public static void scheduleTask(final int id, boolean now) {
        Handler handler = TimedTaskScheduler.getHandler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                runTask(id);
            }
        };
        if (now)
            handler.post(r);
        else
            handler.postDelayed(r, DELAY_MS);
    }

    public static void scheduleTaskOnce(int id, boolean now, boolean once) {
        if (once) {
            synchronized (ranOnce) {
                if (!ranOnce.add(id))
                    return;
            }
        }
        scheduleTask(id, now);
    }

    public static void scheduleTasks(int[] ids) {
        if (ids == null)
            return;
        for (int id : ids)
            scheduleTask(id, true);
    }

    public static void clearTasks() {
        synchronized (ranOnce) {
            ranOnce.clear();
        }
        TimedTaskScheduler.cancelAll();
    }

    /** Loads the ad places of the pages; on success they show them again (event 194, nofince 170). */
    static void loadAds() {
        Task task = ClientConfigLoader.handleSessionResult(null);
        if (Boolean.TRUE.equals(task.getTag())) {
            Intent intent = new Intent();
            intent.putExtra("nofince", 170);
            EventPipe.getInstance().post(194, intent);
        }
    }

    static void runTask(int id) {
        if (UserSession.userId == null || UserSession.userId <= 0)
            return;
        try {
            switch (id) {
                case 1:
                    UserRequests.getUserDetail(UserSession.userId, false);
                    break;
                case 2:
                case 4:
                    PaymentService.loadCurrentUserInfo(true);
                    break;
                case 3:
                    UserRequests.getUserDetail(UserSession.userId, false);
                    PaymentService.loadCurrentUserInfo(true);
                    UserRequests.getUserSettings();
                    loadAds();
                    break;
                case 5:
                    UserRequests.getUserDetail(UserSession.userId, false);
                    PaymentService.loadCurrentUserInfo(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }
}
