/*
 * Shows a promotion in a dialog: setPromotion fills the title, description and action button text,
 * then tries to show the promotion image from a locally stored file. When no loadable file is
 * found, the image view is hidden and a TaskQueue is started with imageCallback as its consumer.
 * If that callback's PaymentService.compressImageFile call returns 1 while the dialog is still
 * showing, it posts a reload to the image view. The showing flag is set in show and cleared in
 * cancel, and both paths check it so that late results are dropped after the dialog closes. The
 * action and close buttons report through PickListener and then cancel.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.model.overt.PromotionsInfo;
import com.torleto.client.api.PaymentService;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

public class PromotionDialog extends BaseDialog
{
	PromotionsInfo promotion = null;
	ImageView imageView = null;
	TextView titleText = null;
	TextView descText = null;
	Button actionButton = null;
	ImageView closeButton = null;
	RelativeLayout rootView = null;
	Context context = null;
	boolean showing = false;

	private PickListener pickListener = null;

	/**
	 * Consumer of the queue started by loadImage(false). Each guard returns early: for
	 * handler-side tasks, a closed dialog, or a promotion without an image URL. showing is checked
	 * again after compressImageFile because the dialog may close while that call runs.
	 */
	TaskListener imageCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task t) {
			if (t.fromHandler)
				return;
			if (!showing)
				return;
			if (promotion == null)
				return;
			if (StringUtils.isEmpty(promotion.m_imageUrl))
				return;
			if (1 == PaymentService.compressImageFile(promotion.m_imageUrl))
			{
				if (!showing)
					return;
				// The reload is posted so the view is changed from the view's own thread. Passing
				// true stops loadImage from starting yet another queue if the file still cannot be
				// loaded.
				imageView.post(new Runnable() {
					@Override
					public void run() {
						if (showing)
							loadImage(true);
					}
				});
			}
		}
	};

	public PromotionDialog(Context context) {
		super(context);
		initViews(context, 0);
	}

	/**
	 * Returns true when the local file named from the image URL exists and decodes to a bitmap.
	 * Otherwise it hides the view, clears its image and returns false, and with inUiThread false
	 * it also starts the background load handled by imageCallback. promotion must be non-null.
	 */
	boolean loadImage(boolean inUiThread)
	{
		String fileName = MediaFileUtil.toFileName(promotion.m_imageUrl);
		String filePath = MediaManager.findUserFile(MediaManager.FileType.Image, fileName);
		if (filePath != null)
		{
			Bitmap bitmap = BitmapUtils.loadBitmap(filePath);
			if (bitmap != null)
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bitmap);
				return true;
			}
		}

		imageView.setVisibility(View.GONE);
		imageView.setImageResource(0);

		if (!inUiThread)
		{
			TaskQueue queue = new TaskQueue();
			queue.setConsumer(imageCallback);
			queue.start();
		}
		return false;
	}

	@Override
	public void cancel() {
		// Cleared before the base cancel so that a pending imageCallback result is ignored.
		showing = false;
		super.cancel();
	}

	void bindButtons()
	{
		// With no listener, the buttons get no click handlers. Handlers that were already set
		// still read pickListener at click time, so clearing it later only skips the callback, and
		// cancel still runs.
		if (pickListener == null)
			return;
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pickListener != null)
					pickListener.onPick(DialogPick.ok, PromotionDialog.this);
				cancel();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pickListener != null)
					pickListener.onPick(DialogPick.cancel, PromotionDialog.this);
				cancel();
			}
		});
	}

	public PromotionsInfo getPromotion() {
		return promotion;
	}

	void bindData()
	{
		if (promotion != null)
		{
			// The title and its color are each wrapped in a one-element list, which gives a single
			// colored segment.
			titleText.setText(TextTagUtils.buildColoredString(new java.util.ArrayList<String>(java.util.Arrays.asList(promotion.m_titleName)), new java.util.ArrayList<String>(java.util.Arrays.asList(promotion.m_titleNameColor)), null));
			descText.setText(promotion.m_describe != null ? promotion.m_describe : "");
			if (StringUtils.isEmpty(promotion.m_actionName))
				actionButton.setText(R.string.goto_activity);
			else
				actionButton.setText(promotion.m_actionName);
			loadImage(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(rootView);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	@Override
	public void show()
	{
		// Set before super.show, so it is already true if show throws; the exception is logged and
		// not rethrown.
		showing = true;
		try {
			super.show();
		}
		catch (Exception e){
			AppLogs.logException(e);
		}
	}

	private void initViews(Context context, int theme)
	{
		this.context = context;
		
		// Views are inflated only once and only with a non-null context; setTitle, bindData and
		// bindButtons all depend on them.
		if ((rootView == null) && (context != null))
		{
			LayoutInflater mInflater = LayoutInflater.from(context);
			rootView = (RelativeLayout)mInflater.inflate(R.layout.dialog_promotion, null);
			imageView = (ImageView)rootView.findViewById(R.id.imageView);

			titleText = (TextView)rootView.findViewById(R.id.field_title);
			descText = (TextView)rootView.findViewById(R.id.field_desc);
			actionButton = (Button)rootView.findViewById(R.id.btn_action);
			closeButton = (ImageView)rootView.findViewById(2131298032);
		}
		setCanceledOnTouchOutside(false);
	}

	public void setTitle(int resId) {
		titleText.setText(resId);	
	}

	public void setPickListener(PickListener pickListener) {
		this.pickListener = pickListener;
		if (context != null)
			bindButtons();
	}

	public void setPromotion(PromotionsInfo promotion) {
		this.promotion = promotion;
		bindData();
	}

	public interface PickListener {
		void onPick(DialogPick selected, PromotionDialog dialog);
	}
}
