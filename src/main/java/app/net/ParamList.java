/*
 * Holds the NetParam values stored under one key in ParamSigner: replace keeps exactly one, and
 * add appends more.
 */
package app.net;

import java.util.ArrayList;

public class ParamList {
    /**
     * Created by the first add; since the constructor calls replace, it is never null after
     * construction.
     */
    private ArrayList<NetParam> items = null;

    public ParamList(NetParam netParam) {
        replace(netParam);
    }

    public synchronized void add(NetParam netParam) {
        if (this.items == null) {
            this.items = new ArrayList<>(1);
        }
        // Duplicates are kept in insertion order.
        this.items.add(netParam);
    }

    /**
     * Clears and then adds, so size is 1 afterwards.
     */
    public synchronized void replace(NetParam netParam) {
        if (this.items != null && this.items.size() > 0) {
            this.items.clear();
        }
        add(netParam);
    }

    public int size() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public NetParam get(int i) {
        return this.items.get(i);
    }

    public boolean hasMultiple() {
        return this.items != null && this.items.size() > 1;
    }

    public ArrayList<NetParam> getItems() {
        return this.items;
    }
}
