package com.torleto.client.widget.ImageSelect;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.widget.ImageSelect.model.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's images (all of them, or those under one folder path) from the media store,
 * newest first, and hands them to the listener grouped by folder, on the main thread. The first
 * folder holds every image.
 */
public class ImageDataSource {
    public interface FoldersLoadedListener {
        void onFoldersLoaded(List<ImageFolder> folders);
    }

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};

    public ImageDataSource(final ImageSelectSession session, final Activity activity, final String path, final FoldersLoadedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = load(activity, path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        session.setFolders(folders);
                        if (listener != null)
                            listener.onFoldersLoaded(folders);
                    }
                });
            }
        }).start();
    }

    static List<ImageFolder> load(Activity activity, String path) {
        ArrayList<ImageFolder> folders = new ArrayList<>();
        String selection = path == null ? null : MediaStore.Images.Media.DATA + " like ?";
        String[] args = path == null ? null : new String[]{path.endsWith("/") ? path + "%" : path + "/%"};
        ArrayList<MediaAttachment> all = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String filePath = cursor.getString(0);
                if (filePath == null)
                    continue;
                File file = new File(filePath);
                MediaAttachment item = new MediaAttachment();
                item.filePath = filePath;
                item.width = cursor.getInt(1);
                item.height = cursor.getInt(2);
                item.size = cursor.getLong(3);
                item.mediaType = cursor.getString(4);
                all.add(item);
                File parent = file.getParentFile();
                String parentPath = parent == null ? "/" : parent.getAbsolutePath();
                ImageFolder folder = null;
                for (ImageFolder f : folders) {
                    if (f.path.equals(parentPath)) {
                        folder = f;
                        break;
                    }
                }
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.path = parentPath;
                    folder.name = parent == null ? "/" : parent.getName();
                    folder.cover = item;
                    folders.add(folder);
                }
                folder.images.add(item);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (all.size() > 0) {
            ImageFolder allFolder = new ImageFolder();
            allFolder.name = activity.getString(R.string.ip_all_images);
            allFolder.path = "/";
            allFolder.cover = all.get(0);
            allFolder.images = all;
            folders.add(0, allFolder);
        }
        return folders;
    }
}
