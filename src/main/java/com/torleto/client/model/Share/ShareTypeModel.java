package com.torleto.client.model.Share;

/**
 * 分享方式：分享面板、应用内、短信、微信好友、朋友圈、QQ、QQ空间、微博
 */
public enum ShareTypeModel {
    boardPanel, app, sms, weixinFirnd, weixinCircle, qq, qqzone, weibo
}
