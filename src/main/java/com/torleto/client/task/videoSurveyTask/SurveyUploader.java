package com.torleto.client.task.videoSurveyTask;

import app.callback.Task;
import app.json.StringUtils;

import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.storage.SurveyTaskCache;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.libs.Media.MediaFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SurveyUploader {

    /**
     * 鉴图前生成缩略图，并将原文件改名
     *
     * @return 改名后的文件路径，失败时为原路径
     */
    public static String prepareMedia(SurveyEntry entry) {
        ParamsBase paramsBase = new ParamsBase();
        paramsBase.setFilePath(entry.filePath);
        paramsBase.prepare();
        ImageCompressor imageCompressor = new ImageCompressor();
        if (imageCompressor.load(paramsBase.filePath)) {
            imageCompressor.setRotation(entry.rotation, 0);
            if (entry.maxSizeKb > 0) {
                // The limit is in KB, so 200 becomes 204800 bytes; 0 or less leaves the
                // compressor's default.
                imageCompressor.setMaxSize(entry.maxSizeKb * 1024);
            }
            if (imageCompressor.compress(1, entry.quality) == 1) { // 成功，返回 1
                paramsBase.setLocalPath(imageCompressor.getOutputPath());
            }
            if (renameWithSuffix(entry.filePath, "media")) {//对原始图片改名
                // "/dir/a.jpg" becomes the media path of "a.media"; this is the same name
                // renameWithSuffix built.
                String f = entry.filePath.substring(entry.filePath.lastIndexOf("/") + 1, entry.filePath.lastIndexOf(".")) + ".media";
                return MediaFileUtil.getMediaPath(f);
            }
        }
        return entry.filePath;
    }

    private static boolean renameWithSuffix(String fullPath, String newSuffix) {
        if (StringUtils.isEmpty(fullPath)) {
            return false;
        }
        if (StringUtils.isEmpty(newSuffix)) {
            return false;
        }
        try {
            File si = new File(fullPath);
            String newFileName = fullPath.substring(fullPath.lastIndexOf("/") + 1, fullPath.lastIndexOf("."));
            newFileName += "." + newSuffix;
            return si.renameTo(new File(MediaFileUtil.getMediaPath(newFileName)));
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * 批量上传队列中到期的文件，成功后删除本地文件
     */
    public static void uploadEntries(List<SurveyEntryGroup> entries) {
        // Iterates a snapshot because removeItem can change the live queue during this loop.
        List<SurveyEntryGroup> copyList = new ArrayList<>();
        for (SurveyEntryGroup entry : entries) { //AVOID concurrent modification
            copyList.add(entry);
        }
        if (copyList.size() < 1) {
            return;
        }
        for (SurveyEntryGroup entry : copyList) {
            if (entry.files.size() < 1) {
                continue;
            }
            if (!entry.urgent) {
                // A non-urgent group waits delaySeconds since its last run; with 60 s it needs
                // 60000 ms to pass.
                if (System.currentTimeMillis() - entry.lastRunTime < (1000 * entry.delaySeconds)) {//未到点，不执行
                    continue;
                }
            }
            String cosKey = entry.key;
            List<String> allFiles = new ArrayList<>();
            for (String f : entry.files) {
                allFiles.add(f);
            }
            // The files are taken out of the group before uploading. Files added during the upload
            // stay for the next pass, and an emptied group is dropped by processQueue.
            for (String f : allFiles){
                entry.files.remove(f);
            }
            if (entry.mediaParam != null) {//如果时限过了，就失效重新拉取最新
                // offset is compared as a millisecond timestamp; once the elapsed seconds reach
                // expireSeconds, new parameters are fetched.
                if ((System.currentTimeMillis() - entry.mediaParam.offset) / 1000 >= entry.mediaParam.expireSeconds) {
                    entry.mediaParam = null;
                }
            }
            if (null == entry.mediaParam) { //重新拉取鉴黄参数
                Task mediaTask = ClientConfigLoader.loadVoiceConfig(61);
                if (mediaTask.getValue() != null && mediaTask.getValue() instanceof ParamsBase) {
                    entry.mediaParam = (ParamsBase) mediaTask.getValue();
                } else {
                    // Leaves the whole pass, so later groups wait for the next wake-up.
                    entry.files.addAll(allFiles);
                    return;//无法获取鉴黄参数，则放弃后续步骤
                }
            }
            MediaSettings settings = new MediaSettings();
            settings.setSign(entry.mediaParam.sign);
            settings.setRemark(entry.mediaParam.remark);
            // A key that is not numeric becomes target id 0.
            settings.setId(StringUtils.parseLong(cosKey, 0L));
            settings.isSurvey = true;
            settings.build();
            Task task = RequestHelper.requestWithList(settings, allFiles);
            entry.lastRunTime = System.currentTimeMillis();
            boolean uploaded = false;
            try {
                // Only on a successful upload are the local files deleted and their parent
                // directory recorded. clearCache uses that directory later.
                if ((Boolean) task.getTag() && allFiles.size() > 0) {
                    uploaded = true;
                    String saveLoc = allFiles.get(0);
                    saveLoc = saveLoc.substring(0, saveLoc.lastIndexOf("/"));
                    AppPreferences.setSaveLocation(saveLoc);
                    for (int x = 0; x < allFiles.size(); x++) {
                        File fImage = new File(allFiles.get(x));
                        if (fImage.exists()) {
                            fImage.delete();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (!uploaded) {
                entry.files.addAll(allFiles);
            }
            entry.lastRunTime = System.currentTimeMillis();
            // Urgent groups are removed after a successful upload.
            if (entry.urgent && uploaded) {
                SurveyQueue.removeItem(cosKey); //加急的任务上传后从队列删除
            }
        }
    }

    /**
     * 清理用户上传缓存
     */
    public static void clearCache() {
        ImageLoadHelper.deleteRecursive(MediaFileUtil.getMediaPath(""), true);
        String imageSaveLocation = AppPreferences.getSaveLocation();
        if (!StringUtils.isEmpty(imageSaveLocation)) {
            ImageLoadHelper.deleteRecursive(imageSaveLocation, true);
        }
        SurveyTaskCache.hasRecords();
    }

}
