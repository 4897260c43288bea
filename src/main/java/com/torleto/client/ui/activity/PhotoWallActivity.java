/*
 * Shows a grid of images, either from one folder or the newest gallery images, and hands the
 * checked paths back to the album screen. Incoming "select" paths that appear in the grid are
 * checked again and removed from selectedPaths. On finish the checked paths are appended back, so
 * each path is listed once. Every exit returns RESULT_OK, and "save" tells the caller whether the
 * done button was used.
 */
package com.torleto.client.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.widget.imagepick.adapter.PickedImageAdapter;
import com.torleto.platform.libs.Media.MediaFileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * @Desc 照片墙界面
 */
public class PhotoWallActivity extends Activity {

	private TextView titleView;
	private GridView gridView;
	private PickedImageAdapter imageAdapter;

	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> selectedPaths = null;

	boolean onlyOne = false;
	int maxCount = 0;
	private String currentFolder = null; // 当前文件夹

	/**
	 * 获取当前选中项的路径列表
	 * 
	 * @return 选中项图片的路径列表
	 */
	private ArrayList<String> getCheckedPaths() {
		// Returns null when nothing is checked. Otherwise it walks grid positions in order, since
		// SparseBooleanArray.get gives false for positions never set.
		SparseBooleanArray checks = imageAdapter.getCheckedPositions();

		if (checks.size() == 0) {
			return null;
		}

		ArrayList<String> checkedPaths = new ArrayList<String>();

		for (int i = 0; i < imagePaths.size(); i++) {
			if (checks.get(i)) {
				checkedPaths.add(imagePaths.get(i));
			}
		}
		return checkedPaths;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_wall_activity);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.pictur_bug_post_all_pic_lable);
		View cancelButton = findViewById(R.id.btn_cancel);
		Button doneButton = (Button) findViewById(R.id.btn_done);
		gridView = (GridView) findViewById(R.id.gvPicture);
		imageAdapter = new PickedImageAdapter(this, imagePaths);
		gridView.setAdapter(imageAdapter);

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(true);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithResult(false);
			}
		});

		Intent intent = getIntent();
		int code = intent.getIntExtra("code", -1);
		onlyOne = intent.getBooleanExtra("oney", false);
		maxCount = intent.getIntExtra("max", 0);
		// Single-choice mode caps the selection at one.
		if (onlyOne) {
			maxCount = 1;
		}

		imageAdapter.singleChoice = onlyOne;
		imageAdapter.maxSelect = maxCount;
		selectedPaths = intent.getStringArrayListExtra("select");

		if (onlyOne) {
			// Only the last carried-over path is kept, so ["a","b","c"] becomes ["c"].
			if (selectedPaths != null && selectedPaths.size() > 0) {
				String path = selectedPaths.get(selectedPaths.size() - 1);
				selectedPaths.clear();
				selectedPaths.add(path);
			}
		}
		if (code == 100) {
			String folderPath = intent
					.getStringExtra("folderPath");

			// currentFolder is still null here, so any non-null folder path loads that folder. A
			// missing path, code 200 or a missing code falls through to the newest images.
			if (folderPath != null && !folderPath.equals(currentFolder)) {
				currentFolder = folderPath;
				loadFolder(100, folderPath);
				return;
			}
		}
		loadFolder(200, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(R.anim.pub_slide_right_in, R.anim.pub_slide_right_out);
	}

	/**
	 * Back and cancel also return RESULT_OK with the merged list, so the album screen keeps the
	 * updated selection without finishing.
	 */
	private void finishWithResult(boolean saveChange) {
		ArrayList<String> checkedPaths = getCheckedPaths();
		if (checkedPaths != null) {
			if (selectedPaths == null) {
				selectedPaths = new ArrayList<String>();
			}
			selectedPaths.addAll(checkedPaths);
		}
		Intent intent = new Intent();
		intent.putExtra("save", saveChange);
		intent.putStringArrayListExtra("select", selectedPaths);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.pub_slide_bottom_in, R.anim.pub_slide_bottom_out);
	}

	/**
	 * Clears the grid and its checks before reloading, so checked positions from the old list
	 * never apply to the new paths.
	 */
	private void loadFolder(int folderCode, String folderPath) {
		imagePaths.clear();
		imageAdapter.clearChecked();
		imageAdapter.notifyDataSetChanged();

		if (folderCode == 100) {
			// The title is the last path segment, so "/sdcard/DCIM/Camera" shows "Camera".
			String folderName = folderPath.substring(folderPath
					.lastIndexOf(File.separator) + 1);

			titleView.setText(folderName);
			ArrayList<String> image = listFolderImages(folderPath);
			if (image != null) {
				imagePaths.addAll(image);
			}
		} else if (folderCode == 200) {
			titleView.setText(R.string.pictur_bug_post_all_pic_lable);
			ArrayList<String> image = queryLatestImages(100);
			if (image != null) {
				imagePaths.addAll(image);
			}
		}
		restoreSelection();
		imageAdapter.notifyDataSetChanged();
		if (imagePaths.size() > 0) {
			gridView.smoothScrollToPosition(0);
		}
	}

	private void restoreSelection() {
		// Moves matched paths from the list into adapter checks. With selected [x, y] and y at
		// grid position 4, position 4 is checked and the list becomes [x]. Finishing with y still
		// checked rebuilds [x, y].
		if (imagePaths.size() > 0 && selectedPaths != null && selectedPaths.size() > 0) {
			for (int i = 0, size = imagePaths.size(); i < size; i++) {
				if (selectedPaths.contains(imagePaths.get(i))) {
					imageAdapter.markChecked(i);
					selectedPaths.remove(imagePaths.get(i));
				}
			}
		}
	}

	/**
	 * 查询单个文件夹内的图片路径
	 */
	private ArrayList<String> listFolderImages(String folderPath) {
		File folder = new File(folderPath);
		// File.list order is walked backwards and names are filtered by MediaFileUtil. Returns
		// null when the folder is empty or cannot be listed.
		String[] filenames = folder.list();

		if (filenames == null || filenames.length == 0) {
			return null;
		}

		ArrayList<String> photoPaths = new ArrayList<String>();

		for (int i = filenames.length - 1; i >= 0; i--) {
			if (MediaFileUtil.isImageFile(filenames[i], true)) {
				photoPaths.add(folderPath + File.separator + filenames[i]);
			}
		}
		return photoPaths;
	}

	/**
	 * 查询图库中图片列表，并按时间先后排序
	 * 
	 * @param count 最多返回的图片数
	 */
	private ArrayList<String> queryLatestImages(int count) {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();

		// 只查jpg和png的图
		String where = MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
				+ "=?";
		String[] whereArgs = { "image/jpg", "image/jpeg", "image/png" }; // 条件值

		Cursor cursor = mContentResolver.query(mImageUri,
				new String[] { MediaStore.Images.Media.DATA }, where, whereArgs,
				MediaStore.Images.Media.DATE_MODIFIED);
		ArrayList<String> images = null;

		if (cursor != null) {
			// Walks from the newest row and stops after count paths or at the oldest row. With
			// count 100 and 30 matching rows it returns 30. Returns null for a null or empty
			// cursor.
			if (cursor.moveToLast()) {
				images = new ArrayList<String>();
				do {
					images.add(cursor.getString(0));
				} while (images.size() < count && cursor.moveToPrevious());
			}
			cursor.close();
		}
		return images;
	}

}
