package com.torleto.client.model.param;

public class IdCardAuthParam {
    public String step;
    public String fullName;
    public String idCard;

    public String getStep() {
        return step;
    }

    public String getFullName() {
        return fullName;
    }

    public String getIdCard() {
        return idCard;
    }
}
