package app.net;

import com.alibaba.fastjson.JSONObject;

import java.net.URL;

import app.json.JsonUtils;

/**
 * What one request brought back. code is the HTTP status (or a local one such as 500 for a failed
 * connection), responded tells that result holds the body as JSON text; otherwise result holds a
 * message to show and content the error detail.
 */
public class ApiResponse {
    public int code = 0;
    public boolean responded = false;
    public String result = null;
    public String content = null;
    public URL requestUrl = null;
    /** Content-Type of a body saved to a file. */
    public String tag = null;
    /** Path of the file a binary body was saved to. */
    public String extraText = null;
    /** The Last-Modified header of the answer. */
    public String errorMessage = null;
    public boolean handled = false;
    public boolean failed = false;
    public boolean proxyFailed = false;
    private JSONObject json = null;
    private String parsedFrom = null;

    /** The body parsed as a JSON object; null when there is no JSON body. */
    public JSONObject getJson() {
        if (!responded || result == null) {
            return null;
        }
        if (json == null || parsedFrom != result) {
            json = JsonUtils.parseObject(result);
            parsedFrom = result;
        }
        return json;
    }

    /** The "result" object of the JSON body. */
    public JSONObject getData() {
        return JsonUtils.getJsonObject(getJson(), "result");
    }

    /** The body's "msg", else the message set for a failed request. */
    public String getMessage() {
        JSONObject j = getJson();
        if (j != null) {
            return JsonUtils.getString(j, "msg", "");
        }
        return result == null ? (content == null ? "" : content) : result;
    }

    /** An HTTP 200 whose body was read. */
    public boolean isOk() {
        return code == 200 && responded;
    }

    public void markHandled(boolean value) {
        handled = value;
    }

    public void setFailed(boolean value) {
        failed = value;
    }

    public void setError(boolean value) {
        failed = value;
    }

    /** Records whether the request through the proxy worked. */
    public void reportResult(boolean ok) {
        proxyFailed = !ok;
    }
}
