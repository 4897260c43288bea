/*
 * Wraps a PoiItem for list display, with mode choosing where the name and address come from. Mode
 * 0 reads both from the item on every call. Other modes use the name fixed at construction and
 * report an empty address.
 */
package com.torleto.client.entity.location;

import com.amap.api.services.core.PoiItem;

public class PoiWrapper {

    public String name = "";
    public PoiItem item = null;
    public int mode = 0;
    /**
     * item must not be null, because both branches call a method on it. Mode 2 takes the name from
     * b(), and every other mode takes it from f().
     */
    public PoiWrapper(int mode, PoiItem item) {
        this.mode = mode;
        this.item = item;
        if (mode == 2) {
            name = item.b();
        } else {
            name = item.f();
        }
    }

    /**
     * Builds a placeholder PoiItem with the name as its third argument, so getItem never returns
     * null on this path.
     */
    public PoiWrapper(int mode, String name) {
        this.mode = mode;
        this.item = new PoiItem("", null, name, "");
        this.name = name;
    }

    public String getAddress() {
        if (mode == 0) {
            return item.d() + item.b() + item.a() + item.e();
        } else {
            return "";
        }
    }

    public PoiItem getItem() {
        return item;
    }

    public String getName() {
        if (mode == 0) {
            return item.f();
        } else {
            return name;
        }
    }
}
