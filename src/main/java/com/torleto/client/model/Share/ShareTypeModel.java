package com.torleto.client.model.Share;

/** Where a share goes: the panel of choices or one target. */
public enum ShareTypeModel {
    boardPanel, weixinFirnd, weixinCircle, qq, qqzone, weibo, sms, app
}
