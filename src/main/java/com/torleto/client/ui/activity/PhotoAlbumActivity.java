/*
 * Lists the device's image folders and lets the user pick images from them, then returns the picks
 * to whoever started this screen. Folders come from a MediaStore query for jpg and png images. An
 * "all pictures" entry is added on top when a newest image is known. Tapping a row starts
 * PhotoWallActivity with request 1 and sends selectedPaths along. The list that comes back
 * replaces selectedPaths, and its "save" flag decides whether to return at once. A single pick is
 * returned as a file Uri in the intent data; otherwise the paths go back under "select".
 */
package com.torleto.client.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.imagepick.adapter.ImageSelectAdapter;
import com.torleto.client.widget.imagepick.model.FolderItem;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * @Desc 图片文件夹列表界面
 */
public class PhotoAlbumActivity extends Activity {

	String latestImagePath = "";
	int latestCount = 0;
	ArrayList<String> selectedPaths = new ArrayList<String>();
	Button confirmButton = null;
	boolean onlyOne = false;
	int maxCount = 0;

	/**
	 * Shows the confirm label followed by the count in parentheses, for example the label plus
	 * "(3)" for three selected paths.
	 */
	private void updateConfirmText() {
		confirmButton.setText(ResUtils.getString(R.string.confirm) + "("
				+ (selectedPaths == null ? 0 : selectedPaths.size()) + ")");
	}

