/*
 * Sends the user to the system home screen and then runs app initialization. goToHome uses an
 * implicit HOME intent on newer Android releases and an explicitly resolved launcher component on
 * older ones. A static block also builds a task listener that turns message types into UI events.
 */
package com.torleto.client.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import app.core.AppContext;
import app.callback.Task;
import app.callback.TaskListener;

import com.torleto.client.init.AppInitializer;
import com.torleto.client.list.BaseMessage;
import com.torleto.platform.events.piping.EventBus;

public class HomeLauncher {
    static {
        new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                if (task != null) {
                    // The task key must be a BaseMessage. Type 1000 posts event 169 with ui_tag 1,
                    // type 1001 posts it with ui_tag 2, and any other type posts nothing.
                    BaseMessage message = (BaseMessage) task.getKey();
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 168);
                    switch (message.type) {
                        case 1000:
                            intent.putExtra("ui_tag", 1);
                            EventBus.getInstance().post(169, intent);
                            break;

                        case 1001:
                            intent.putExtra("ui_tag", 2);
                            EventBus.getInstance().post(169, intent);
                            break;
                    }
                }
            }
        };
    }

    public static void goToHome() {
        try {
            // Above API 25 the HOME intent goes straight to the default launcher.
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context, not from an activity.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                AppContext.getApplication().startActivity(intent);
            } else {
                PackageManager pm = AppContext.getApplication().getPackageManager();
                // resolveActivity returns null when nothing handles HOME; the exception that
                // follows is swallowed below and no screen is opened.
                ResolveInfo resolveInfo = pm.resolveActivity(
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);

                //通过包名和类名自定义一个和点击 home 建 一样功能的intent
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);//系统桌面的IntentAction为 action_main
                homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                homeIntent.setComponent(cn);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置为new task 的方式启动

                //启动
                AppContext.getApplication().startActivity(homeIntent);
            }
        } catch (Exception ignored) {
        }
        // Initialization runs even when launching home failed, because every exception above is
        // swallowed.
        AppInitializer.init();
    }
}
