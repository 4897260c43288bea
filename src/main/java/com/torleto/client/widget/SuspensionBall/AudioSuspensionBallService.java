/*
 * Runs a floating overlay window during a voice call that shows a phone icon and the elapsed call
 * time, read from CallChatManager. onCreate prepares the window parameters. showBall, run from
 * onStartCommand or called by a bound caller, builds the views once, adds the window and starts
 * the timer. Dragging moves the window by raw screen deltas. A release within 100 ms of the press
 * reopens the host activity and removes the window; hideBall removes it without reopening the app.
 * The service and its touch listener share layoutParams, windowManager and touchStartTime.
 */
package com.torleto.client.widget.SuspensionBall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.torleto.client.R;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

//悬浮球服务
public class AudioSuspensionBallService extends Service {
    /**
     * restoreApp uses only the class of this context to build its relaunch intent. It must be set
     * through setHostContext before the ball is tapped, or restoreApp throws a
     * NullPointerException.
     */
    Context hostContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout ballLayout;
    private Chronometer timer;

    /**
     * Fetched when the timer starts and read on every tick to get the connect time.
     */
    protected CallChatManager callManager = null;
    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    private long touchStartTime = 0;//触控起始时间

    /**
     * Created on the first bind and reused after that. getService gives bound callers direct
     * access to showBall, hideBall and setHostContext.
     */
    AudioBallBinder binder = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if(binder == null)
            binder = new AudioBallBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;//开启绝对坐标模式，否则坐标是以屏幕宽度 - 布局view的宽度作为坐标，意味着点x跟随view绘制方向是反的
        // The window never takes key focus, and touches outside the ball pass through to the
        // windows beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // The window is 80 by 120 scaled units and starts 10 px from the left and 200 px from the
        // top.
        layoutParams.width = ScreenUtils.scale(80);
        layoutParams.height = ScreenUtils.scale(120);
        layoutParams.x = 10;
        layoutParams.y = 200;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // showBall does nothing while a ball is already shown, so repeated start commands never
        // add a second window.
        showBall();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * 开始计时
     */
    private void startCallTimer() {
        ballLayout.setOnTouchListener(new AudioBallTouchListener());

        callManager = CallChatManager.getOrCreateInstance(false);

        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if(callManager != null) {
                    long time = callManager.getConnectTime();
                    // A positive connect time is treated as a wall-clock millisecond timestamp. A
                    // value of zero or less shows the waiting text.
                    if (time > 0) {

                        time = System.currentTimeMillis() - time;

                        // For example, 3,725,000 ms elapsed gives h = 1, then m = 125,000 / 60,000
                        // = 2, then s = 5,000 / 1,000 = 5, which is shown as "01:02:05".
                        int h = (int) (time / 3600000);
                        int m = (int) (time - h * 3600000) / 60000;
                        int s = (int) (time - h * 3600000 - m * 60000) / 1000;

                        String hh = h < 10 ? "0" + h : h + "";
                        String mm = m < 10 ? "0" + m : m + "";
                        String ss = s < 10 ? "0" + s : s + "";

                        // On every tick this overwrites the Chronometer's own base-derived text.
                        chronometer.setText(hh + ":" + mm + ":" + ss);
                    }
                    else {
                        chronometer.setText("等待接听");
                    }
                }
            }
        });

        if(callManager != null) {
            timer.setBase(callManager.getConnectTime());
        }
        else {
            timer.setBase(0);
        }

        // After start, the listener above runs on each tick.
        timer.start();
    }

    /**
     * 恢复App
     */
    private synchronized void restoreApp() {
        //再次启动Activity
        Intent intent = new Intent(getApplicationContext(), this.hostContext.getClass());
        // REORDER_TO_FRONT brings an existing instance of the activity forward. NEW_TASK is needed
        // because the activity is started from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        if (timer != null) {
            timer.stop();
        }

        // ballLayout is set to null so that a later showBall would build and add a new window.
        windowManager.removeView(ballLayout);
        ballLayout = null;
        getApplicationContext().stopService(new Intent(getApplicationContext(), AudioSuspensionBallService.class));
        onDestroy();
    }

    public void showBall()
    {
        // The views and the window are built only when none are shown, so a second call does
        // nothing.
        if(ballLayout == null){
            //加载布局
            ballLayout = new LinearLayout(getApplicationContext());

            ballLayout.setGravity(Gravity.CENTER);
            ballLayout.setOrientation(LinearLayout.VERTICAL);

            ballLayout.setBackground(ResUtils.getDrawable(R.drawable.button_solid_video_call));

            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageDrawable(ResUtils.getDrawable(R.drawable.p2pcall_icon_phone_26));

            // The icon is 27 by 31 scaled units with a 3-unit gap below it, stacked above the
            // timer.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.scale(27), ScreenUtils.scale(31));
            lp.bottomMargin = ScreenUtils.scale(3);
            iv.setLayoutParams(lp);
            ballLayout.addView(iv);

            timer = new Chronometer(getApplicationContext());
            timer.setGravity(Gravity.CENTER_HORIZONTAL);
            timer.setText("00:00:00");
            timer.setTextColor(ResUtils.getColor(R.color.white));
            timer.setTextSize(14);

            ballLayout.addView(timer);

            // 显示通知栏之上
            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            }
            // The timer starts only after this add, since startCallTimer needs ballLayout and
            // timer.
            windowManager.addView(ballLayout, layoutParams);

            startCallTimer();
        }
    }

    public void setHostContext(Context context) {
        this.hostContext = context;
    }

    public void hideBall()
    {
        if(ballLayout != null){
            if (timer != null) {
                timer.stop();
            }

            windowManager.removeView(ballLayout);
            ballLayout = null;
            // After this, showBall on this instance fetches the window manager again before adding a window.
            windowManager = null;
            getApplicationContext().stopService(new Intent(getApplicationContext(), AudioSuspensionBallService.class));
            onDestroy();
        }
    }

    /**
     * 触屏监听
     */
    private class AudioBallTouchListener implements View.OnTouchListener {

        /**
         * These hold the raw screen coordinates of the previous event; each move applies the
         * difference from them.
         */
        private int lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // 获取相对屏幕的坐标，即以屏幕左上角为原点
            int x = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
            int y = (int) event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartTime = System.currentTimeMillis();
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = x - lastX;
                    int dy = y - lastY;

                    lastX = x;
                    lastY = y;

                    // For example, a finger moving from (300, 500) to (310, 495) shifts the window
                    // from (10, 200) to (20, 195). This works because the gravity is top-left.
                    layoutParams.x += dx;
                    layoutParams.y += dy;

                    // 更新悬浮球控件位置
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    long diff = System.currentTimeMillis() - touchStartTime;
                    // A move made between press and release still counts as a tap if the release
                    // comes within 100 ms.
                    if (diff < 100)//当时间间隔小于此值时，认为是点击事件
                    {
                        restoreApp();
                        return false;
                    } else {
                        touchStartTime = 0;
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes ACTION_DOWN, so the MOVE and UP events that follow keep
            // coming to this listener.
            return true;
        }
    }

    public class AudioBallBinder extends Binder {
        public AudioSuspensionBallService getService() {
            return AudioSuspensionBallService.this;
        }
    }
}
