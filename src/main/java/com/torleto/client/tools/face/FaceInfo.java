/*
 * Describes one face group by its FaceType. Server types keep a server id and the built-in type
 * keeps a default id, and both derive a resource key through FaceHelper.getFaceKey. The group's
 * item names load on the first count, lookup or contains call, and only DefaultFace has a local
 * list, filled from DefaultFaceList.
 */
package com.torleto.client.tools.face;

import com.torleto.jtycore.R;

import java.util.ArrayList;

public class FaceInfo {
    public FaceType type = FaceType.NONE;
    /**
     * 资源图标路径
     */
    private String resourcePath = "";
    /**
     * 表情服务器标识ID
     */
    public int serverId = 0;
    /**
     * 内置表情标识
     */
    private int defaultId = -1;
    /**
     * 表情分组名称
     */
    private String label = "";
    /**
     * 分组子项列表
     */
    private ArrayList<String> items = null;

    private boolean loaded = false;

    public FaceInfo(FaceType type, int faceId) {
        this.type = type;
        // NONE matches no case and keeps serverId 0, defaultId -1 and an empty path.
        switch (type) {
            case ServerFace:
            case ServerGifFace:
                this.serverId = faceId;
                this.resourcePath = FaceHelper.getFaceKey(type, faceId);
                break;
            case DefaultFace:
                this.defaultId = faceId;
                this.resourcePath = FaceHelper.getFaceKey(type, faceId);
                break;
        }
    }

    public int getItemCount() {
        if (!loaded)
            load();
        // For types with no local list, load leaves loaded false and items an empty list, so the
        // count is 0 and each call repeats load.
        return items.size();
    }

    public String getItem(int i) {
        if (!loaded)
            load();
        // Out-of-range indexes return null instead of throwing.
        if (i >= 0 && i < this.items.size())
            return this.items.get(i);
        return null;
    }

    public String getResourcePath() {
        return this.resourcePath;
    }

    public int getDefaultId() {
        return this.defaultId;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean containsItem(String item) {
        if (!loaded)
            load();
        return this.items.contains(item);
    }

    public int getIconRes() {
        return R.drawable.ic_menu_face_black;
    }

    public boolean load() {
        if (loaded)
            return true;
        items = new ArrayList<String>(60);
        if (isLocal()) {
            loaded = loadItems(type, items);
        }
        return loaded;
    }

    public boolean isLocal() {
        return type != FaceType.ServerFace &&
                type != FaceType.ServerGifFace;
    }

    /**
     * 初始化目录列表
     */
    private boolean loadItems(FaceType type, ArrayList<String> items) {
        switch (type) {
            case DefaultFace:
                DefaultFaceList.fill(items);
                return true;
            default:
                return false;
        }
    }


}
