package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.MediaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.AppContext;

/**
 * Fetches one address to a file (or a bitmap). downloadFile and downloadBitmap run on the caller's
 * thread; start runs in the background and reports to the handler: MSG_PROGRESS with the percent
 * (Integer), MSG_DONE with the saved path, MSG_FAILED.
 */
public class DownloadTask {
    public static final int MSG_PROGRESS = 10001;
    public static final int MSG_DONE = 10002;
    public static final int MSG_FAILED = 10003;

    private String url;
    private String savePath;
    private boolean overwrite = true;
    private Handler handler;

    public DownloadTask() {
    }

    public DownloadTask(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setSavePathAndOverwrite(String savePath, boolean overwrite) {
        this.savePath = savePath;
        this.overwrite = overwrite;
    }

    /** The file the download goes to: the path set, else one named after the address in the media folder. */
    public String getSavePath() {
        if (savePath == null && url != null) {
            savePath = MediaFileUtil.getMediaPath(MediaFileUtil.toFileName(url));
        }
        return savePath;
    }

    /** Saves the address's body to getSavePath(); true when the whole body was written. */
    public boolean downloadFile() {
        String path = getSavePath();
        if (url == null || path == null) {
            return false;
        }
        if (!overwrite && MediaFileUtil.fileExists(path)) {
            return true;
        }
        File part = new File(path + ".part");
        if (!MediaFileUtil.ensureFile(part, true)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = connect();
            if (conn == null) {
                return false;
            }
            long total = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out, total);
            }
            File dest = new File(path);
            return (!dest.exists() || dest.delete()) && part.renameTo(dest);
        } catch (IOException e) {
            return false;
        } finally {
            part.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Opens the address; null when it does not answer 200 (the connection is then closed). */
    private HttpURLConnection connect() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        return conn;
    }

    /** The address's body decoded as an image, or null. */
    public Bitmap downloadBitmap() {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = connect();
            if (conn == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, out, -1);
            }
            byte[] data = out.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Downloads in the background and reports to the handler. */
    public void start() {
        new Thread(() -> {
            boolean ok = downloadFile();
            if (handler != null) {
                handler.obtainMessage(ok ? MSG_DONE : MSG_FAILED, ok ? getSavePath() : null).sendToTarget();
            }
        }, "download").start();
    }

    private void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            done += n;
            if (handler != null && total > 0) {
                int percent = (int) (done * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    handler.obtainMessage(MSG_PROGRESS, percent).sendToTarget();
                }
            }
        }
    }

    /** Saves the app's icon as a PNG in the temp folder (for a share that needs a local image); its path, or null. */
    public static String saveIconToFile() {
        String path = MediaManager.getTempFile("app_icon.png");
        if (MediaFileUtil.fileExists(path)) {
            return path;
        }
        android.content.Context app = AppContext.getApplication();
        Bitmap icon = BitmapUtils.drawableToBitmap(app.getApplicationInfo().loadIcon(app.getPackageManager()));
        return MediaFileUtil.saveBitmap(icon, path, 10, true) ? path : null;
    }
}
