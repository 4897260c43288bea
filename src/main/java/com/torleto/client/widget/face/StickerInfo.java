/*
 * Identifies a sticker by pack id and file name. equals compares both fields, and this code gives
 * them no setters.
 */
package com.torleto.client.widget.face;

public class StickerInfo {
    private String packId;
    private String fileName;

    public String getPackId() {
        return packId;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && obj instanceof StickerInfo)
        {
            StickerInfo st = (StickerInfo)obj;
            if (st.getPackId().equals(packId) && st.getFileName().equals(fileName))
            {
                ret = true;
            }
        }
        return ret;
    }
}
