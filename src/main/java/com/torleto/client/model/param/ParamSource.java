package com.torleto.client.model.param;

public class ParamSource {

    /**
     * A source holds no value, so it loads none.
     */
    public String load() {
        return null;
    }
}
