/*
 * Builds preset configurations of the shared picker session registered under key 0, so every
 * factory here reconfigures and returns the same ImageSelectSession object until
 * ImageSelectSession.reset drops the registry. Each preset differs in selection limit, camera
 * tile, and crop settings held in the session's ImageCropConfig. The crop presets start from
 * createRectCrop and layer their sizes on top. pruneSelection and mergeSelection then reconcile
 * the session's selected attachments with a caller-owned MediaSettings list in opposite
 * directions: the first trims the session to match the list, the second rewrites the list to match
 * the session.
 */
package com.torleto.client.widget.ImageSelect;

import com.torleto.client.widget.ImageSelect.crop.ImageCropConfig;
import com.torleto.client.widget.ImageSelect.loader.GlideImageLoader;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.entity.media.MediaSettings;

import java.util.ArrayList;

public class ImageSelectHelper
{
    /**
     * Single-image picker with no camera and cropping switched off at both the session and config
     * level, and any previous selection cleared.
     */
    public static ImageSelectSession createSingleSelect()
    {
        // 设置为单选的四方形,剪切尺寸为1600*1600
        ImageSelectSession session = ImageSelectSession.getInstance(0);
        session.setCropEnabled(false);
        session.setImageLoader(new GlideImageLoader());
        session.setShowImages(true);
        session.setShowCamera(false);
        session.setMaxCount(1);

        ImageCropConfig config = session.getCropConfig();
        config.enabled = false;
        config.cropWidth = 1600;
        config.cropHeight = 1600;

        session.clearSelected();

        return session;
    }

    /**
     * Base for the crop presets: rectangle crop style, compressed rather than original images, and
     * an empty selection. Camera visibility and max count are left as the last caller set them, so
     * callers must set those themselves.
     */
    public static ImageSelectSession createRectCrop()
    {
        ImageSelectSession session = ImageSelectSession.getInstance(0);
        session.setCropEnabled(false);
        ImageCropConfig config = session.getCropConfig();
        config.style = ImageCropStyles.RECTANGLE;
        session.setOriginalImage(false);
        session.setImageLoader(new GlideImageLoader());
        session.setShowImages(true);
        session.clearSelected();
        return session;
    }

    public static ImageSelectSession createAvatarCrop()
    {
        // 设置为单选的四方形,剪切尺寸为600*600
        ImageSelectSession session = createRectCrop();
        session.setShowCamera(false);
        session.setMaxCount(1);

        ImageCropConfig config = session.getCropConfig();
        // This enables the config-level crop flag only. createRectCrop left the session-level
        // setCropEnabled at false, and the two flags are stored separately.
        config.enabled = true;
        config.focusWidth = 100;
        config.focusHeight = 100;
        config.cropWidth = 600;
        config.cropHeight = 600;

        return session;
    }

    public static ImageSelectSession createSquareCrop()
    {
        // 设置为单选的四方形,剪切尺寸为1600*1600
        ImageSelectSession session = createRectCrop();
        session.setShowCamera(false);
        session.setMaxCount(1);

        ImageCropConfig config = session.getCropConfig();
        config.enabled = true;
        config.focusWidth = 500;
        config.focusHeight = 500;
        config.cropWidth = 1600;
        config.cropHeight = 1600;
        // A 9999 limit on both sides leaves output size effectively bounded only by the 1600 crop
        // size.
        config.maxWidth = 9999;
        config.maxHeight = 9999;

        return session;
    }

    /**
     * Same settings as createMultiSelect plus 500x500 focus sizes, but clearSelected is never
     * called, so whatever the session already had selected survives into the new configuration.
     */
    public static ImageSelectSession createMultiSelectReset(int maxChoiceCount)
    {
        ImageSelectSession session = ImageSelectSession.getInstance(0);
        session.setCropEnabled(false);
        session.setImageLoader(new GlideImageLoader());
        session.setShowImages(true);
        // The camera tile appears only when more than one pick is allowed. For example, a limit of
        // 1 hides it and a limit of 9 shows it.
        session.setShowCamera(maxChoiceCount > 1);
        session.setMaxCount(maxChoiceCount);
        ImageCropConfig config = session.getCropConfig();
        config.enabled = false;
        config.focusWidth = 500;
        config.focusHeight = 500;
        config.maxWidth = 99999;
        config.maxHeight = 99999;
        config.cropWidth = 1600;
        config.cropHeight = 1600;

        return session;
    }

