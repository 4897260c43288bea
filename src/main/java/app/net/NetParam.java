/*
 * Holds one request parameter: its key and value, whether it is left out of the signature, an
 * optional media item, a delay, and whether the value is a file path.
 */
package app.net;

import com.torleto.platform.libs.Media.MediaItem;

public class NetParam {
    public String key;
    public Object value;
    public boolean encrypted;
    /**
     * When true, ParamSigner.signParams leaves this param out of the signed string.
     */
    public boolean skipSign = false;
    public MediaItem media = null;
    public long delay = 0;
    /** A file path sent as a file part. */
    public boolean isFile = false;

    public NetParam() {
    }

    public void set(String str, Object obj) {
        set(str, obj, false);
    }

    public void set(String str, Object obj, boolean z) {
        set(str, obj, z, null);
    }

    /**
     * Overwrites key, value, skipSign and media only; isFile, delay and encrypted keep their
     * current values.
     */
    public void set(String str, Object obj, boolean z, MediaItem media) {
        this.key = str;
        this.value = obj;
        this.skipSign = z;
        this.media = media;
    }

    public NetParam(String str, Object obj) {
        set(str, obj);
    }

    public NetParam(String str, Object obj, boolean z) {
        set(str, obj, z);
    }

    public NetParam(String str, Object obj, boolean z, long j) {
        set(str, obj, z);
        // Stored after the other fields are set.
        this.delay = j;
    }
}
