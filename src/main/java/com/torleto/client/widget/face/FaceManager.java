/*
 * Holds the face panel's sticker groups as a process-wide singleton, as a list for ordered access
 * and as a map by key. getInstance creates the instance lazily with double-checked locking.
 * getGroups and getGroup synchronize on the instance, and getGroups returns the live list itself.
 */
package com.torleto.client.widget.face;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceManager {

    private List<StickerGroup> groups = new ArrayList<>();
    /**
     * Looked up both by group key and by a sticker's pack id.
     */
    private Map<String, StickerGroup> groupsByKey = new HashMap<>();
    static private FaceManager instance;


    public static FaceManager getInstance() {
        if (instance == null) {
            synchronized (FaceManager.class) {
                if (instance == null) {
                    instance = new FaceManager();
                }
            }
        }
        return instance;
    }

    public FaceManager() {
        initialize();
    }

    private void initialize() {
    }

    public synchronized List<StickerGroup> getGroups() {
        return groups;
    }


    public synchronized StickerGroup getGroup(String key) {
        return groupsByKey.get(key);
    }

    @Nullable
    public String resolveFile(String packId, String fileName) {
        StickerGroup group = FaceManager.getInstance().getGroup(packId);
        if (group == null) {
            return null;
        }
        return null;
    }

    public String getFileUrl(String packId,String fileName)
    {
        // Prefixes the resolved path with the file scheme to form the URL that StickerGridAdapter
        // loads.
        return "file://"+resolveFile(packId,fileName);
    }
}
