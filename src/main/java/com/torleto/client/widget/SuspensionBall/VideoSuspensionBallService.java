/*
 * Shows the remote party's call video from AVChatManager in a draggable floating overlay window.
 * onCreate sets the window to be anchored top-left, 100 scaled units wide, with its height set by
 * ScreenUtils.aspectRatio. showBall does nothing unless setRemoteUid has supplied a positive id.
 * When it runs, it binds a new CallChatSurfaceViewRenderer to that id and adds it in a window. A
 * quick tap reopens the host activity, and hideBall only removes the window. Both paths reset
 * remoteUid to 0, so a new id must be set before the next showBall.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.platform.p2pCall.bridge.CallChatSurfaceViewRenderer;
import com.torleto.client.uiBase.ScreenUtils;
import com.netease.nimlib.sdk.avchat.AVChatManager;

public class VideoSuspensionBallService extends Service {
    /**
     * restoreApp uses only the class of this context. It must be set before the ball is tapped, or
     * restoreApp throws a NullPointerException.
     */
    Context hostContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout ballLayout;
    /**
     * This is non-null exactly while ballLayout is. hideBall and restoreApp rely on that when they
     * call getParent.
     */
    CallChatSurfaceViewRenderer videoView;
    /**
     * Zero means no remote party, and showBall needs a value above zero.
     */
    private long remoteUid = 0;
    private long touchStartTime = 0;//触控起始时间

    /**
     * Created on the first bind and reused after that, so bound callers all reach this same
     * service instance.
     */
    VideoBallBinder binder = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if(binder == null)
            binder = new VideoBallBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //布局位于左上角
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //设置悬浮球控件高宽
        layoutParams.width = ScreenUtils.scale(100);
        // The height is the scaled width multiplied by ScreenUtils.aspectRatio.
        layoutParams.height = (int)(ScreenUtils.aspectRatio * ScreenUtils.scale(100));

        //设置开始位置
        layoutParams.x = 10;
        layoutParams.y = 200;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Once the ball is shown, or while remoteUid is still 0, showBall does nothing here.
        showBall();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * 触控监听
     */
    private void setupTouchListener() {
        // Called only after the window is added, because the listener moves ballLayout through
        // windowManager.
        ballLayout.setOnTouchListener(new VideoBallTouchListener());
    }

    /**
     * 恢复App
     */
    private synchronized void restoreApp() {
        Intent intent = new Intent(getApplicationContext(), this.hostContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // The renderer is detached before being dropped, so that it is not left inside the removed
        // layout.
        if(videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        videoView = null;
        ballLayout.removeAllViews();

        windowManager.removeView(ballLayout);
        ballLayout = null;
        // The id is cleared so that a later showBall does nothing until setRemoteUid is called
        // again.
        remoteUid = 0;
        getApplicationContext().stopService(new Intent(getApplicationContext(), VideoSuspensionBallService.class));
        onDestroy();
    }

    public void showBall()
    {
        if(ballLayout == null && remoteUid > 0){
            //加载布局
            videoView = new CallChatSurfaceViewRenderer(getApplicationContext());
            // The first call passes a null renderer for the uid, and the second call binds the new
            // videoView to it. The trailing 0 and 2 are passed exactly as given.
            AVChatManager.getInstance().setupRemoteVideoRender(ImMessageHelper.sequenceToString(remoteUid), null, false, 0);
            AVChatManager.getInstance().setupRemoteVideoRender(ImMessageHelper.sequenceToString(remoteUid), videoView, false, 2);

            if(videoView.getParent() != null){
                ((ViewGroup)videoView.getParent()).removeView(videoView);
            }

            ballLayout = new LinearLayout(getApplicationContext());
            ballLayout.addView(videoView);

            // The video surface is not marked as a media overlay.
            videoView.setZOrderMediaOverlay(false);

            // 显示通知栏之上
            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            }
            windowManager.addView(ballLayout, layoutParams);

            setupTouchListener();
        }
    }

    public void setHostContext(Context context) {
        this.hostContext = context;
    }

    public void hideBall()
    {
        // The null check makes a second hideBall a no-op; afterwards windowManager is null until
        // showBall or onCreate runs again.
        if(ballLayout != null){
            // videoView can be dereferenced here because showBall sets it together with
            // ballLayout.
            if (videoView.getParent() != null) {
                ((ViewGroup)videoView.getParent()).removeView(videoView);
            }
            videoView = null;

            windowManager.removeView(ballLayout);
            ballLayout = null;
            windowManager = null;
            remoteUid = 0;
            getApplicationContext().stopService(new Intent(getApplicationContext(), VideoSuspensionBallService.class));
            onDestroy();
        }
    }

    /**
     * This must be called with a positive id before showBall. hideBall and restoreApp reset the id
     * to 0.
     */
    public void setRemoteUid(long remoteUid) {
        this.remoteUid = remoteUid;
    }

    /**
     * 触屏监听
     */
    private class VideoBallTouchListener implements View.OnTouchListener {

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

                    // The same raw-delta drag as in the audio ball. It works because the gravity
                    // is LEFT and TOP.
                    layoutParams.x += dx;
                    layoutParams.y += dy;

                    // 更新悬浮球控件位置
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    long diff = System.currentTimeMillis() - touchStartTime;
                    // A release within 100 ms of the press counts as a tap, which reopens the host
                    // activity and removes the video window.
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
            return true;
        }
    }

    /**
     * getService lets bound callers call setRemoteUid and setHostContext before showBall.
     */
    public class VideoBallBinder extends Binder {
        public VideoSuspensionBallService getService() {
            return VideoSuspensionBallService.this;
        }
    }
}
