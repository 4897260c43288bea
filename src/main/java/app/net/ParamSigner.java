/*
 * Collects request parameters by key and produces a digest over them. Entries sit in a TreeMap of
 * ParamList, so put-style methods replace the value under a key and add-style methods append to
 * it. flatten walks the keys in sorted order into one cached list. signParams builds its input
 * from that list and writes the digest into a "sign" param. The flat list is built once and then
 * reused, so all params need to be added before the first flatten or signParams call.
 */
package app.net;

import app.json.Codec;

import com.torleto.platform.libs.Media.MediaItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ParamSigner {
    /**
     * Sorted key order makes flatten, and so the signed string, independent of insertion order.
     */
    private TreeMap<String, ParamList> entries = new TreeMap<>();
    /**
     * Null until flatten first runs; signParams appends to this list directly, not to entries.
     */
    private ArrayList<NetParam> flatCache = null;
    public boolean needSign = false;
    public boolean hasMedia = false;

    public void put(String str, Object obj) {
        putParam(str, obj, Boolean.valueOf(false));
    }

    public int size() {
        if (this.entries == null) {
            return 0;
        }
        return this.entries.size();
    }

    /**
     * Keys with several values contribute all of them in insertion order, single ones just their
     * first. An exception while copying one key's values is swallowed and the other keys continue.
     * The extra slot leaves room for a sign param.
     */
    public ArrayList<NetParam> flatten() {
        if (this.flatCache == null) {
            ArrayList<NetParam> arrayList = new ArrayList<>(this.entries.size() + 1);
            for (Map.Entry<String, ParamList> entry : this.entries.entrySet()) {
                if (entry.getValue().size() > 0) {
                    try {
                        if (entry.getValue().hasMultiple()) {
                            Iterator<NetParam> it = entry.getValue().getItems().iterator();
                            while (it.hasNext()) {
                                arrayList.add(it.next());
                            }
                        } else {
                            arrayList.add(entry.getValue().get(0));
                        }
                    } catch (Exception e) {
                    }
                }
            }
            this.flatCache = arrayList;
        }
        return this.flatCache;
    }

    public ArrayList<NetParam> getParams() {
        return flatten();
    }

    public void add(NetParam netParam) {
        addEntry(netParam);
    }

    /** A file sent in the body (left out of the signature); add keeps earlier files under the key. */
    public void putFile(String key, String path, boolean add) {
        // The true flag sets skipSign, which keeps the path out of the signature; putEntry then
        // also raises needSign.
        NetParam p = new NetParam(key, path, true);
        p.isFile = true;
        if (add) {
            addEntry(p);
        } else {
            putEntry(p);
        }
    }

    /** A file sent in the body with its content type. */
    public void putFile(String key, String path, String contentType) {
        MediaItem media = new MediaItem();
        media.contentType = contentType;
        NetParam p = new NetParam();
        p.set(key, path, true, media);
        p.isFile = true;
        putEntry(p);
    }

    public void putMedia(String str, Object obj, MediaItem media) {
        putParamWithMedia(str, obj, true, media);
    }

    public void putParam(String str, Object obj, Boolean bool) {
        putParamWithMedia(str, obj, bool.booleanValue(), null);
    }

    public void addParam(String str, Object obj, Boolean bool) {
        addParamWithMedia(str, obj, bool.booleanValue(), null);
    }

    /**
     * z becomes skipSign; when it is set, needSign is raised, and hasMedia too if media is given.
     */
    public void putParamWithMedia(String str, Object obj, boolean z, MediaItem media) {
        NetParam netParam = new NetParam();
        netParam.set(str, obj, z, media);
        if (z) {
            this.needSign = true;
            if (media != null) {
                this.hasMedia = true;
            }
        }
        putEntry(netParam);
    }

    public void addParamWithMedia(String str, Object obj, boolean z, MediaItem media) {
        NetParam netParam = new NetParam();
        netParam.set(str, obj, z, media);
        if (z) {
            this.needSign = true;
            if (media != null) {
                this.hasMedia = true;
            }
        }
        addEntry(netParam);
    }

    /**
     * Replaces whatever is stored under the key with this single param, creating the list if the
     * key is new; the skipSign check repeats the flag handling for params built elsewhere.
     */
    public void putEntry(NetParam netParam) {
        if (netParam.skipSign) {
            this.needSign = true;
            if (netParam.media != null) {
                this.hasMedia = true;
            }
        }
        if (this.entries.containsKey(netParam.key)) {
            this.entries.get(netParam.key).replace(netParam);
        } else {
            this.entries.put(netParam.key, new ParamList(netParam));
        }
    }

    /**
     * Appends to the key's list, keeping duplicates; unlike putEntry it leaves needSign and
     * hasMedia alone.
     */
    public void addEntry(NetParam netParam) {
        if (this.entries.containsKey(netParam.key)) {
            this.entries.get(netParam.key).add(netParam);
        } else {
            this.entries.put(netParam.key, new ParamList(netParam));
        }
    }

    // Concatenates key=value of all signable params and stores the digest as the "sign" param
    public void signParams() {
        StringBuilder sb = new StringBuilder();
        NetParam netParam = null;
        NetParam signParam = null;
        // Pairs are joined without separators in sorted key order, with a null value written as
        // empty; a=1 and b=2 give "a=1b=2".
        Iterator<NetParam> it = flatten().iterator();
        while (it.hasNext()) {
            NetParam next = it.next();
            if (!next.skipSign) {
                if (next.key.equals("sign")) {
                    signParam = next;
                } else {
                    sb.append(next.key);
                    sb.append("=");
                    Object obj = next.value;
                    if (obj == null) {
                        obj = "";
                    }
                    sb.append(obj.toString());
                }
            }
        }
        // A sign param with a value adds "sign=<value>" at the end and is then overwritten with
        // the digest, so a=1, b=2, sign=x signs "a=1b=2sign=x". With no sign param, or one whose
        // value is null, netParam stays null and a new sign param is appended to the cached list.
        if (signParam == null) {
            netParam = signParam;
        } else if (signParam.value != null) {
            sb.append("sign=");
            sb.append(signParam.value.toString());
            netParam = signParam;
        }
        if (netParam == null) {
            this.flatCache.add(new NetParam("sign", Codec.sign(sb.toString())));
        } else {
            netParam.value = Codec.sign(sb.toString());
        }
    }
}
