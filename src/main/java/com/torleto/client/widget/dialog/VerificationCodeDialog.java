/*
 * Drives an image captcha check before a verification code is sent, with the captcha shown in a
 * lazily built SelectDialog2. The constructor inflates the captcha view, sizes the image once
 * sendButton is laid out, and configures a VerificationCodeHelper whose callback decodes each
 * captcha image; reload or tapping the image requests a new one. Every UI step goes through one
 * Handler by message code: 1 shows the image and dialog, 2 and 3 report a submit result, 4
 * re-enables sendButton and 5 ticks a 60-second countdown on it. Pressing OK hands submitListener
 * to a TaskQueue, which posts 2 or 3 back.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import com.torleto.client.R;
import com.torleto.client.model.param.LoginTypeParams;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.model.param.VerificationCodeParams;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.VerificationCodeHelper;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.tools.ResUtils;

public class VerificationCodeDialog{
	private Context context;

	private View sendButton;

	private View dialogView;

	private EditText codeInput;

	private ImageView codeImage;

	private ProgressBar loadingBar;

	private SelectDialog2 confirmDialog;

	private VerificationCodeModelEnum codeType;

	private String account;

	/**
	 * Notified with code 1 on every captcha callback, before the result is handled.
	 */
	TripleCallback callback = null;
	private int imageHeight = 0;

	/**
	 * Asks the helper for a fresh captcha; the image arrives later through the CodeCallback set in
	 * loadCaptcha.
	 */
	public void reload() {
		captchaLoader.sendCode();
	}

	VerificationCodeHelper captchaLoader = null;
	/**
	 * Seconds left on sendButton; 60 starts the countdown and 0 means idle.
	 */
	int countdown = 0;

	Handler handler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						codeImage.setImageBitmap(bitmap);
					}
				}
				// The dialog is built on the first image and reused; setDismissOnPick(false) keeps
				// it open after OK so a wrong code can be retried.
				if(confirmDialog == null){
					confirmDialog =	new SelectDialog2(context);
					confirmDialog.setIconVisible(false);
					confirmDialog.setTitle(R.string.captcha);
					confirmDialog.setContentView(dialogView);
					confirmDialog.setCancelable(true);
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.setDismissOnPick(false);
					confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
						@Override
						public void onPick(DialogPick pick, SelectDialog2 dialog, Object value, Object tag) {
							if(pick == DialogPick.ok){
								 
								// Submission runs in submitListener, and its results come back to
								// this handler as messages 2 or 3.
								TaskQueue queue = new TaskQueue();
		         				queue.setConsumer(submitListener);
		         				queue.start();
							}
						}
					});
				}
				if (!confirmDialog.isShowing()) {
					confirmDialog.show();
				}
				// Each new image clears the previous input.
				codeInput.setText("");
				codeInput.requestFocus();
				break;
			case 2:
				Dialogs.showTipDialog(context, msg.obj.toString());
				// A successful check closes the captcha dialog and starts the countdown on
				// sendButton.
				confirmDialog.cancel();
				countdown = 60;
				handler.sendMessage(handler.obtainMessage(5));
				break;
			case 3:
				Dialogs.showTipDialog(context, msg.obj.toString());
				codeInput.setText("");
				break;
			case 4:
				if(sendButton != null){
					sendButton.setEnabled(true);
					((TextView)sendButton).setTextColor(ResUtils.getColor(R.color.part_text));
					((TextView)sendButton).setText(ResUtils.getString(R.string.send_code));
				}
				countdown = 0;
				break;
			case 5:
				// At 60 the button is disabled and greyed. Each tick shows the current value then
				// decrements, so the text runs from 60 down to 1 a second apart. The tick that
				// finds 0 posts message 4 to restore the button.
				if (countdown == 60) {
					if (sendButton != null) {
						sendButton.setEnabled(false);
						((TextView) sendButton).setTextColor(ResUtils.getColor(R.color.gray));
						((TextView) sendButton).setText(ResUtils.formatResString(R.string.wait_seconds, new Object[]{countdown}));
					}
					countdown--;
					handler.sendEmptyMessageDelayed(5, 1000);
				} else if (countdown == 0){
					handler.sendMessage(handler.obtainMessage(4));
				}else{
					((TextView)sendButton).setText(ResUtils.formatResString(R.string.wait_seconds, new Object[]{countdown}));
					countdown--;
					handler.sendEmptyMessageDelayed(5, 1000);
				}
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};


	private TaskListener submitListener = new TaskListener() {
		@Override public void onTaskDone(Task task) {
			VerificationCodeParams params = new VerificationCodeParams();
			params.type = codeType;
			params.phone = account;
			params.code = codeInput.getText().toString().trim();
			params.sent = false;
			task = ClientConfigLoader.uploadMedia(params);
			// The task's tag must be a Boolean telling success, and its key carries the text shown
			// as a tip in either case.
			if ((Boolean)task.getTag()) {
				handler.sendMessage(handler.obtainMessage(2, task.getKey().toString()));
			} else {
				handler.sendMessage(handler.obtainMessage(3, task.getKey().toString()));
			}
		}
	};

	/**
	 * The order matters: views must exist before loadCaptcha and bindListeners reference codeImage
	 * and the layout observer.
	 */
	public VerificationCodeDialog(Context context, View sendButton, VerificationCodeModelEnum codeType) {
		this.context = context;
		this.sendButton = sendButton;
		this.codeType = codeType;
		captchaLoader = new VerificationCodeHelper();
		initViews();
		loadCaptcha();
		bindListeners();
	}

	public VerificationCodeDialog setCallback(TripleCallback callback) {
		this.callback = callback;
		return this;
	}

	private void loadCaptcha(){
		// account comes from VerificationDao here; calling setAccount afterwards overrides it for
		// later requests.
		account =  VerificationDao.getName();
		LoginTypeParams loginParams = new LoginTypeParams();
		// imageHeight is still 0 at this point; the layout listener later replaces the amount with
		// a third of the measured height.
		captchaLoader.setAmount(imageHeight);
		captchaLoader.setPhone(account); 
		captchaLoader.setTotalSeconds(1, 1);
		captchaLoader.setCodeType(codeType);
		captchaLoader.setListener(new CodeCallback() {
			@Override
			public void onCode(int type, Object code) {
				TripleCallback callback2 = callback;
				if(callback2 != null){
					callback2.onTriple(1, null, null, null);
				}
				// Type 1 carries the encoded image; any other type with a non-null code is shown
				// as a tip.
				if(type == 1){
					loadingBar.setVisibility(View.GONE);
					codeImage.setVisibility(View.VISIBLE);
					Bitmap bitmap = BitmapUtils.decodeBitmap(code.toString());
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}else if(code != null){
					Dialogs.showTipDialog(context, code.toString());
				}
			}
		});
		if (captchaLoader.isCounting()) {

		}
	}

	private void bindListeners(){
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if(id == R.id.codeImage){
					loadingBar.setVisibility(View.VISIBLE);
					codeImage.setVisibility(View.GONE);
					// Tapping the image shows the progress bar and fetches a new captcha; the
					// callback swaps the image back in.
					captchaLoader.sendCode();
				}
			}
		};
		codeImage.setOnClickListener(clickListener);
	}

	/**
	 * 自定义弹框需要用到的布局控件,包括输入框，图片等
	 */
	private void initViews(){
		dialogView = LayoutInflater.from(context).inflate(R.layout.captcha_layout, null);
		codeInput = (EditText)dialogView.findViewById(R.id.codeInput);
		codeImage = (ImageView)dialogView.findViewById(R.id.codeImage);
		loadingBar=(ProgressBar) dialogView.findViewById(R.id.loadingBar);
		sendButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first call so the sizing runs once. With a 90 px button the image
				// becomes 90 px high and 207 px wide, and the amount becomes 30.
				sendButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				imageHeight = sendButton.getMeasuredHeight();
				ViewGroup.LayoutParams layoutParams = codeImage.getLayoutParams();
				int imageWidth = imageHeight;
				layoutParams.height = imageHeight;
				layoutParams.width = (int) (imageWidth * 2.3);
				codeImage.setLayoutParams(layoutParams);
				captchaLoader.setAmount(imageHeight/3);
			}
		});
	}

	public void setAccount(String account) {
		this.account = account;
		captchaLoader.setPhone(account);
	}

}
