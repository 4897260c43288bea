package com.torleto.platform.libs.Media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.core.AppContext;
import app.json.Codec;
import app.json.JsonUtils;

/** File helpers for the app's media and cache files; failures are reported by the result. */
public class MediaFileUtil {

    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".webp", ".bmp"};

    protected MediaFileUtil() {
    }

    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    /** The file when it exists, else null. */
    public static File findFile(String path) {
        return exists(path) ? new File(path) : null;
    }

    /** The folder when it exists, else null. */
    public static File findDir(String path) {
        return path != null && new File(path).isDirectory() ? new File(path) : null;
    }

    public static File checkFile(String path) {
        return fileExists(path) ? new File(path) : null;
    }

    public static boolean mkdirs(String dir) {
        if (dir == null) {
            return false;
        }
        File f = new File(dir);
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean createDir(String dir) {
        return mkdirs(dir);
    }

    public static boolean createDirs(String dir) {
        return mkdirs(dir);
    }

    /** Makes sure the file exists (creating its folder), emptied first when clear is set. */
    public static boolean ensureFile(File file, boolean clear) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            if (clear && file.exists() && !file.delete()) {
                return false;
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        if (f.isDirectory()) {
            clearDirectory(path);
        }
        return f.delete();
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void clearDirectory(String dir) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            delete(f.getPath());
        }
    }

    /** The last part of a path or address, without a query. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /** A file name for an address: the encoded address, keeping its extension. */
    public static String toFileName(String url) {
        String name = getFileName(url);
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 ? name.substring(dot) : "";
        return Codec.md5(url) + ext;
    }

    public static boolean isImageFile(String name, boolean checkExtension) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.US);
        for (String ext : IMAGE_EXT) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return !checkExtension && lower.indexOf('.') < 0;
    }

    public static boolean isLocalFile(String path) {
        return path != null && !path.startsWith("http://") && !path.startsWith("https://") && exists(path);
    }

    /** A path under the app's media folder (files/media). */
    public static String getMediaPath(String name) {
        File dir = new File(AppContext.getApplication().getFilesDir(), "media");
        return new File(dir, name == null ? "" : name).getPath() + (name == null || name.isEmpty() ? File.separator : "");
    }

    public static String readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readText(String path) {
        if (!fileExists(path)) {
            return null;
        }
        try (InputStream in = new java.io.FileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(String path, String text) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        if (!ensureFile(f, true)) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(f)) {
            os.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveText(String path, String text) {
        return writeText(path, text);
    }

    /** The "msg" of a JSON text file, or "" when there is none. */
    public static String getMessage(String path) {
        return JsonUtils.getString(JsonUtils.parseObject(readText(path)), "msg", "");
    }

    /** Saves as JPEG (quality is 1-10, times ten) or as PNG when png is set. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality, boolean png) {
        if (bitmap == null || path == null || !ensureFile(new File(path), true)) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(path)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    Math.max(1, Math.min(100, quality * 10)), os);
        } catch (IOException e) {
            return false;
        }
    }

    /** Tells the media scanner about a new file so galleries show it. */
    public static void scanFile(String path) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        AppContext.getApplication().sendBroadcast(intent);
    }

    /** Reads a media-processing note ("width,height,duration"), giving the three numbers. */
    public static int[] parseCompute(String text) {
        int[] v = new int[3];
        if (text == null) {
            return v;
        }
        String[] parts = text.split(",");
        for (int i = 0; i < parts.length && i < 3; i++) {
            v[i] = app.json.StringUtils.parseInt(parts[i], 0);
        }
        return v;
    }
}
