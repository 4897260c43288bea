package app.net;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file. downloadFile() does it on the caller's thread; start2() does it on
 * a thread of its own and reports to the handler: 10001 with the percent done (Integer), 10002
 * with the saved file's path (String), 10003 on failure.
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

    public String getSavePath() {
        return savePath;
    }

    public void setSavePathAndOverwrite(String savePath, boolean overwrite) {
        this.savePath = savePath;
        this.overwrite = overwrite;
    }

    public void start2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = downloadFile();
                post(done ? MSG_DONE : MSG_FAILED, done ? savePath : null);
            }
        }, "download").start();
    }

    /** Saves the URL to the save path (a file under the download folder when none is set). */
    public boolean downloadFile() {
        if (url == null || url.length() == 0) {
            return false;
        }
        if (savePath == null) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) name = name.substring(0, query);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            savePath = new File(dir, name.length() == 0 ? "download" : name).getAbsolutePath();
        }
        File target = new File(savePath);
        if (target.exists() && !overwrite) {
            return true;
        }
        File part = new File(savePath + ".part");
        HttpURLConnection conn = null;
        try {
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = conn.getContentLength();
            long read = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    read += n;
                    if (total > 0) {
                        int percent = (int) (read * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            post(MSG_PROGRESS, percent);
                        }
                    }
                }
            }
            if (target.exists()) target.delete();
            return part.renameTo(target);
        } catch (Exception e) {
            part.delete();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void post(int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }
}
