package app.net;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Sends one request of the app's protocol over HttpURLConnection to url + folder: the signer's
 * parameters as a form-encoded POST (multipart when it carries files), none as a GET. The subclass
 * sets the session (initSession, prepareConnection), reads the answer (handleResponse) and turns a
 * connection failure into the app's own message (onError).
 */
public abstract class HttpRequest {
    public int mode = 0;
    public boolean withSession = true;
    public boolean uploadFile = false;
    public int proxyMode = 0;
    public boolean followRedirects = true;
    public boolean useCompression = false;
    public boolean enabled = false;
    private int connectTimeout = 20000;
    private int readTimeout = 20000;

    public abstract void initSession(boolean isWifi);

    public abstract ApiResponse onError(Exception e);

    public abstract void prepareConnection(HttpURLConnection conn);

    public abstract ApiResponse handleResponse(String folder, Object resp);

    public void setTimeouts(int connect, int read) {
        connectTimeout = connect;
        readTimeout = read;
    }

    public ApiResponse get(String url, String folder) {
        return get(url, folder, null);
    }

    public ApiResponse get(String url, String folder, ParamSigner signer) {
        initSession(NetworkUtils.isWifi(false));
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(url + folder).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setInstanceFollowRedirects(followRedirects);
            prepareConnection(conn);
            if (signer != null && signer.size() > 0) {
                send(conn, signer);
            } else {
                conn.connect();
            }
        } catch (Exception e) {
            return onError(e);
        }
        return handleResponse(folder, conn);
    }

    private static boolean isFile(NetParam p) {
        return p.media != null || (p.skipSign && p.value instanceof String && new File((String) p.value).isFile());
    }

    private void send(HttpURLConnection conn, ParamSigner signer) throws Exception {
        boolean multipart = false;
        for (NetParam p : signer.flatten()) {
            multipart |= isFile(p);
        }
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        String boundary = "----appform" + System.nanoTime();
        conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream os = conn.getOutputStream()) {
            StringBuilder form = new StringBuilder();
            for (NetParam p : signer.flatten()) {
                String value = p.value == null ? "" : p.value.toString();
                if (!multipart) {
                    form.append(form.length() > 0 ? "&" : "").append(app.json.Codec.urlEncode(p.key))
                            .append('=').append(app.json.Codec.urlEncode(value));
                    continue;
                }
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.key + "\"";
                if (isFile(p)) {
                    head += "; filename=\"" + new File(value).getName() + "\"\r\nContent-Type: application/octet-stream";
                }
                os.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                if (isFile(p)) {
                    try (InputStream in = new FileInputStream(value)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            os.write(buf, 0, n);
                        }
                    }
                } else {
                    os.write(value.getBytes(StandardCharsets.UTF_8));
                }
                os.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            os.write((multipart ? "--" + boundary + "--\r\n" : form.toString()).getBytes(StandardCharsets.UTF_8));
        }
    }

    public InputStream getResponseStream(HttpURLConnection conn) throws Exception {
        InputStream in = new BufferedInputStream(conn.getInputStream());
        return "gzip".equalsIgnoreCase(conn.getContentEncoding()) ? new GZIPInputStream(in) : in;
    }

    public String getLastModified(HttpURLConnection conn) {
        return conn.getHeaderField("Last-Modified");
    }

    /** Drops the HTML line breaks a server may put into its text. */
    public String stripBrTags(String text) {
        return text.replaceAll("(?i)<br\\s*/?>", "");
    }
}
