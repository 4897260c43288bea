package app.net;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import app.json.Codec;
import app.json.KeyValueStore;
import app.json.StringUtils;

/**
 * Sends one request to the app's server and hands the connection to handleResponse, which the app's
 * requester turns into an ApiResponse. A request with parameters is a POST: the signed parameters
 * form-encoded, or multipart/form-data when a parameter names a file to upload. A failure before
 * the answer goes to onError.
 */
public abstract class HttpRequest {
    public static final int MODE_NORMAL = 0;
    /** Sends If-Modified-Since with the Last-Modified value kept for the same path (NetCache). */
    public static final int MODE_CACHE = 1;

    public int mode = MODE_NORMAL;
    public boolean withSession = true;
    /** The body is saved to a file instead of being read as text. */
    public boolean binaryResponse = false;
    public boolean uploadFile = false;
    /** 0: direct connection. */
    public int proxyMode = 0;
    public boolean followRedirects = true;
    /** Strips br tags from a text body. */
    public boolean enabled = false;
    protected int connectTimeout = 15000;
    protected int readTimeout = 15000;

    public void setTimeouts(int connectMs, int readMs) {
        connectTimeout = connectMs;
        readTimeout = readMs;
    }

    /** Sets the timeouts for a short request or a long one (an upload). */
    public void initSession(boolean isLongSession) {
    }

    public void prepareConnection(HttpURLConnection conn) {
    }

    public abstract ApiResponse handleResponse(String folder, Object resp);

    public abstract ApiResponse onError(Exception e);

    public ApiResponse get(String url, String folder) {
        return get(url, folder, null);
    }

    /** Requests url + folder with the given parameters (signed here when the signer asks for it). */
    public ApiResponse get(String url, String folder, ParamSigner signer) {
        try {
            initSession(uploadFile);
            URL target = new URL(url + (folder == null ? "" : folder));
            HttpURLConnection conn = open(target);
            if (signer != null && signer.size() > 0) {
                if (signer.needSign) {
                    signer.signParams();
                }
                writeParams(conn, signer.flatten());
            }
            ApiResponse response = handleResponse(folder, conn);
            rememberLastModified(target, response);
            return response;
        } catch (Exception e) {
            return onError(e);
        }
    }

    /** A GET of a complete address. */
    public ApiResponse requestUrl(String folder, String fullUrl) {
        try {
            initSession(false);
            URL target = new URL(fullUrl);
            HttpURLConnection conn = open(target);
            return handleResponse(folder, conn);
        } catch (Exception e) {
            return onError(e);
        }
    }

    private HttpURLConnection open(URL target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setInstanceFollowRedirects(followRedirects);
        conn.setRequestProperty("Accept-Encoding", "gzip");
        if (mode == MODE_CACHE && NetCache.containsUrl(target, null)) {
            conn.setRequestProperty("If-Modified-Since", NetCache.getCachedUrl(target));
        }
        prepareConnection(conn);
        return conn;
    }

    private void rememberLastModified(URL target, ApiResponse response) {
        if (mode == MODE_CACHE && response != null && response.code == 200
                && !StringUtils.isEmpty(response.errorMessage)) {
            KeyValueStore.setString(NetCache.getCacheName(), Codec.cacheKey(target.getFile()), response.errorMessage);
        }
    }

    private static boolean isUpload(NetParam p, boolean uploadFile) {
        if (p.value == null || (p.media == null && !p.isFile && !uploadFile)) {
            return false;
        }
        return new File(p.value.toString()).isFile();
    }

    private void writeParams(HttpURLConnection conn, List<NetParam> params) throws IOException {
        boolean multipart = false;
        for (NetParam p : params) {
            if (isUpload(p, uploadFile)) {
                multipart = true;
                break;
            }
        }
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        if (!multipart) {
            StringBuilder sb = new StringBuilder();
            for (NetParam p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(Codec.urlEncode(p.key)).append('=')
                        .append(Codec.urlEncode(p.value == null ? "" : p.value.toString()));
            }
            byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }
            return;
        }
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (DataOutputStream os = new DataOutputStream(conn.getOutputStream())) {
            for (NetParam p : params) {
                os.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
                if (isUpload(p, uploadFile)) {
                    File f = new File(p.value.toString());
                    os.write(("Content-Disposition: form-data; name=\"" + p.key + "\"; filename=\"" + f.getName()
                            + "\"\r\nContent-Type: " + (p.media != null && p.media.contentType != null ? p.media.contentType : "application/octet-stream") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    try (InputStream in = new FileInputStream(f)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                } else {
                    os.write(("Content-Disposition: form-data; name=\"" + p.key + "\"\r\n\r\n"
                            + (p.value == null ? "" : p.value.toString())).getBytes(StandardCharsets.UTF_8));
                }
                os.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            os.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The body stream, unpacked when the server sent it gzip-encoded. */
    public InputStream getResponseStream(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        if (in != null && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            return new GZIPInputStream(in);
        }
        return in;
    }

    public String getLastModified(HttpURLConnection conn) {
        return conn.getHeaderField("Last-Modified");
    }

    /** Drops every br tag (br, br/, br /, any case). */
    public String stripBrTags(String text) {
        return text == null ? null : text.replaceAll("(?i)<br\\s*/?>", "");
    }
}
