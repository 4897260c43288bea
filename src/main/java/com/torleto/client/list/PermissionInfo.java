package com.torleto.client.list;

import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

/**
 * Turns a permissionType code into a description, an icon and a display name. It uses three
 * parallel switches over the same five codes: 5, 2, 1, 9 and 6.
 */
public class PermissionInfo {

    public int permissionType;

    public String getDescription() {
        String text = "";
        // Descriptions are fixed literals rather than string resources; an unknown code returns an
        // empty string.
        switch (permissionType) {
            case 5:
                text = "开启定位全线，方便为您推荐附近用户的动态";
                break;
            case 2:
                text = "开启相机使用权限，方便开启聊天，发布图片等功能";
                break;
            case 1:
                text = "开启文件存储权限，方便使用保存等功能";
                break;
            case 9:
                text = "开启电话使用权限，方便读取手机状态、网络信息等";
                break;
            case 6:
                text = "开启麦克风使用权限，方便开启语音通话，音频内容等功能";
                break;
        }
        return text;
    }

    public int getIconRes() {
        // The default drawable is what any code outside the five cases gets.
        int iconRes = R.drawable.bg_image_default;
        switch (permissionType) {
            case 5:
                iconRes = R.drawable.icon_pop_grant_loc;
                break;
            case 2:
                iconRes = R.drawable.icon_pop_grant_photo;
                break;
            case 1:
                iconRes = R.drawable.icon_pop_grant_storage;
                break;
            case 9:
                iconRes = R.drawable.icon_pop_grant_phone;
                break;
            case 6:
                iconRes = R.drawable.icon_pop_grant_mic;
                break;
        }
        return iconRes;
    }

    public String getName() {
        // Names come from string resources; an unknown code yields "". Adding a code means adding
        // a case to all three switches so they stay in step.
        String name = "";
        switch (permissionType) {
            case 5:
                name = ResUtils.getString(R.string.permission_name_location);
                break;
            case 2:
                name = ResUtils.getString(R.string.permission_name_camera);
                break;
            case 1:
                name = ResUtils.getString(R.string.permission_name_storage);
                break;
            case 9:
                name = ResUtils.getString(R.string.permission_name_phone_info);
                break;
            case 6:
                name = ResUtils.getString(R.string.permission_name_microphone);
                break;
        }
        return name;
    }
}
