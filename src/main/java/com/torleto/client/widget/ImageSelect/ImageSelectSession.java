/*
 * Holds picker state per integer key: display options, a crop config, the selected attachments,
 * and a parallel list of path keys built from each attachment's filePath and version. Sessions
 * come only from getInstance, which lazily fills a static map. reset empties this session and
 * drops that map, so the next getInstance call for any key builds a fresh object. setSelected
 * changes the selected list and the path keys together and then runs every registered
 * SelectionCallback. The rest of the class launches the system camera into a timestamped file and
 * asks the media scanner to index files.
 */
package com.torleto.client.widget.ImageSelect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.torleto.client.widget.ImageSelect.crop.ImageCropConfig;
import com.torleto.client.widget.ImageSelect.loader.ImageLoader;
import com.torleto.client.widget.ImageSelect.model.ImageFolder;
import com.torleto.client.widget.ImageSelect.util.ProviderUtil;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.platform.tools.MediaManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImageSelectSession
{
    public interface SelectionCallback
    {
        void onChanged();
    }

    private int key = 0; // to named different sessions
    /**
     * Created lazily by getInstance and set back to null by reset; access is serialized only
     * through synchronized getInstance.
     */
    private static HashMap<Integer, ImageSelectSession> instances;

    private ImageLoader imageLoader;

    private boolean showCamera = true;
    private int maxCount = 9;
    private List<ImageFolder> folders;
    private boolean showImages = true;
    private boolean showVideo = true;
    private boolean cropEnabled = false;
    private boolean originalImage = false;

    ImageCropConfig cropConfig = ImageCropConfig.getInstance();

    /**
     * Items being chosen in the picker, as distinct from resultItems, which setResultItem manages
     * separately and which clearSelected leaves untouched.
     */
    private ArrayList<MediaAttachment> selectedItems = new ArrayList<>();// 选中的图片集合
    private ArrayList<MediaAttachment> resultItems = new ArrayList<>();// 选中的图片集合
    /**
     * Strings formed by concatenating filePath and version, kept without duplicates by
     * updatePathSelection, and consulted first by isSelected.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>(10);

    private List<SelectionCallback> callbacks;
    private int currentPosition = 0;

    /**
     * While true, setSelected marks each newly added item as loaded. setLockFlag also pushes the
     * value onto every current selection.
     */
    private boolean lockFlag = false;

    private File cameraFile;

    private ImageSelectSession()
    {
    }

    /**
     * Returns the session already registered for k, or creates one, records it under k, and
     * returns it, so repeated calls with the same key share the same state.
     */
    public static synchronized ImageSelectSession getInstance(int k)
    {
        if(ImageSelectSession.instances == null)
            ImageSelectSession.instances = new HashMap<>(3);

        if(ImageSelectSession.instances.containsKey(k))
        {
            return ImageSelectSession.instances.get(k);
        }

        ImageSelectSession session = new ImageSelectSession();
        session.setKey(k);

        ImageSelectSession.instances.put(k, session);
        return session;
    }

    public void setImageLoader(ImageLoader imageLoader)
    {
        this.imageLoader = imageLoader;
    }

    /**
     * 设置 key
     * @param key key
     */
    public void setKey(int key)
    {
        this.key = key;
    }

    /**
     * 设置是否显示相机
     * @param showCamera 显示或不显示
     */
    public void setShowCamera(boolean showCamera)
    {
        this.showCamera = showCamera;
    }

    /**
     * 设置图片剪裁
     * @param cropEnabled 是否剪裁
     */
    public void setCropEnabled(boolean cropEnabled)
    {
        this.cropEnabled = cropEnabled;
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public int getResultCount()
    {
        return this.resultItems == null ? 0 : this.resultItems.size();
    }

    /**
     *生成的图片
     *
     */
    public ArrayList<MediaAttachment> getResultItems()
    {
        return resultItems;
    }


    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    public int getKey()
    {
        return this.key;
    }

    /**
     * 是否发送原图
     * 默认是 false ，见{@link #setOriginalImage(boolean)}
     */
    public boolean isOriginalImage()
    {
        return originalImage;
    }

    /**
     * 获取图片剪裁高度
     */
    public int getCropHeight()
    {
        return cropConfig.cropHeight;
    }

    /**
     * 获取图片剪裁宽度
     */
    public int getCropWidth()
    {
        return cropConfig.cropWidth;
    }

    public int getMaxWidth()
    {
        return cropConfig.maxWidth;
    }

    public int getMaxHeight()
    {
        return cropConfig.maxHeight;
    }

    /**
     * 已选图片数量
     *
     */
    public int getSelectedCount()
    {
        return selectedItems == null ? 0 : selectedItems.size();
    }

    /**
     * 可选图片数量
     */
    public int getMaxCount()
    {
        return maxCount;
    }

    /**
     * 已选的图片
     *
     */
    public ArrayList<MediaAttachment> getSelectedItems()
    {
        return selectedItems;
    }

    public File getCameraFile()
    {
        return this.cameraFile;
    }

    /**
     * 是否显示图片
     *
     */
    public boolean isShowImages()
    {
        return showImages;
    }

    /**
     * 是否显示相机
     */
    public boolean isShowCamera()
    {
        return showCamera;
    }

    /**
     * 是否显示视频
     */
    public boolean isShowVideo()
    {
        return showVideo;
    }

    /**
     * 是否剪裁
     */
    public boolean isCropEnabled()
    {
        return cropEnabled;
    }

    /**
     * Runs every registered callback in registration order. It is a no-op until addCallback has
     * been called at least once.
     */
    public void notifyCallbacks()
    {
        if(callbacks == null)
            return;

        for(SelectionCallback callback : callbacks)
            callback.onChanged();
    }

    public void setFolders(List<ImageFolder> folders)
    {
        this.folders = folders;
    }

    public void setShowImages(boolean showImages)
    {
        this.showImages = showImages;
    }

    public void setMaxCount(int maxCount)
    {
        this.maxCount = maxCount;
    }

    /**
     * 当前文件夹中显示的图片
     */
    public ArrayList<MediaAttachment> getCurrentFolderItems()
    {
        // Requires setFolders to have supplied a list and currentPosition to index into it. After
        // reset, folders is null.
        return folders.get(currentPosition).images;
    }

    public void setCurrentPosition(int position)
    {
        this.currentPosition = position;
    }

    /**
     * A match on the path key wins first. Otherwise it falls back to equals-based lookup in the
     * selected list.
     */
    public boolean isSelected(MediaAttachment attachment)
    {
        if (isPathSelected(attachment))
            return true;

        return selectedItems.contains(attachment);
    }

    public void clearSelected()
    {
        if(selectedItems != null)
            selectedItems.clear();
        if(selectedPaths != null)
            selectedPaths.clear();
    }

    // 设置图片为选中
    public void setResultItem(MediaAttachment item, boolean select)
    {
        // Adding does not check for duplicates, so the same item can be recorded more than once.
        // Removing deletes only the first equal entry.
        if(select)
        {
            resultItems.add(item);
        }
        else
            resultItems.remove(item);
    }

    public void clearResultItems()
    {
        if(resultItems != null)
            resultItems.clear();
    }

    /**
     * Besides clearing this session, this discards every keyed session from the static map. Other
     * holders of old sessions keep their objects, but getInstance will no longer return them.
     */
    public void reset()
    {
        if (callbacks != null)
        {
            callbacks.clear();
            callbacks =  null;
        }

        if (folders != null)
        {
            folders.clear();
            folders = null;
        }

        if (selectedItems != null)
            selectedItems.clear();

        if (resultItems != null)
            resultItems.clear();

        if (selectedPaths != null)
            selectedPaths.clear();

        if (instances != null && instances.size() > 0)
        {
            instances.clear();
            instances = null;
        }

        currentPosition = 0;
    }

    // 是否已经存在
    private boolean isPathSelected(MediaAttachment image)
    {
        // A different version of the same file produces a different key, so it is not treated as
        // already selected.
        return selectedPaths.contains(image.filePath + image.version);
    }

    public void removeCallback(SelectionCallback callback)
    {
        if(callbacks == null)
            return;

        callbacks.remove(callback);
    }

    /**
     * 更新已选的 path
     */
    public void updatePathSelection(MediaAttachment attachment, boolean isSelected)
    {
        // The contains checks keep the key list duplicate-free on add and make removal of an
        // absent key a no-op.
        if(isSelected)
        {
            if(!selectedPaths.contains(attachment.filePath+attachment.version))
                selectedPaths.add(attachment.filePath+attachment.version);
        }
        else
        {
            if(selectedPaths.contains(attachment.filePath+attachment.version))
                selectedPaths.remove(attachment.filePath+attachment.version);
        }
    }

    public ImageCropConfig getCropConfig()
    {
        return cropConfig;
    }

    /**
     * 设置是否发送原图
     * @param originalImage 默认 false
     */
    public void setOriginalImage(boolean originalImage)
    {
        this.originalImage = originalImage;
    }

    /**
     * 开启系统相机
     *
     * @param activity    activity
     * @param REQUEST_CAMERA activity result Code
     */
    public void openCamera(Activity activity, int REQUEST_CAMERA)
    {
        // 打开相机  跳转到系统照相机
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The output file and URI are set up only when some activity can handle image capture.
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null)
        {
            // 设置系统相机拍照后的输出路径
            // 创建临时文件
            if (MediaManager.isSdCardMounted())
                cameraFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/");
            else
                cameraFile = Environment.getDataDirectory();

            // The directory is created first if missing. The file itself is not created here; the
            // camera app writes to it.
            cameraFile = createImageFile(cameraFile, "IMG_", ".jpg");

            if (cameraFile != null)
            {
                Uri fileUri;
                // Up to API level 23 a plain file URI is passed. Later levels use a FileProvider
                // content URI, with read and write access granted to each package that can handle
                // the intent.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                {
                    fileUri = Uri.fromFile(cameraFile);
                }
                else
                {
                    // 7.0 以上通过 FileProvider 提供 Uri
                    fileUri = FileProvider.getUriForFile(activity, ProviderUtil.getFileProviderAuthority(activity), cameraFile);
                    // 授予 uri 读写权限
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
        }

        // The request code comes back in onActivityResult, where the picture is expected at
        // getCameraFile.
        activity.startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    /**
     * create a image file
     */
    public static File createImageFile(File storageDir, String prefixName, String suffixName)
    {
        // mkdirs creates any missing parent directories. Its result is not checked.
        if (!storageDir.exists() || !storageDir.isDirectory())
            storageDir.mkdirs();

        // Names have one-second resolution, so two calls within the same second return the same
        // path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        String imageFileName = prefixName + timeStamp + suffixName;
        return new File(storageDir, imageFileName);
    }

    public static void notifyMediaScan(Context context, File file)
    {
        // Uses a file URI so the media scanner indexes the given file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public void addCallback(SelectionCallback callback)
    {
        if(callbacks == null)
            callbacks = new ArrayList<>();

        callbacks.add(callback);
    }

    /**
     * The position argument is not read. Selecting appends without a duplicate check. Deselecting
     * removes the equal item if present, otherwise the first isSameAs match. After that, the path
     * key is updated and callbacks run in every case.
     */
    public void setSelected(int position, MediaAttachment item, boolean isSelected)
    {
        if (isSelected)
        {
            if(this.lockFlag)
                item.loaded = true;
            selectedItems.add(item);
        }
        else
        {
            if(!selectedItems.contains(item))
            {
                for(MediaAttachment attachment : selectedItems)
                {
                    if(attachment.isSameAs(item))
                    {
                        selectedItems.remove(attachment);
                        break;
                    }
                }
            }
            else
                selectedItems.remove(item);
        }


        updatePathSelection(item, isSelected);

        notifyCallbacks();
    }

    /**
     * Matches with isSameAs rather than equals and returns the first hit. A null attachment, an
     * empty selection, or no match gives -1.
     */
    public int indexOfSelected(MediaAttachment attachment)
    {
        if(attachment == null || getSelectedCount() <= 0)
            return -1;

        for(int i = 0; i < selectedItems.size(); ++i)
        {
            if(selectedItems.get(i).isSameAs(attachment))
                return i;
        }
        return -1;
    }

    /**
     * Sets the loaded flag of every currently selected item to the new value, so unlocking also
     * marks them not loaded.
     */
    public synchronized void setLockFlag(boolean lockFlag)
    {
        this.lockFlag = lockFlag;
        if(selectedItems != null && selectedItems.size() > 0)
        {
            for(int i = 0; i < selectedItems.size(); ++i)
            {
                selectedItems.get(i).loaded = lockFlag;
            }
        }
    }
}
