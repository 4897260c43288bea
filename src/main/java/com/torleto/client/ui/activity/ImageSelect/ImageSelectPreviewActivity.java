/*
 * Full-screen pager for browsing images from a shared ImageSelectSession and changing their
 * selection before returning. The pager shows either the session's selected items (select-all
 * mode) or the current folder's items, and the mode decides how the check box acts. In select-all
 * mode, unchecking only queues the item in selectedItems until the OK button applies it. In folder
 * mode, each toggle updates items and the session at once and notifies callbacks. onChanged keeps
 * the OK button's count equal to the session count minus the queued removals, and results go back
 * with code 1004 on OK and 1005 on back, both carrying the original-image flag.
 */
package com.torleto.client.ui.activity.ImageSelect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.fingerchat.china.R;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.widget.ImageSelect.SuperCheckBox;
import com.torleto.client.widget.ImageSelect.adapter.ImagePageAdapter;
import com.torleto.client.widget.ImageSelect.adapter.ViewPagerFixed;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.ImageSelect.observer.KeyboardObserver;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

/**
 * 大图预览页面
 *
 */
public class ImageSelectPreviewActivity extends ImageSelectBaseActivity implements ImageSelectSession.SelectionCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Original-image choice, seeded from the intent and driven by the cb_original box; it is
	 * returned as extra_result_origin on every exit path.
	 */
	private boolean resultOrigin = false;

	/**
	 * Selected items taken from the session in onCreate; toggleItem and the OK button add to and
	 * remove from it alongside updatePathSelection.
	 */
	protected ArrayList<MediaAttachment> items;

	private SuperCheckBox selectCheckBox;

	private SuperCheckBox originCheckBox;

	private Button confirmButton;

	private  View cropButton;

	protected TextView counterText;

	protected ViewPagerFixed viewPager;

	protected View bottomBar;

	private View bottomPanel;

	private View statusSpacer;

	protected ImagePageAdapter pageAdapter;

	protected ImageSelectSession selectManager;

	/**
	 * Items unchecked in select-all mode, held until OK deselects them; re-checking takes the item
	 * off again. Its size is subtracted both in the max-count check and in the OK button count.
	 */
	protected ArrayList<MediaAttachment> selectedItems;

	/**
	 * Pager position; getItemAt reads this field, so it must be updated before an item is looked
	 * up.
	 */
	protected int currentIndex = 0;

	/**
	 * Size of the list the pager was built from, used as the second number in the counter text.
	 */
	private int totalCount = 0;

	/**
	 * True when the pager shows the selected list, false when it shows the current folder;
	 * onCreate forces it false if nothing is selected.
	 */
	private boolean selectAllMode = true;

	/**
	 * Hides or shows the bottom bar and panel together, choosing by the bar's current visibility
	 * so both stay in the same state; a tap on the photo calls it.
	 */
	public void toggleBars() {
		if (bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.super_bottom_out));
			bottomPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.super_fade_out));
			bottomBar.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
		} else {
			bottomBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.super_bottom_in));
			bottomPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.super_fade_in));
			bottomBar.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1004 is the code this page itself sets on OK. When the crop screen returns it, the pager
		// is redrawn and session listeners are told, but only if the session has results.
		if (resultCode == 1004) {
			if (selectManager.getResultCount() > 0) {
				pageAdapter.notifyDataSetChanged();
				this.selectManager.notifyCallbacks();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// System back reports 1005 with the original flag but, unlike the title back button,
		// without isSectModel.
		Intent intent = new Intent();
		intent.putExtra("extra_result_origin", resultOrigin);
		setResult(1005, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Only the original-image box is handled here; unchecking it also puts back its default
		// label.
		if (compoundButton.getId() == R.id.cb_original) {
			if (isChecked) {
				resultOrigin = true;
			}else {
				resultOrigin = false;
				originCheckBox.setText(this.getString(R.string.next_step_pic_select_all));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btn_ok == id) {
			// Applies the deselections queued in select-all mode: each item leaves items and the
			// session, then listeners are notified once.
			if(selectedItems != null && selectedItems.size() > 0){
				for(MediaAttachment item:selectedItems){
					items.remove(item);
					selectManager.updatePathSelection(item, false);
				}
				selectManager.notifyCallbacks();
			}
			Intent intent = new Intent();
			intent.putExtra("extra_result_origin", resultOrigin);
			setResult(1004, intent);
			finish();
		} else if (R.id.dis_title_back == id) {
			Intent intent = new Intent();
			intent.putExtra("extra_result_origin", resultOrigin);
			// The title back button also reports the current mode to the caller.
			intent.putExtra("isSectModel", selectAllMode);
			setResult(1005, intent);
			finish();
		} else if (R.id.btn_crop == id) {
			//裁剪按钮
			MediaAttachment item = null;
			// In folder mode the image must be selected before cropping. If it is not, it is
			// selected now, and if the max count blocks that, the crop is abandoned.
			if (!selectAllMode) {
				item = getItemAt(currentIndex);
				if (item == null) {
					return;
				}
				//判断当前的是否选中
				boolean selected = items.contains(item);
				if(!selected){
					selected = toggleItem(item, true);
					if(!selected){
						//超过选择最大数量
						Dialogs.showTipDialog(this.getBaseContext(),this.getResources().getString(R.string.select_picture_max_tips));
						return;
					}
				}
			}
			// The crop screen gets an index into the selected list. In select-all mode the pager
			// already shows that list, so currentIndex is used as is; in folder mode the item's
			// position is looked up, and -1 aborts.
			if(selectManager.getSelectedCount() > 0){
				Intent intent = new Intent(this,CropImageActivity.class);
				if(selectAllMode){
					intent.putExtra("index", currentIndex);
				}else {
					if(item == null){
						return;
					}
					//分文件夹预览时需要取出当前图片的index值
				int index = selectManager.indexOfSelected(item);
					if(index == -1){
						return;
					}
					intent.putExtra("index", index);
				}
				// The session key lets the crop screen open the same ImageSelectSession; its
				// result comes back through onActivityResult.
				intent.putExtra("pick_instance_id", selectManager.getKey());
				startActivityForResult(intent,1002);
			}else{
				Dialogs.showTipDialog(this.getBaseContext(),this.getResources().getString(R.string.select_picture_max_tips));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select_page);
		Intent intent = getIntent();
		// Position and mode come from the caller, and the mode may still be overridden below.
		this.currentIndex = intent.getIntExtra("selected_image_position", 0);
		this.selectAllMode = getIntent().getBooleanExtra("selected_image_all", false);
		//先获取管理器
		selectManager = ImageSelectSession.getInstance(getIntent().getIntExtra("pick_instance_id", 0));
		//获取该管理器拥有的选中信息
		items = selectManager.getSelectedItems();
		//缓存预览时取消选中的图片，确定时再统一取消选中
		selectedItems = new ArrayList<>(3);
		findViewById(R.id.content);
		counterText = (TextView) findViewById(R.id.tv_des);
		viewPager = (ViewPagerFixed) this.findViewById(R.id.vp_photos);
		if (selectAllMode && items.size() <= 0) {//没有选中的图片时
				//取默认的图片集合来设置大图预览
				selectAllMode = false;
			}
		// totalCount and the adapter use the same list that getItemAt reads, so pager positions
		// and lookups line up.
		if (selectAllMode) {
			this.selectAllMode = true;
			this.totalCount = items.size();
			this.pageAdapter = new ImagePageAdapter(this, items, selectManager);
		} else {
			selectAllMode = false;
			this.totalCount = selectManager.getCurrentFolderItems().size();
			this.pageAdapter = new ImagePageAdapter(this, selectManager.getCurrentFolderItems(), selectManager);
		}
		this.pageAdapter.setPhotoTapListener(new ImagePageAdapter.PhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					toggleBars();
				}
			});
		this.viewPager.setAdapter(this.pageAdapter);
		// Select-all mode jumps straight to the page, while folder mode uses the pager's default
		// setCurrentItem.
		if (selectAllMode) {
			this.viewPager.setCurrentItem(this.currentIndex, false);
		}else {
			this.viewPager.setCurrentItem(this.currentIndex);
		}
		// For example, currentIndex 0 with 5 items formats the counter with 1 and 5.
		this.counterText.setText(this.getString(R.string.super_preview_image_count, this.currentIndex + 1, this.totalCount));
		this.resultOrigin = getIntent().getBooleanExtra("extra_result_origin", false);
		//注册该页面的监听器
		this.selectManager.addCallback(this);
		confirmButton = (Button) findViewById(R.id.btn_ok);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		findViewById(R.id.dis_title_back).setOnClickListener(this);
		cropButton = findViewById(R.id.btn_crop);
		cropButton.setOnClickListener(this);
		bottomBar = findViewById(R.id.bottom_bar);
		bottomBar.setVisibility(View.VISIBLE);
		bottomPanel = findViewById(R.id.bottom_panel);
		bottomPanel.setVisibility(View.VISIBLE);
		selectCheckBox = (SuperCheckBox) findViewById(R.id.cb_check);
		originCheckBox = (SuperCheckBox) findViewById(R.id.cb_original);

		statusSpacer = findViewById(R.id.status_spacer);


		originCheckBox.setText(this.getString(R.string.next_step_pic_select_all));
		// The listener is attached before setChecked, so restoring a checked state also runs
		// onCheckedChanged.
		originCheckBox.setOnCheckedChangeListener(this);
		originCheckBox.setChecked(resultOrigin);
		// INVISIBLE rather than GONE keeps the box's space in the layout when original images are
		// not offered.
		originCheckBox.setVisibility(selectManager.isOriginalImage() ? View.VISIBLE : View.INVISIBLE);
		//初始化当前页面的状态
		this.onChanged();
		// The check box starts out showing whether the opening image is selected in the session.
		boolean selected = selectManager.isSelected(getItemAt(currentIndex));
		this.selectCheckBox.setChecked(selected);

		this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// currentIndex is set first because getItemAt reads it.
					currentIndex = position;
					MediaAttachment item = getItemAt(currentIndex);
					boolean selected = selectManager.isSelected(item);
					selectCheckBox.setChecked(selected);
					counterText.setText(getString(R.string.super_preview_image_count, currentIndex + 1, totalCount));
				}
			});
		selectCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaAttachment item = getItemAt(currentIndex);
					// By the time this click listener runs, the box has already flipped, so
					// isChecked is the wanted state; a refused add unchecks it again inside
					// toggleItem.
					toggleItem(item, selectCheckBox.isChecked());
				}
			});

		//状态栏兼容处理
		KeyboardObserver.with(this).setListener(new KeyboardObserver.OnChangeListener() {
				@Override
				public void onShown(int keyboardType, int keyboardHeight) {
					statusSpacer.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = statusSpacer.getLayoutParams();
					// The spacer height is set to the navigation bar height only while it is still
					// zero, so later shows reuse it.
					if (params.height == 0) {
						params.height = StatusBarUtils.getNavigationBarHeight((Context) ImageSelectPreviewActivity.this);
						statusSpacer.requestLayout();
					}
				}

				@Override
				public void onHidden(int keyboardType) {
					statusSpacer.setVisibility(View.GONE);
				}
			});
		KeyboardObserver.with(this, 2).setListener(new KeyboardObserver.OnChangeListener() {
				@Override
				public void onShown(int keyboardType, int keyboardHeight) {
					// Right padding equal to the reported keyboard height is applied to both bars
					// and reset to zero on hide.
					bottomBar.setPadding(0, 0, keyboardHeight, 0);
					bottomPanel.setPadding(0, 0, keyboardHeight, 0);
				}

				@Override
				public void onHidden(int keyboardType) {
					bottomBar.setPadding(0, 0, 0, 0);
					bottomPanel.setPadding(0, 0, 0, 0);
				}
			});
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the session, pairing with addCallback in onCreate.
		this.selectManager.removeCallback(this);
		super.onDestroy();
	}

	/**
	 * Applies a check or uncheck of one image and returns false only when an add is refused at the
	 * session's max count. The count checked is items minus queued removals. With max 9, 9 items
	 * and none queued, the add is refused with a toast; with one queued, 8 is below 9, so
	 * re-checking just takes the item off the queue. In folder mode the change goes to items and
	 * the session at once.
	 */
	private boolean toggleItem(MediaAttachment item, boolean isAdd) {
		int maxCount = this.selectManager.getMaxCount();
		boolean addState = isAdd;
		if (addState) {
			int notSelectCount = items.size() - selectedItems.size();
			if (notSelectCount >= maxCount) {
				Toast.makeText(this, getString(R.string.super_msg_select_image_max, maxCount), Toast.LENGTH_SHORT).show();
				this.selectCheckBox.setChecked(false);
				return false;
			}
		}
		if(selectAllMode){
			if(isAdd){
				selectedItems.remove(item);
			}else{
				selectedItems.add(item);
			}
		}else{
			if (isAdd){
				items.add(item);
				selectManager.updatePathSelection(item, true);
			}else{
				items.remove(item);
				selectManager.updatePathSelection(item, false);
			}
			selectManager.notifyCallbacks();
		}
		onChanged();
		return true;
	}

	@Override
	public void onChanged() {
		// Queued removals are still counted by the session, so they are subtracted: 5 selected
		// with 2 queued shows 3 against the max.
		int validCount = this.selectManager.getSelectedCount() - (selectedItems == null ? 0 : selectedItems.size());
		if (validCount > 0) {
			this.confirmButton.setEnabled(true);
			this.confirmButton.setText(this.getString(R.string.super_msg_select_image_complete, validCount, this.selectManager.getMaxCount()));
			this.confirmButton.setTextColor(ResUtils.getColor(R.color.textColor));
		} else {
			// With nothing effectively selected, the button is disabled and shows the plain label
			// in the hint color.
			this.confirmButton.setEnabled(false);
			this.confirmButton.setText(this.getString(R.string.super_msg_select_image));
			this.confirmButton.setTextColor(ResUtils.getColor(R.color.texthint));
		}
	}



	/**
	 * Reads the item at currentIndex from the list the pager was built for in the current mode.
	 */
	private MediaAttachment getItemAt(int position) {
		return selectAllMode ? items.get(this.currentIndex) : selectManager.getCurrentFolderItems().get(this.currentIndex);
	}
}
