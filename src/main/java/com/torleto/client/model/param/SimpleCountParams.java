package com.torleto.client.model.param;

/**
 * count defaults to 0. It is public and also reached through setCount/getCount.
 */
public class SimpleCountParams extends ParamsBase {
    public int count;

    public void setCount(int count){this.count = count;}
    public int getCount(){return count;}
}
