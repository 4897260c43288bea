/*
 * Base parameters whose category is set to photo, sound or video through three named setters.
 */
package com.torleto.client.model.param;

public class MediaTypeParams extends BaseParams {

    public void setPhoto() {
        category = "photo";
    }

    public void setSound() {
        category = "sound";
    }

    public void setVideo() {
        category = "video";
    }

}
