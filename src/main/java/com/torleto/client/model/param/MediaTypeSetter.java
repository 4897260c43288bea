package com.torleto.client.model.param;

/**
 * The album type setter and the photo, sound or video subtype setters write separate fields and
 * combine freely.
 */
public class MediaTypeSetter extends PostParam {

    public void setAlbum(){
        typeName = "album";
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
}
