/*
 * List parameters with named setters: gift, gratuity and praise write the category, while photo,
 * sound and video write the sub-category, so one of each can be combined.
 */
package com.torleto.client.model.param;

public class GiftMediaParams extends CommonParams {

    public void setGift() {
        category = "gift";
    }

    public void setGratuity() {
        category = "gratuity";
    }

    public void setPhoto(){
        subCategory = "photo";
    }

    public void setSound(){
        subCategory = "sound";
    }

    public void setVideo() {
        subCategory = "video";
    }

    public void setPraise(){
        category = "praise";
    }
}
