package com.torleto.client.model.param;

public class RecordParam {
    public int age;
    public Object id;

    public void setId(Object value) {
        this.id = value;
    }
}
