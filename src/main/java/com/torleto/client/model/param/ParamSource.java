package com.torleto.client.model.param;

public class ParamSource {

    /**
     * Every call ends by throwing NullPointerException, so no string is ever returned.
     */
    public String load() {
        throw null;
    }
}
