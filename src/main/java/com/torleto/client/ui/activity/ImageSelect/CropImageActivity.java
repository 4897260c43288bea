/*
 * Crops one image from an image-selection session and reports the result back to the session and
 * the caller. onCreate finds the session from the intent's "pick_instance_id", takes the selected
 * item at "index", and loads its file into the CropImageView in the background. When loading
 * finishes, onSetImageUriComplete applies any configured crop rectangle and rotation. Saving
 * either returns the cropped bitmap inline, or starts a background crop to a file. In the file
 * case, onCropImageComplete swaps the new file into the session's selection and returns result
 * code 1004. The view's listeners are attached in onStart and cleared in onStop.
 */
package com.torleto.client.ui.activity.ImageSelect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.ImageSelect.crop.CropImageView;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.libs.Media.ImageType;
import com.torleto.platform.tools.MediaManager;

import java.io.File;
import java.util.ArrayList;

public class CropImageActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    private CropImageView cropImageView;
    private ImageSelectSession pickSession;
    private ArrayList<MediaAttachment> imageList;
    private Uri sourceUri;
    /**
     * Position of the image being cropped within the session's selected items; it comes from the
     * "index" extra and defaults to 0.
     */
    private int index=0;
    /**
     * Set when a save begins and never cleared, so later taps on the save button are ignored for
     * the life of this activity, even after a failure.
     */
    private boolean cropping=false;
    /**
     * Returns inline data or writes a file, depending on returnInline in the crop config; the file
     * path finishes later in onCropImageComplete.
     */
    protected void saveCrop()
    {
        if(cropping)
            return;
        cropping=true;
        // Inline mode crops at once on this thread and needs no output file.
        if(pickSession.getCropConfig().returnInline)
        {
            Bitmap imageCropped = cropImageView.getCroppedImage();
            if(BitmapUtils.isEmpty(imageCropped))
            {
                showErrorAndExit();
            }
            else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", imageCropped);
                // The "inline-data" action and the "data" parcelable let the caller tell an inline
                // bitmap apart from a file result.
                setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(bundle));
                finish();
                BitmapUtils.recycle(imageCropped);
            }
        }
        else {
            // A null Uri means no configured output and no file could be created, so there is
            // nowhere to write.
            Uri outputUri = createOutputUri();
            if (outputUri == null) {
                showErrorAndExit();
                return;
            }
            // Format, maximum size and aspect ratio all come from the session's crop config; the
            // outcome arrives through onCropImageComplete.
            cropImageView.startCrop(outputUri, pickSession.getCropConfig().outputFormat, pickSession.getCropConfig().maxWidth,
                    pickSession.getCropConfig().maxHeight, pickSession.getCropConfig().aspectX, pickSession.getCropConfig().aspectY);
        }
    }

    /**
     * Uses the configured outputUri unless it equals Uri.EMPTY, in which case it builds a file
     * matching the output format. Any exception leaves the result null. For example, with PNG and
     * an empty path from MediaManager, it creates a temp file named "ImageSelectCrop" plus ".png"
     * in the cache dir.
     */
    protected Uri createOutputUri() {
        Uri uri= pickSession.getCropConfig().outputUri;
        if (uri.equals(Uri.EMPTY))
        {
            uri=null;
            try{
                // jpg is the fallback for any output format the switch does not list.
                ImageType type=ImageType.jpg;
                switch (pickSession.getCropConfig().outputFormat)
                {
                    case JPEG:
                        type=ImageType.jpg;
                        break;
                    case PNG:
                        type=ImageType.png;
                        break;
                    case WEBP:
                        type=ImageType.webp;
                        break;
                }
                String filePath= MediaManager.newImagePath(MediaManager.MediaModel.USER,type);
                // An empty media path falls back to a temp file in the app cache directory.
                if( StringUtils.isEmpty(filePath) )
                {
                    File file= File.createTempFile("ImageSelectCrop","."+type.name(),getCacheDir());
                    uri=Uri.fromFile(file);
                }
                else {
                    uri=Uri.fromFile(new File(filePath));
                }
            }
            catch (Exception ignored){}
        }
        return uri;
    }

    /**
     * Every failure path uses this: a load error, an empty crop, no output Uri and an unsuccessful
     * crop. Each shows the same toast string, then closes via finishAfterDelay(400).
     */
    void showErrorAndExit()
    {
        DialogUtils.showToast(this,R.string.crop_image_activity_no_permissions);
        finishAfterDelay(400);
    }

    protected void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // cancelAndFinish records RESULT_CANCELED as this screen's result.
        super.onBackPressed();
        cancelAndFinish();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDefaultColor(this);
        setContentView(R.layout.cropper_activity);
        Intent intent=getIntent();
        // Both activities look up the same shared session by this key; a missing extra falls back
        // to key 0.
        pickSession=ImageSelectSession.getInstance(intent.getIntExtra("pick_instance_id",0));
        index=intent.getIntExtra("index",0);
        imageList=pickSession.getSelectedItems();
        // index must be in range for the session's selected items, or get throws here.
        sourceUri=Uri.fromFile(new File(imageList.get(index).filePath));
        cropImageView=(CropImageView) findViewById(R.id.image_view);
        // The crop config is given to the view before the background load starts.
        cropImageView.setCropConfig(pickSession.getCropConfig());
        cropImageView.setImageUriAsync(sourceUri);
        // Bind cancel button click
        findViewById(R.id.crop_BUTTON_cancel).setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) { cancelAndFinish();   }          });
        // Bind save button
        findViewById(R.id.crop_BUTTON_ok).setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) {  saveCrop();  }  });
        // Bind rotate left button
        ImageButton rotateLeftButton = (ImageButton) findViewById(R.id.imageSelect_BUTTON_rotateLeft);
        // Left rotates by +rotateStep and right by -rotateStep; with a step of 90, left turns 90
        // and right turns -90.
        rotateLeftButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { rotateImage(pickSession.getCropConfig().rotateStep);     }  });
        // Bind rotate right button
        ImageButton rotateRightButton = (ImageButton) findViewById(R.id.imageSelect_BUTTON_rotateRight);
        rotateRightButton.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) {rotateImage(-pickSession.getCropConfig().rotateStep);    }        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and cleared in onStop, so the view holds this activity as listener only
        // while it is started.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    /**
     * On stop need to unregister the crop listeners from the crop image view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }
    /**
     * On success, applies the configured crop rectangle if there is one. Rotation is applied only
     * when rotationDegrees is above -1, so -1 means no rotation and 0 sets rotation to 0.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            if (pickSession.getCropConfig().cropRect != null) {
                cropImageView.setCropRect(pickSession.getCropConfig().cropRect);
            }
            if (pickSession.getCropConfig().rotationDegrees > -1) {
                cropImageView.setRotatedDegrees(pickSession.getCropConfig().rotationDegrees);
            }
        } else {
            showErrorAndExit();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        if(!result.isSuccessful())
        {
            showErrorAndExit();
            return;
        }
        MediaAttachment attachment=new MediaAttachment();
        // The cropped file's path becomes the new attachment; width and height stay unset when the
        // result has no crop rectangle.
        attachment.filePath=result.getUri().getPath();
        if( result.getCropRect() != null) {
            // Size comes from the crop rectangle: left 10 and right 310 give a width of 300.
            attachment.width=result.getCropRect().right-result.getCropRect().left;
            attachment.height=result.getCropRect().bottom-result.getCropRect().top;
        }
        // The order matters. The crop is added as a result item, the old entry is deselected, the
        // list slot at index is replaced, and then the new entry is selected.
        pickSession.setResultItem(attachment, true);
        pickSession.updatePathSelection(imageList.get(index), false);
        imageList.set(index, attachment);
        pickSession.updatePathSelection(attachment, true);
        // The empty Intent has no extras, so ImageSelectGridActivity handles it in its requestCode
        // 1002 / resultCode 1004 branch, not the extras branch.
        setResult(1004, new Intent());
        finish();
        cropImageView.release();
    }

    /**
     * Rotate the image in the crop image view.
     */
    protected void rotateImage(int degrees) {
        cropImageView.rotateImage(degrees);
    }
}
