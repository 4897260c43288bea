package com.torleto.client.model.param;

/**
 * The album type setter and the photo, sound or video subtype setters write separate fields and
 * combine freely. A praise names the album item (target id) and, for a comment's praise, the comment
 * (id); position carries the praise count that the request moves by one.
 */
public class MediaTypeSetter extends PostParam {
    public long targetId;

    public void setAlbum(){
        typeName = "album";
    }

    /** A praise of one of the item's comments rather than of the item. */
    public void setComment(){
        typeName = "comment";
    }

    public void setPhotoType(){
        subTypeName = "photo";
    }

    public void setSoundType(){
        subTypeName = "sound";
    }

    public void setVideoType(){
        subTypeName = "video";
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setMediaId(long id) {
        setTargetId(id);
    }

    /** The album item: the target id, or the id where only that names it (a removal). */
    public long getMediaId() {
        return targetId > 0 ? targetId : getId();
    }

    /** The comment whose praise this is. */
    public long getMediaKey() {
        return getId();
    }

    /** True for a comment's praise, which is kept by comment id. */
    public boolean isDirect() {
        return "comment".equals(typeName);
    }

    /** The media kind: photo, sound or video. */
    public String getType() {
        return subTypeName;
    }

    /** The media kind as the album requests send it (method). */
    public String getMethod() {
        return subTypeName;
    }

    public boolean isAdd() {
        return isFlagged();
    }
}