    public static ImageSelectSession createMultiSelect(int maxChoiceCount)
    {
        ImageSelectSession session = ImageSelectSession.getInstance(0);
        session.setCropEnabled(false);
        session.setImageLoader(new GlideImageLoader());
        session.setShowImages(true);
        session.setShowCamera(maxChoiceCount > 1);
        session.setMaxCount(maxChoiceCount);
        ImageCropConfig config = session.getCropConfig();
        config.enabled = false;
        config.maxWidth = 99999;
        config.maxHeight = 99999;
        config.cropWidth = 1600;
        config.cropHeight = 1600;
        session.clearSelected();

        return session;
    }

    /**
     * Removes from the session every selected attachment that has no isSameAs match in medias,
     * also dropping its path key. A null list, or a list holding only one autoPlay entry, clears
     * the whole selection instead.
     */
    public static synchronized void pruneSelection(ArrayList<MediaSettings> medias, ImageSelectSession session)
    {
        if(medias == null || (medias.size() == 1 && medias.get(0).autoPlay))
        {
            // clear it
            if(session.getSelectedCount() <= 0)
                return;

            session.clearSelected();
            return;
        }

        int count = session.getSelectedCount();
        // This is the session's own list, not a copy, so removing from it here changes the
        // session's selection directly.
        ArrayList<MediaAttachment> items = session.getSelectedItems();
        for(int i = 0; i < count; ++i)
        {
            MediaAttachment attachment = items.get(i);

            boolean bFound = false;
            for(MediaSettings media : medias)
            {
                if(attachment.isSameAs(media))
                {
                    bFound = true;
                    break;
                }
            }
            if(!bFound)
            {
                session.updatePathSelection(attachment, false);
                items.remove(i);
                --count;
                // Stepping back keeps the element that shifted into slot i from being skipped. For
                // example, with selected [A,B,C] and medias holding A and C: B is removed at i=1,
                // count becomes 2, i returns to 0 and then advances to 1, which now holds C.
                --i;
            }
        }

    }

    /**
     * Rewrites medias so its non-autoPlay entries mirror the session's selection. Returns false
     * only when medias is null and true otherwise; medias is modified in place.
     */
    public static boolean mergeSelection(ArrayList<MediaSettings> medias, ImageSelectSession session)
    {
        if(medias == null)
            return false;

        // With nothing selected, every non-autoPlay entry is removed and only autoPlay entries
        // remain.
        if(session.getSelectedCount() <= 0)
        {
            // clean medias
            int count = medias.size();
            for(int i = 0 ; i < count; ++i)
            {
                MediaSettings media = medias.get(i);
                if(!media.autoPlay)
                {
                    medias.remove(i);
                    --i;
                    --count;
                }
            }
            return true;
        }

        ArrayList<MediaAttachment> checkedAttachments = session.getSelectedItems();
        boolean bFound;
        int count = medias.size();
        // clean medias
        for(int i = 0 ; i < count; ++i)
        {
            MediaSettings media = medias.get(i);
            // Both scans stop at the first autoPlay entry, so they rely on the selected media
            // sitting ahead of any autoPlay entries in the list.
            if(media.autoPlay)
                break;

            bFound = false;
            for(MediaAttachment attachment :checkedAttachments)
            {
                if(media.isSameAs(attachment))
                {
                    bFound = true;
                    break;
                }
            }
            if(!bFound)
            {
                medias.remove(i);
                --count;
                --i;
            }
        }

        // The scan bound grows by one with every front insertion, so the entries that were already
        // present stay inside the searched range.
        int index = medias.size();
        for(MediaAttachment attachment :checkedAttachments)
        {
            bFound = false;

            for(int i = 0; i < index; ++i)
            {
                MediaSettings media = medias.get(i);

                if(media.autoPlay)
                    break;

                if(media.isSameAs(attachment))
                {
                    bFound = true;
                    break;
                }
            }
            if(!bFound)
            {
                MediaSettings media = new MediaSettings();
                media.copyFrom(attachment);
                // Inserting at the front reverses the order of newly added items. For example,
                // with new selections X then Y, X is inserted first, then Y goes ahead of it,
                // giving [Y, X, ...] before the existing entries.
                medias.add(0, media);
                ++index;
            }
        }

        return true;
    }
}
