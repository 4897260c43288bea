/*
 * Shows a centered loading dialog with an optional title and either a spinner or a round progress
 * bar, and can play a completion animation over it. The constructor inflates the layout and
 * centers the window; onCreate then sets the layout as the content. A mode number picks the
 * indicator: setMode stores it and posts updateRunnable to switch visibility on the UI thread, and
 * the progress setters do nothing in mode 0. Cancel handling is split between Dialog and local
 * copies of the flag and listener, so that while not cancelable a back press reaches the listener
 * without closing the dialog.
 */
package com.torleto.client.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.callback.ResultCallback;
import com.torleto.client.R;
import com.torleto.client.widget.ComplateView;
import com.torleto.client.widget.RoundProgressBar;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

public class LoadingDialog extends Dialog {
    private Context context;
    private Window window = null;
    private TextView titleText = null;
    private LinearLayout contentLayout = null;
    private RoundProgressBar progressBar;
    private ProgressBar spinner;
    private ComplateView completeView;
    private DialogInterface.OnCancelListener cancelListener = null;
    /**
     * 0 shows the spinner; 1, 2 and 3 show the round progress bar.
     */
    private int mode = 0;
    /**
     * Kept here because onKeyDown and setOnCancelListener must read the current setting.
     */
    private boolean cancelable = true;
    /**
     * True from showResult until the next call to show.
     */
    private boolean showingResult = false;

    public LoadingDialog(Context ctx) {
        super(ctx, R.style.CustomProgressDialog);
        this.context = ctx;
        window = getWindow();
        // Views are found only when a context is given; the other methods expect them to be set.
        if (contentLayout == null && ctx != null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            contentLayout = (LinearLayout) inflater.inflate(R.layout.dialog_loading, null);

            completeView = contentLayout.findViewById(R.id.complete);
            progressBar = contentLayout.findViewById(R.id.progress);
            spinner = contentLayout.findViewById(R.id.spinner);
            titleText = contentLayout.findViewById(R.id.loading_title);
        }
        // Window attributes are applied here, before the dialog is first shown.
        centerWindow();
    }

    @Override
    public void cancel() {
        // Resets the flag so a reused dialog starts out cancelable, and hides the complete view so
        // the last result does not reappear on the next show.
        setCancelable(true);
        completeView.setVisibility(View.GONE);
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window does not accept feature requests once
        // its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(contentLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the first event of a back press is handled here; repeats go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While not cancelable, back only notifies the listener
            if (!cancelable) {
                if (cancelListener != null) {
                    cancelListener.onCancel(this);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;

        // Clearing Dialog's own listener keeps a cancel from firing it while not cancelable, and
        // the copy in cancelListener is still used by onKeyDown. Turning cancelable back on does
        // not register the stored listener with Dialog again.
        if (!cancelable) {
            LoadingDialog.super.setOnCancelListener(null);
        }
        LoadingDialog.super.setCancelable(cancelable);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {

        // Order matters: a listener set after setCancelable(false) is stored only here, so it runs
        // from the back key but not from Dialog's own cancel.
        if (cancelable) {
            super.setOnCancelListener(listener);
        }
        this.cancelListener = listener;
    }

    @Override
    public void setTitle(final CharSequence title) {
        if (contentLayout != null) {
            // Thread ids are compared to tell whether this runs on the main thread; from any other
            // thread the same update is posted to the layout's message queue.
            if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                // A null title clears and hides the text view, so no empty title row is left
                // showing.
                if (title != null) {
                    titleText.setText(title.toString());
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setText("");
                    titleText.setVisibility(View.GONE);
                }
            } else {
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (title != null) {
                            titleText.setText(title.toString());
                            titleText.setVisibility(View.VISIBLE);
                        } else {
                            titleText.setText("");
                            titleText.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        // Any exception raised while showing is logged and not passed on to the caller.
        try {
            showingResult = false;
            super.show();


        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Mode values outside 0 to 3 leave both views as they are.
            switch (mode) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                case 3:
                    progressBar.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public void setMaxProgress(int progress) {
        if (mode == 0) return;
        // A non-positive maximum becomes 100; for example, setMaxProgress(0) sets a maximum of
        // 100.
        if (progress <= 0) {
            progress = 100;
        }
        progressBar.setMaxCount(progress);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // The view switch is posted so it runs on the UI thread, while the progress bar receives
        // the mode at once.
        contentLayout.post(updateRunnable);
        progressBar.setModel(mode);
    }

    public void setProgress(int index, int progress) {
        if (mode == 0) return;
        progressBar.setIndexAndProgress(index, progress);
    }

    public void centerWindow() {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.CENTER;
        setWindowParams(lp);
    }

    /**
     * Hides only the indicator that the current mode uses, then starts the completion animation,
     * which receives the callback.
     */
    public void showResult(ResultCallback callback) {
        showingResult = true;
        completeView.setVisibility(View.VISIBLE);
        if (mode == 0) {
            spinner.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        completeView.startCompleteAnimation(callback);
    }

    @Override
    public void setTitle(int titleId) {
        if (contentLayout != null) {
            // Resolves the string and then goes through setTitle(CharSequence), so the same thread
            // handling applies.
            String title = ResUtils.getString(titleId);
            LoadingDialog.this.setTitle(title);
        }
    }

    public boolean isShowingResult() {
        return showingResult;
    }

    public void setWindowParams(WindowManager.LayoutParams lp) {
        window.setAttributes(lp);
    }

}