	private void confirmSelection() {
		// An empty selection is treated the same as cancelling, so the caller never gets RESULT_OK
		// with no paths.
		if (selectedPaths != null && selectedPaths.size() > 0) {
			Intent intent = new Intent();
			if (onlyOne) {
				intent.setData(Uri.fromFile(new File(selectedPaths.get(0))));
			} else {
				intent.putStringArrayListExtra("select",
						selectedPaths);
			}
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.pub_slide_bottom_in, R.anim.pub_slide_bottom_out);
		} else {
			cancelSelection();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results leave selectedPaths untouched and skip the superclass call.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		switch (requestCode) {
			case 1:
				selectedPaths.clear();
				selectedPaths = data
						.getStringArrayListExtra("select");
				// A wall screen that returns no "select" extra still leaves a non-null list, which
				// the confirm label and the next launch rely on.
				if (selectedPaths == null) {
					selectedPaths = new ArrayList<String>();
				}
				// The wall screen sets "save" only from its done button, so that path finishes
				// this screen too. Its back and cancel actions just refresh the count.
				if (data.getBooleanExtra("save", false)) {
					confirmSelection();
					return;
				} else {
					updateConfirmText();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.album_activity);
		// Without mounted storage this returns before the buttons and list are wired, leaving only
		// the message on screen.
		if (!MediaManager.isSdcardMounted()) {
			Dialogs.showMessage(this, R.string.sdcard_not_yet_mounted);
			return;
		}

		// 获取传递参数
		Intent intent = getIntent();
		maxCount = intent.getIntExtra("max", 0);
		onlyOne = intent.getBooleanExtra("only", false);

		// When the caller has not already supplied the newest image and total count, they are
		// queried here. A null cursor aborts setup.
		if (!intent.hasExtra("latest_count")) {
			if (!loadLatestImages(100)) {
				return;
			}
		} else {
			latestImagePath = intent.getStringExtra("latest_first_img");
			latestCount = intent.getIntExtra("latest_count", 0);
		}

		((TextView) findViewById(R.id.title)).setText(R.string.image_picker);

		View cancelButton = findViewById(R.id.btn_cancel);
		confirmButton = (Button) findViewById(R.id.btn_done);
		updateConfirmText();

		ListView listView = (ListView) findViewById(R.id.album_list);

		// 设置ListView的适配器
		final ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
		// The "all pictures" row exists only when latestCount is positive, which keeps row
		// positions aligned with the folders list used in the click handler.
		if (latestCount > 0) {
			folders.add(new FolderItem(getResources().getString(
					R.string.pictur_bug_post_all_pic_lable), latestCount,
					latestImagePath));
		}
		final ArrayList<FolderItem> localFolders = queryImageFolders();
		if (localFolders != null && localFolders.size() > 0) {
			folders.addAll(localFolders);
			localFolders.clear();
		}
		listView.setAdapter(new ImageSelectAdapter(PhotoAlbumActivity.this,
				folders));

		// 文件夹选择事件监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 启动照片显示界面
				Intent intent = new Intent(PhotoAlbumActivity.this,
						PhotoWallActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				// Code 200 asks the wall screen for the newest images. Code 100 asks for one
				// folder's files. The "oney" key is the one PhotoWallActivity reads.
				if (position == 0 && latestCount > 0) {
					intent.putExtra("code", 200);
				} else {
					intent.putExtra("code", 100);
					intent.putExtra("folderPath", folders.get(position).getDirPath());
				}
				intent.putExtra("oney", onlyOne);
				intent.putExtra("max", maxCount);
				intent.putStringArrayListExtra("select",
						selectedPaths);
				startActivityForResult(intent, 1);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSelection();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmSelection();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelSelection();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(R.anim.pub_slide_bottom_in, R.anim.pub_slide_bottom_out);
	}

	/**
	 * 取消选择
	 */
	private void cancelSelection() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Counts directory entries by file name on disk, not by MediaStore rows, and returns 0 when
	 * the directory cannot be listed.
	 */
	private int countImages(File dir) {
		int count = 0;

		File[] files = dir.listFiles();
		if (files == null) {
			return count;
		}
		for (File file : files) {
			if (MediaFileUtil.isImageFile(file.getName(), false)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Picks the last image entry in the order listFiles returns, which java.io.File does not
	 * promise to sort. Returns null when nothing matches or listing fails.
	 */
	private String findLatestImage(File dir) {
		File[] files = dir.listFiles();

		if (files == null) {
			return null;
		}
		for (int i = files.length - 1; i >= 0; i--) {
			final File file = files[i];

			if (MediaFileUtil.isImageFile(file.getName(), false)) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * 查询图库中的图片，按修改时间从新到旧收集所在文件夹
	 */
	private ArrayList<FolderItem> queryImageFolders() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();

		// 只查jpg的图和png的图
		String where = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
				+ "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
		String[] whereArgs = { "image/jpg", "image/jpeg", "image/png" }; // 条件值

		Cursor cursor = mContentResolver.query(mImageUri,
				new String[] { MediaStore.Images.Media.DATA }, where, whereArgs,
				MediaStore.Images.Media.DATE_MODIFIED);
		HashSet<String> paths = null;
		ArrayList<FolderItem> folders = null;

		if (cursor != null) {
			if (cursor.moveToLast()) {
				paths = new HashSet<String>();
				folders = new ArrayList<FolderItem>();

				do {
					String path = cursor.getString(0);
					File parentFile = new File(path).getParentFile();
					String parentPath = parentFile.getAbsolutePath();

					if (!paths.contains(parentPath)) {
						folders.add(new FolderItem(parentPath,
								countImages(parentFile),
								findLatestImage(parentFile)));
						paths.add(parentPath);
					}
				} while (cursor.moveToPrevious());
			}
			cursor.close();
		}
		return folders;
	}

	/**
	 * With ascending DATE_MODIFIED order the last row is the newest image and the row count is the
	 * total, for example 250 matching images gives latestCount 250. An empty result keeps the
	 * defaults and still reports success.
	 */
	private boolean loadLatestImages(int count) {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();

		// 只查询jpg和png的图片
		String where = MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
				+ "=?";
		String[] whereArgs = { "image/jpg", "image/jpeg", "image/png" }; // 条件值

		Cursor cursor = mContentResolver.query(mImageUri,
				new String[] { MediaStore.Images.Media.DATA }, where, whereArgs,
				MediaStore.Images.Media.DATE_MODIFIED);
		if (cursor != null) {
			if (cursor.moveToLast()) {

				latestImagePath = cursor.getString(0);
				latestCount = cursor.getCount();
			}
			cursor.close();
		} else {
			return false;
		}
		return true;
	}
}
