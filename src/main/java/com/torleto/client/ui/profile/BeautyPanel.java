/*
 * Shows a live front-camera preview with adjustable beauty effects and saves the chosen settings
 * to AccountSettings. init checks camera permission, then startPreview loads the saved values into
 * the BeautyLayout controls, configures the AV chat engine and registers frameFilter. frameFilter
 * builds a VideoEffect lazily and rewrites each captured frame into filtered YUV420. seekListener
 * receives slider and button events from BeautyLayout, updates the fields and pushes them into the
 * live effect, and code 1 persists them. markFinished undoes the engine setup and releases the
 * effect.
 */
package com.torleto.client.ui.profile;

import android.content.res.Configuration;
import android.os.Build;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.callback.CodeCallback;
import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.platform.p2pCall.bridge.CallChatSurfaceViewRenderer;
import com.torleto.client.platform.p2pCall.bridge.VideoFrameFilter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.BeautyLayout;
import com.torleto.platform.tools.ResUtils;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturerFactory;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.effect.VideoEffectFactory;

/**
 * 美颜界面
 */
public class BeautyPanel extends ClientPage {
    /**
     * Holds the SurfaceView renderer, and tapping it shows or hides the beauty controls.
     */
    private LinearLayout renderContainer;
    VideoEffect.FilterType filterType = VideoEffect.FilterType.none; // 滤镜类型
    /**
     * Kept on the slider's 0-10 scale and divided by 10 before it reaches VideoEffect or storage;
     * startPreview replaces this default with the saved value times 10.
     */
    private float filterLevel = 0.5f; // 滤镜级别,默认为0.5
    /**
     * Passed to VideoEffect unchanged, while the whiten slider shows it minus one, so level 5 is
     * progress 4.
     */
    private int beautyLevel = 5; // 美颜级别
    /**
     * Maps to the ruddy slider as (contrast - 0.5) * 10, so 1.0 is progress 5.
     */
    private float contrast = 1.0f; // 对比度,默认值是1.0

    /**
     * False until a processed frame has applied filterType to the effect; clearing it makes the
     * next processed frame apply the current type.
     */
    private boolean filterInited = false;
    /**
     * Set once initVideoEffect has configured the effect, and frames pass through untouched while
     * it is false.
     */
    private boolean effectReady = false;
    /**
     * Set to 2 when the frame size changes and decremented by every converted frame; a frame is
     * dropped while the value before the decrement is positive.
     */
    private int skipFrames = 0; // 帧尺寸变化后需要丢弃的帧数
    /**
     * Created on the first filtered frame rather than in startPreview, and set back to null when
     * the filter type becomes none or the page finishes.
     */
    private VideoEffect videoEffect = null;

    public BeautyPanel(BaseActivity activity) {
        super(activity);
    }

    /**
     * Camera permission gates startPreview: if it is missing, the request callback starts the
     * preview on code 1 and otherwise only shows a denial tip. Listeners are bound in either
     * branch, so the controls respond even without a preview.
     */
    @Override
    public void init(Object data) {
        inflateLayout(R.layout.page_beauty);
        bindViews();

        final PermissionRequest permissionRequest = PermissionRequest.create(this);
        permissionRequest.withCameraMessage();
        if (permissionRequest.hasAllPermissions()) {
            startPreview();
        } else {
            permissionRequest.setCallback(new TripleCallback() {
                @Override
                public void onTriple(int code, Object bt, Object type, Object data) {
                    if (code == 1)
                        startPreview();
                    else
                        Dialogs.showTipDialog(getContext(), ResUtils.getString(R.string.dialog_denied_permission_prompt));
                }
            });
            permissionRequest.requestNow();
        }
        bindListeners();
    }


