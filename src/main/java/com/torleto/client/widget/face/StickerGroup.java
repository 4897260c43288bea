package com.torleto.client.widget.face;

import java.util.ArrayList;
import java.util.List;

/** A pack of stickers under its key, as the sticker tabs of the face panel show it. */
public class StickerGroup {
    private final String key;
    private final List<StickerInfo> stickers = new ArrayList<>();

    public StickerGroup(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<StickerInfo> getStickers() {
        return stickers;
    }
}
