/*
 * Carries what one share needs: image, title, text, link and page URLs, the target channel, a
 * checked flag, a count and extra data. A new instance targets the board panel with nothing
 * checked. The channel is set either directly or from a short name through setShareTypeByName.
 */
package com.torleto.client.model.Share;

public class ShareInfo {

    private String imageUrl;
    private String title;
    private String content;
    private String linkUrl;
    private String pageUrl;
    private boolean checked;
    private ShareTypeModel shareType;
    private int shareCount;
    private String extra;

    public ShareInfo(){
        shareType = ShareTypeModel.boardPanel;
        shareCount = 0;
        checked = false;
    }
    public String getImageUrl() {
        return imageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setLinkUrl(String linkUrl){this.linkUrl = linkUrl;}

    public boolean isChecked(){ return checked;}

    public String getLinkUrl(){return linkUrl;}

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String tile) {
        this.title = tile;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getPageUrl(){
        return pageUrl;
    }

    public void setShareTypeByName(String name) {
        // Maps the short channel names to ShareTypeModel values. An unknown name leaves the
        // current type as it was, and a null name throws NullPointerException, as any switch on a
        // null String does.
        switch (name){
            case "app":shareType = ShareTypeModel.app;
                break;
            case "sms":shareType = ShareTypeModel.sms;
                break;
            case "wxuser":shareType = ShareTypeModel.weixinFirnd;
                break;
            case "wxmms":shareType = ShareTypeModel.weixinCircle;
                break;
            case "qq":shareType = ShareTypeModel.qq;
                break;
            case "qqzone":shareType = ShareTypeModel.qqzone;
                break;
            case "weibo":shareType = ShareTypeModel.weibo;
                break;
        }
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ShareTypeModel getShareType() {
        return shareType;
    }

    public String getExtra() {
        return extra;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setShareType(ShareTypeModel shareType) {
        this.shareType = shareType;
    }
}
