package app.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URL;

/**
 * One answer of the app's server as HttpRequest reads it: the HTTP status (timeoutMs, 500 for a
 * local failure), whether a body was read (jsonEnabled) and its text (jsonText), which holds the
 * app's own network message when no body was read.
 */
public class ApiResponse {
    public int timeoutMs;
    public boolean jsonEnabled;
    public String jsonText;
    public String content;
    public String tag;
    public String extraText;
    public URL requestUrl;
    public String errorMessage;
    public boolean reported;
    private JSONObject json;

    /** The body as JSON, or null when no body was read or it is not a JSON object. */
    public JSONObject getJson() {
        if (json == null && jsonEnabled && jsonText != null) {
            try {
                json = JSON.parseObject(jsonText);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return json;
    }

    public void reportResult(boolean ok) {
        reported = ok;
    }
}
