/*
 * A name with an index and an upper bound; index starts at 0 and max at -1 until setMax is called.
 */
package com.torleto.client.model.param;

public class IndexedParams {
    private int index;
    private int max = -1;
    private String name;

    public String getName() {
        return name;
    }

    public int getIndex(){return index;}

    public int getMax(){return max;}

    public void setName(String name) {
        this.name = name;
    }

    public void setMax(int max){this.max = max;}

    public void setIndex(int index){this.index = index;}
}
