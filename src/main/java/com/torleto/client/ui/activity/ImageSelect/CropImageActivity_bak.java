/*
 * Shows the cropper layout with the default status bar color. A Handler built in the constructor
 * handles two message codes. Code 0 marks the screen finished and closes it. Code 1 puts the
 * bitmap into the crop view, optionally with a fixed target size, then hides the progress bar and
 * shows the content. finish() is overridden to recycle the bitmap before the activity closes.
 */
package com.torleto.client.ui.activity.ImageSelect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.torleto.client.R;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ImageSelect.crop.CropImageView;
import com.torleto.client.widget.MyProcessBar;
import com.torleto.platform.libs.Media.BitmapUtils;

public class CropImageActivity_bak extends BaseActivity {
    LinearLayout contentLayout;
    Bitmap bitmap;
    MyProcessBar progressBar;
    /**
     * The 10 x 10 target size is applied to the crop view only when fixedSize is true.
     */
    private int targetWidth=10;
    private int targetHeight=10;
    CropImageView cropView=null;
    /**
     * Set by message 0 so that a later message 1 does not touch views of a finishing screen.
     */
    boolean finished=false;
    boolean fixedSize=false;

    public CropImageActivity_bak() {
        // A Handler made with no arguments uses the Looper of the thread running the constructor,
        // so messages are handled on that thread.
        new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    case 0:
                        finished=true;
                        finish();
                        break;
                    case 1:
                        if(!finished) {
                            if(fixedSize)
                                cropView.setTargetSize(targetWidth,targetHeight);
                            cropView.setImageBitmap(bitmap);
                            progressBar.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void finish() {
        // The bitmap is recycled and dropped before the superclass finish runs.
        BitmapUtils.recycle(bitmap);
        bitmap=null;
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDefaultColor(this);
        setContentView(R.layout.cropper_activity);
    }
}
