/*
 * Plain holder for an open request: a key, secret, token, code, scope and label, with kind, level,
 * enabled flag, timestamp, report stage and id. Most fields have a plain setter and getter;
 * uploadStage has neither and id only a setter.
 */
package com.torleto.client.model.param;

public class OpenRequestParams extends ParamsBase {

    public int enabledFlag = 0;
    /**
     * level starts at -1, not 0, until setLevel runs.
     */
    public int level = -1;
    public int kind;
    public long timestamp = 0;
    /**
     * The string fields other than label start explicitly null; label is null by Java default as
     * well.
     */
    public String token = null;
    public String code = null;
    public String label;
    public String secret = null;
    public String key = null;
    public String scope = null;
    /** The report form's stage: 1 preparing with pictures, 2 pictures sent, 3 text only. */
    public int uploadStage;
    /** The id the server gives a sent report. */
    public long id;

    public void setId(long id) {
        this.id = id;
    }

    public void setEnabledFlag(int flag) {
        enabledFlag = flag;
    }

    public void setKind(int kind){
        this.kind = kind;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public String getSecret() {
        return secret;
    }

    public int getEnabledFlag() {
        return enabledFlag;
    }

    public int getKind() {
        return kind;
    }

    public int getLevel() {
        return level;
    }

    public String getScope() {
        return scope;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
