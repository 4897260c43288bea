/*
 * Picks images for a shared ImageSelectSession named by "pick_instance_id", in one of two modes.
 * Camera mode is forced when cropping is enabled, or set by the "TAKE" extra. It asks for camera
 * and storage permission, then opens the camera. Grid mode asks for storage permission, loads
 * folders through ImageDataSource, and shows them in a three-column grid. A tap opens a preview,
 * or selects a single image and then returns or opens the crop screen. Results for request codes
 * 1001 (camera), 1002 (crop) and 1003 (preview) come back through onActivityResult. That method
 * merges the session's result items into the shown folder and usually returns 1004.
 */
package com.torleto.client.ui.activity.ImageSelect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.ImageSelect.FolderPopup;
import com.torleto.client.widget.ImageSelect.GridSpacingItemDecoration;
import com.torleto.client.widget.ImageSelect.ImageDataSource;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.ImageSelect.SuperCheckBox;
import com.torleto.client.widget.ImageSelect.adapter.FolderAdapter;
import com.torleto.client.widget.ImageSelect.adapter.ImageRecyclerAdapter;
import com.torleto.client.widget.ImageSelect.model.ImageFolder;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectGridActivity extends ImageSelectBaseActivity implements
        ImageDataSource.FoldersLoadedListener,
        ImageRecyclerAdapter.OnImageClickListener,
        ImageSelectSession.SelectionCallback,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private View anchorView;
    private View folderButton;
    private SuperCheckBox originCheckBox;
    private Button confirmButton;
    private TextView previewButton;
    private TextView folderNameText;
    private ImageSelectSession pickSession;
    private FolderPopup folderPopup;
    /**
     * Holds the loaded folders, not single images; it stays null until onFoldersLoaded, and the
     * folder button only logs a warning while it is null.
     */
    private List<ImageFolder> imageList;
    private FolderAdapter folderAdapter;
    private ImageRecyclerAdapter imageAdapter;
    private RecyclerView recyclerView;
    /**
     * Mirrors the original-image checkbox; it is sent to preview, restored from preview results
     * and returned after a camera shot.
     */
    private boolean originChecked = false;
    /**
     * Marks camera mode; it is saved under "TAKE" so a recreated screen knows its mode.
     */
    private boolean takePhoto = false;

    /**
     * 创建文件夹选择弹窗
     */
    private void showFolderPopup() {
        folderPopup = new FolderPopup(this, folderAdapter);
        folderPopup.setOnItemClickListener(new FolderPopup.FolderItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderAdapter.setSelectedPosition(position);
                pickSession.setCurrentPosition(position);
                folderPopup.dismiss();
                ImageFolder folder = (ImageFolder) parent.getAdapter().getItem(position);
                if (null != folder) {
                    imageAdapter.setImages(folder.images);
                    folderNameText.setText(folder.name);
                }
            }
        });
        folderPopup.setAnchorHeight(anchorView.getHeight());
    }

    /**
     * In camera mode, opens the camera with request 1001 once camera and storage permissions are
     * held or granted; a refusal shows a tip dialog. In grid mode it only loads the images.
     */
    private void openCamera()
    {
        PermissionRequest air = PermissionRequest.create(this);
        if(takePhoto) {
            air.withCameraMessage();
            air.withStorageMessage();
            if (!air.hasAllPermissions()) {
                air.setCallback(new TripleCallback() {
                    @Override
                    public void onTriple(int success, Object dt, Object arg1, Object arg2) {
                        if (success == 1) {
                            pickSession.openCamera(ImageSelectGridActivity.this, 1001);
                        } else {
                            Dialogs.showTipDialog(ImageSelectGridActivity.this, "你禁用了部分权限，无法打开相机");
                        }
                    }
                });
                air.requestNow();
            } else {
                pickSession.openCamera(this,1001);
            }
        }
        else {
            loadImages();
        }
    }

    /**
     * Creating ImageDataSource with this activity as listener starts the load, and the folders
     * arrive in onFoldersLoaded. If permission is refused, nothing loads and the grid stays empty.
     */
    private void loadImages()
    {
        PermissionRequest air = PermissionRequest.create(this);
        air.withStorageMessage();
        if (air.hasAllPermissions()) {
            new ImageDataSource(pickSession, this, null,this);
        } else {
            air.setCallback(new TripleCallback() {
                @Override
                public void onTriple(int success, Object dt, Object arg1, Object arg2) {
                    if (success == 1) {
                        new ImageDataSource(pickSession, ImageSelectGridActivity.this, null, ImageSelectGridActivity.this);
                    }
                }
            });
            air.requestNow();
        }
    }

    // 请求码：1001 拍照，1002 裁剪，1003 预览
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying extras, except a camera result, is handled here. 1005 from preview
        // merges the selection and stays on this screen. Every other code is passed to the caller
        // as 1004.
        if(requestCode!=1001 && data!=null && data.getExtras()!=null) {
            if(resultCode==1005) {
                originChecked = data.getBooleanExtra("extra_result_origin", false);
                originCheckBox.setChecked(originChecked);
                mergeSelectedImages(data);
            }
            else
            {
                setResult(1004,data);
                finish();
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            ImageSelectSession.notifyMediaScan(this,pickSession.getCameraFile());
            String path = pickSession.getCameraFile().getAbsolutePath();
            MediaAttachment info=new MediaAttachment();
            info.filePath=path;
            pickSession.setSelected(0,info,true);
            if(pickSession.isShowImages())
            {
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtra("index",0);
                intent.putExtra("pick_instance_id",pickSession.getKey());
                startActivityForResult(intent, 1002);
            } else {
                Intent intent= new Intent();
                intent.putExtra("extra_result_origin", originChecked);
                setResult(1004, intent);
                finish();
            }
        } else if (resultCode == 1004 && requestCode == 1002) {
            mergeSelectedImages(data);
            setResult(1004, data);
            finish();
        } else if(takePhoto)
            finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.imageSelect_CB_original) {
            if (isChecked) {
                originChecked = true;
            } else {
                originChecked = false;
                originCheckBox.setText(getString(R.string.ip_origin));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // The selection stays in the session; the caller gets only result code 1004.
        if (id==R.id.imageSelect_BUTTON_ok) {
            setResult(1004,new Intent());
            finish();
        } else if (id==R.id.imageSelect_LAYOUT_Folder) {
            if (imageList == null) {
                AppLogs.logWarning("您的手机没有图片");
                return;
            }
            showFolderPopup();
            folderAdapter.setData(imageList);
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                folderPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0,0);
                // Passes one less than the selected folder's index, except for folder 0: a
                // selected 3 gives 2, and 0 gives 0.
                int index = folderAdapter.getSelectedPosition();
                if(index!=0)
                    index--;
                folderPopup.setPosition(index);
            }
        } else if (id==R.id.imageSelect_TV_preview) {
            Intent intent = new Intent(this, ImageSelectPreviewActivity.class);
            // Previewing from the bottom bar always starts at position 0 of the whole selection.
            intent.putExtra("selected_image_position", 0);
            intent.putExtra("extra_result_origin", originChecked);
            intent.putExtra("selected_image_all", true);
            intent.putExtra("pick_instance_id",pickSession.getKey());
            startActivityForResult(intent,1003);
        } else if (id==R.id.imageSelect_BUTTON_cancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        pickSession=ImageSelectSession.getInstance(intent.getIntExtra("pick_instance_id",0));
        pickSession.addCallback(this);
        // Enabled cropping forces camera mode, whatever the "TAKE" extra says.
        if(pickSession.isCropEnabled())
            takePhoto=true;
        else if(intent!=null && intent.getExtras()!=null)
            takePhoto=intent.getBooleanExtra("TAKE",false);
        // Camera mode opens the camera here, before the layout is set, unless the screen is being
        // recreated. The later call below only runs in grid mode, where it loads images instead.
        if(takePhoto && savedInstanceState==null)
            openCamera();
        setContentView(R.layout.layout_ip_select_img);
        originCheckBox = findViewById(R.id.imageSelect_CB_original);
        originCheckBox.setText(getString(R.string.ip_origin));
        originCheckBox.setOnCheckedChangeListener(this);
        originCheckBox.setChecked(originChecked);
        originCheckBox.setVisibility(pickSession.isOriginalImage() ? View.VISIBLE : View.INVISIBLE);
        recyclerView = findViewById(R.id.recyclerview);
        View backView = findViewById(R.id.imageSelect_BUTTON_cancel);
        backView.setOnClickListener(this);
        confirmButton=findViewById(R.id.imageSelect_BUTTON_ok);
        confirmButton.setOnClickListener(this);
        previewButton = findViewById(R.id.imageSelect_TV_preview);
        previewButton.setOnClickListener(this);
        anchorView = findViewById(R.id.bottom_bar);
        folderButton = findViewById(R.id.imageSelect_LAYOUT_Folder);
        folderButton.setOnClickListener(this);
        folderNameText = findViewById(R.id.imageSelect_LAYOUT_Folder_Name);
        // The confirm and preview buttons appear only when isShowCamera is set; the same flag
        // makes image taps open the preview instead of selecting directly.
        if(pickSession.isShowCamera())
        {
            confirmButton.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.VISIBLE);
        }
        else {
            confirmButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }
        folderAdapter = new FolderAdapter(this, null, pickSession);
        imageAdapter = new ImageRecyclerAdapter(this, null, pickSession);
        // Sets the button labels from the session's current selected count before any folder is
        // loaded.
        onChanged();
        if(!takePhoto) {
            openCamera();
        }
        // CompoundButton keeps a single listener, so this replaces the activity as listener. From
        // here on, checks go to the session and to originChecked.
        if (originCheckBox.getVisibility() == View.VISIBLE) {
            originCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pickSession.setOriginalImage(isChecked);
                    originChecked = isChecked;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addCallback in onCreate, so the session stops calling onChanged on a
        // destroyed screen.
        pickSession.removeCallback(this);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved mode overrides the value onCreate took from the
        // intent.
        takePhoto= savedInstanceState.getBoolean("TAKE",false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("TAKE",takePhoto);
    }

    @Override
    public void onFoldersLoaded(List<ImageFolder> folders) {
        imageList = folders;
        pickSession.setFolders(folders);
        if(folders.size()==0)
            imageAdapter.setImages((ArrayList<MediaAttachment>) null);
        else if(folders.size()>pickSession.getCurrentPosition()) {
            imageAdapter.setImages(folders.get(pickSession.getCurrentPosition()).images);
            folderNameText.setText(folders.get(pickSession.getCurrentPosition()).name);
        }
        else {
            imageAdapter.setImages(folders.get(0).images);
            folderNameText.setText(folders.get(0).name);
        }
        imageAdapter.setOnImageClickListener(ImageSelectGridActivity.this);
        recyclerView.setLayoutManager(new GridLayoutManager(ImageSelectGridActivity.this, 3));
        // Three columns with two scaled pixels of spacing; the grid is set up only once folders
        // exist.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.scale(2), false));
        recyclerView.setAdapter(imageAdapter);
        folderAdapter.setData(folders);
    }

    @Override
    public void onImageClick(View view, MediaAttachment info, int position) {
        if ( pickSession.isShowVideo()) {
            // When video is shown, the tapped position is shifted down by one before it indexes
            // the folder items, so 4 becomes 3.
            position-=1;
        }
        if(pickSession.isShowCamera()) {
            Intent intent = new Intent(this, ImageSelectPreviewActivity.class);
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_result_origin", originChecked);
            intent.putExtra("selected_image_all", false);
            intent.putExtra("pick_instance_id",pickSession.getKey());
            startActivityForResult(intent, 1003);
        }
        else {
            // Single-pick path: the selection is cleared first, so an out-of-range position leaves
            // nothing selected and the screen stays open.
            pickSession.clearSelected();
            if( pickSession.getCurrentFolderItems().size()>position) {
                pickSession.setSelected(position, pickSession.getCurrentFolderItems().get(position), true);
                if (!pickSession.isShowImages())
                {
                    setResult(1004,new Intent());
                    finish();
                }
                else {
                    Intent intent = new Intent(this, CropImageActivity.class);
                    // CropImageActivity reads the selected item at this index; the selection was
                    // just cleared and one item set, so index 0 points at it.
                    intent.putExtra("index", 0);
                    intent.putExtra("pick_instance_id", pickSession.getKey());
                    startActivityForResult(intent, 1002);
                }
            }
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onChanged() {
        if (pickSession.getSelectedCount() > 0) {
            confirmButton.setText(getString(R.string.ip_select_complete_max,
                    pickSession.getSelectedCount(), pickSession.getMaxCount()));
            confirmButton.setEnabled(true);
            previewButton.setEnabled(true);
            previewButton.setText(getResources().getString(R.string.ip_preview_count, pickSession.getSelectedCount()));
            previewButton.setTextColor(ResUtils.getColor(R.color.c_textBlack));
            confirmButton.setTextColor(ResUtils.getColor(R.color.c_textBlack));
        } else {
            confirmButton.setText(getString(R.string.ip_complete));
            confirmButton.setEnabled(false);
            previewButton.setEnabled(false);
            previewButton.setText(getResources().getString(R.string.ip_preview_enable));
            previewButton.setTextColor(ResUtils.getColor(R.color.c_textBlack));
            confirmButton.setTextColor(ResUtils.getColor(R.color.c_textBlack));
        }
    }

    /**
     * Adds the session's result items, such as cropped or captured files, to the front of the
     * selected folder's image list and refreshes the grid. A missing "isSectModel" extra counts as
     * true.
     */
    private void mergeSelectedImages(Intent data)
    {
        boolean isSectModel = data.getBooleanExtra("isSectModel",true);
        if(pickSession.getResultCount()>0) {
            int index = folderAdapter.getSelectedPosition();
            if (index > -1) {
                ImageFolder folder = folderAdapter.getItem(index);
                if (null != folder) {
                    if (null != folder.images) {
                        folder.images.addAll(0, pickSession.getResultItems()); //将选中的文件加入此文件夹
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
            // The result items are cleared after merging so that the next result does not add them
            // again.
            pickSession.clearResultItems();
        }
        if(!isSectModel && pickSession.getSelectedCount()>0)
            imageAdapter.notifyDataSetChanged();
    }
}
