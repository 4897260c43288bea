/*
 * Describes a page to share: pageName takes one of four fixed page keys through its setters and is
 * null until one runs, alongside a free name and an enabled flag.
 */
package com.torleto.client.model.param;

public class SharedPageParams {

    private String pageName;
    private String name;
    private boolean enabled;

    public String getName(){return name;}
    public String getPageName(){return pageName;}
    public boolean isEnabled(){return enabled;}

    public void setPaperDetailPage(){
        pageName = "ui_coteric_paper_detail";
    }

    public void setAlbumPhotoPage(){
        pageName = "ui_user_album_photo";
    }

    public void setUserDetailPage(){
        pageName = "ui_user_detail";
    }

    public void setUserDynamicPage(){
        pageName = "ui_user_dynamic_detail";
    }

    public void setName(String name){
        this.name = name;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
}