    /**
     * Restores the saved settings into the fields and sliders first, because initVideoEffect reads
     * these fields when the first frame arrives. It then enables RTC, installs a camera capturer
     * and sets the encoder, frame rate, crop and orientation parameters. Next it turns on the raw
     * frame callback and registers frameFilter, and only then starts the preview and attaches a
     * new renderer.
     */
    private void startPreview() {
        // valueOf throws if the stored name is not a FilterType constant.
        filterType = VideoEffect.FilterType.valueOf(AccountSettings.getBeautyFilter());
        beautyLayout.setSeekBarLayout(filterType.name());
        beautyLayout.setFilterType(filterType);
        // Storage keeps the effect's 0-1 level, so a stored 0.5 becomes filterLevel 5 and slider
        // progress 5.
        filterLevel = AccountSettings.getBeautySmooth() * 10;
        beautyLayout.setSmoothProgress((int) filterLevel);
        beautyLevel = AccountSettings.getBeautyWhiten();
        beautyLayout.setWhitenProgress(beautyLevel - 1);
        contrast = AccountSettings.getBeautyRuddy();
        beautyLayout.setRuddyProgress((int) ((contrast - 0.5) * 10));

        AVChatManager.getInstance().enableRtc();
        AVChatCameraCapturer mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer(true);
        AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        AVChatParameters parameters = new AVChatParameters();
        parameters.setString(AVChatParameters.KEY_VIDEO_ENCODER_MODE, "media_codec_software");
        parameters.setString(AVChatParameters.KEY_VIDEO_DECODER_MODE, "media_codec_auto");
        // Applied directly through setParameter rather than through the parameters bundle below.
        applyVideoQuality(); // 设置视频分辨率
        parameters.setInteger(AVChatParameters.KEY_VIDEO_FRAME_RATE, 15);
        parameters.setInteger(AVChatParameters.KEY_VIDEO_FIXED_CROP_RATIO, 1);
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, false);
        // 设置视频方向
        int videoOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                0 : 1;
        // Portrait gives 0 and any other orientation gives 1.
        parameters.setInteger(AVChatParameters.KEY_VIDEO_CAPTURE_ORIENTATION, videoOrientation);
        // Needed for frameFilter to receive raw frames; markFinished turns it off again.
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_FRAME_FILTER, true);
        AVChatManager.getInstance().setParameters(parameters);
        // Registers frameFilter with the engine, paired with the false call in markFinished.
        AVChatManager.getInstance().observeAVChatState(frameFilter, true);

        AVChatManager.getInstance().enableVideo();
        AVChatManager.getInstance().startVideoPreview();// 启动预览
        // A fresh renderer is created on each call, and attachRenderer places it in
        // renderContainer.
        renderer = new CallChatSurfaceViewRenderer(getContext());
        attachRenderer(renderer);
        // markFinished sets up a null renderer to detach it.
        AVChatManager.getInstance().setupLocalVideoRender(renderer, false, 2);
    }

    private BeautyLayout beautyLayout;
    private CallChatSurfaceViewRenderer renderer;
    private int frameWidth;
    private int frameHeight;
    private boolean beautyPanelVisible = false;

    private void bindViews() {
        beautyLayout = (BeautyLayout) findView(R.id.beauty_layout);
        beautyLayout.setBg(2);

        renderContainer = (LinearLayout) findView(R.id.render_container);
    }

    /**
     * Maps the stored quality setting: 480 to engine quality 4, 720 to 5, and any other value to
     * 6.
     */
    private void applyVideoQuality() {
        int v = SettingsDao.getVideoQuality();
        switch (v) {
            case 480:
                AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_QUALITY, 4);
                break;
            case 720:
                AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_QUALITY, 5);
                break;
            default:
                AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_QUALITY, 6);
        }
    }

    private void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.root_back:
                        getActivity().finish();
                        break;
                    case R.id.render_container:
                        // The flag is read before it flips, so it holds the state the next tap
                        // applies: it starts false, the first tap hides the panel and the second
                        // shows it.
                        beautyLayout.setVisibility(beautyPanelVisible ? View.VISIBLE : View.GONE);
                        beautyPanelVisible = !beautyPanelVisible;
                        break;
                }
            }
        };
        findView(R.id.root_back).setOnClickListener(clickListener);
        renderContainer.setOnClickListener(clickListener);
        beautyLayout.setListener(seekListener);
    }

    /**
     * Event codes from BeautyLayout: 1 saves and closes, 2 is smooth, 3 whiten, 5 filter type, 6
     * ruddy, and 4 closes without saving. Slider changes reach the effect live only once it
     * exists; otherwise initVideoEffect picks them up from the fields.
     */
    CodeCallback seekListener = new CodeCallback() {
        @Override
        public void onCode(int seek, Object data) {
            switch (seek) {
                case 1:
                    // Stores values in the same units startPreview reads them back with, so
                    // filterLevel is divided by 10 again.
                    AccountSettings.setBeautyFilter(filterType.name());
                    AccountSettings.setBeautySmooth(filterLevel / 10);
                    AccountSettings.setBeautyWhiten(beautyLevel);
                    AccountSettings.setBeautyRuddy(contrast);

                    Dialogs.showTipDialog(BeautyPanel.this.getContext(), ResUtils.getString(R.string.label_setting_success));
                    getActivity().finish();
                    break;
                case 3:
                    beautyLevel = (Integer) data;
                    if (videoEffect != null) {
                        videoEffect.setBeautyLevel(beautyLevel);
                    }
                    break;
                case 6:
                    // Progress 5 gives 5 / 10 + 0.5 = 1.0, the default contrast, and progress 0
                    // gives 0.5.
                    contrast = (Float) data / 10 + 0.5f; // 将进度值换算为对比度
                    if (videoEffect != null) {
                        videoEffect.setContrast(contrast);
                    }
                    break;
                case 2:
                    // Divided by 10 before the effect sees it, so progress 7 gives level 0.7.
                    filterLevel = (Float) data;
                    if (videoEffect != null) {
                        videoEffect.setFilterLevel(filterLevel / 10);
                    }
                    break;
                case 5:
                    // Ignores events whose payload is not a FilterType.
                    if (data != null && data instanceof VideoEffect.FilterType) {
                        filterType = (VideoEffect.FilterType) data;
                        if (filterType == VideoEffect.FilterType.none) {
                            // Takes the same monitor as the synchronized onVideoFrameFilter, so
                            // the effect is not torn down mid-frame; the next frame then rebuilds
                            // it through initVideoEffect.
                            synchronized (frameFilter) {
                                if (videoEffect != null) {
                                    videoEffect.filterUnInit();
                                    videoEffect.unInit();
                                    videoEffect = null;
                                }
                                effectReady = false;
                            }
                        }
                        // Makes the next processed frame call setFilterType with the new choice.
                        filterInited = false;
                    }
                    break;
                case 4:
                    getActivity().finish();
                    break;
            }
        }
    };

    // 将本地渲染视图加入预览容器
    private void attachRenderer(SurfaceView mSurfaceView) {
        // A View can have only one parent, and addView throws if the renderer is still attached
        // elsewhere.
        if (mSurfaceView.getParent() != null) {
            ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
        }
        renderContainer.addView(mSurfaceView);
        mSurfaceView.setZOrderMediaOverlay(false);
    }

    /**
     * Runs on the engine's frame callback. Returning true lets the frame through, with its data
     * rewritten when conversion succeeds, and returning false drops it. Any exception lets the
     * original frame through.
     */
    private VideoFrameFilter frameFilter = new VideoFrameFilter() {
        @Override
        public synchronized boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
            try {
                // Null frames and devices below API 19 bypass the effect.
                if (frame == null || Build.VERSION.SDK_INT < 19) {
                    return true;
                }

                if (null == videoEffect) {
                    initVideoEffect(); // 延时初始化videoeffect
                }

                if (!effectReady) {
                    return true;
                }

                if (videoEffect != null) {
                    // 帧尺寸变化时重置丢帧计数
                    if (frameWidth != frame.width || frameHeight != frame.height) {
                        frameWidth = frame.width;
                        frameHeight = frame.height;
                        resetSkipFrames();
                    }

                    byte[] result;
                    // Only format 1 (YUV420) and format 13 (NV21) are filtered; other formats pass
                    // through.
                    VideoEffect.DataFormat dataFormat = toDataFormat(frame.format);
                    if (dataFormat == null) {
                        return true;
                    }

                    result = videoEffect.filterBufferToRGBA(dataFormat, frame.data, frame.width, frame.height);

                    // The first frame after init or a filter change only applies filterType and
                    // passes through unfiltered, so the new type shows from the following frame.
                    if (!filterInited) {
                        filterInited = true;
                        videoEffect.setFilterType(filterType);
                        return true;
                    }

                    if (result == null) {
                        return true;
                    }

                    // Converts the RGBA result back to YUV420, and only results[0] is written back
                    // into the frame.
                    VideoEffect.YUVData[] results = videoEffect.TOYUV420(result, VideoEffect.DataFormat.RGBA, frame.width, frame.height,
                            frame.rotation, 90, frame.width, frame.height, false, true);

                    if (results != null) {
                        synchronized (this) {
                            // This is a post-decrement: after a size change the first two
                            // converted frames see 2 and 1 and are dropped, and later ones see 0
                            // or less and pass.
                            if (skipFrames-- > 0) {
                                return false;
                            }
                        }
                        // Overwrites the frame in place; if frame.data is shorter than
                        // results[0].data, arraycopy throws and the catch passes the frame
                        // through.
                        System.arraycopy(results[0].data, 0, frame.data, 0, results[0].data.length);
                        frame.width = results[0].width;
                        frame.height = results[0].height;
                        frame.dataLen = results[0].data.length;
                        frame.rotation = 0;
                        // Marks the rewritten data as format 1, which toDataFormat reads as
                        // YUV420, with rotation 0.
                        frame.format = 1;
                    }
                    return true;
                }
            } catch (Exception e) {
            }
            return true;
        }
    };

    /**
     * Called from the frame callback to build the effect, load the current field values into it
     * and then mark it ready. The null check under the lock keeps it from being created twice.
     */
    private void initVideoEffect() {
        synchronized (this) {
            if (videoEffect == null) {
                videoEffect = VideoEffectFactory.getVCloudEffect();
                videoEffect.init(getActivity(), true, false);
                videoEffect.setFilterLevel(filterLevel / 10);
                videoEffect.setBeautyLevel(beautyLevel);
                videoEffect.setContrast(contrast);
                effectReady = true;
            }
        }
    }

    /**
     * Locks the page object, as initVideoEffect does, rather than the filter object.
     */
    protected synchronized void resetSkipFrames() {
        skipFrames = 2;
    }

    /**
     * Returns null for any other format code, which makes frames pass through unfiltered.
     */
    private VideoEffect.DataFormat toDataFormat(int format) {
        VideoEffect.DataFormat dataFormat = null;
        switch (format) {
            case 1:
                dataFormat = VideoEffect.DataFormat.YUV420;
                break;
            case 13:
                dataFormat = VideoEffect.DataFormat.NV21;
                break;
        }
        return dataFormat;
    }

    /**
     * Reverses startPreview: it detaches the renderer, turns off raw frames, stops preview, video
     * and RTC, unregisters frameFilter and then releases the effect.
     */
    @Override
    public void markFinished() {
        super.markFinished();
        AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        // 关闭视频帧裸数据回调
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FRAME_FILTER, false);
        AVChatManager.getInstance().stopVideoPreview();
        AVChatManager.getInstance().disableVideo();
        AVChatManager.getInstance().disableRtc();
        AVChatManager.getInstance().observeAVChatState(frameFilter, false);
        if (videoEffect != null) {
            videoEffect.filterUnInit();
            videoEffect.unInit();
            videoEffect = null;
        }
    }
}
