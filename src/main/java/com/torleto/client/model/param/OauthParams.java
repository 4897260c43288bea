package com.torleto.client.model.param;

/**
 * Third-party login data: the provider method ("oaqq" or "oawx"), an open-app type, the open and
 * union ids, a code and free-form extra data.
 */
public class OauthParams {
    public String method;
    public String oaType;
    public String openId;
    public String valCode;
    public Object extraData;
    public String unionId;
    public String getMethod(){
        return method;
    }
    public String getOaType(){return oaType;}
    public String getOpenId(){return openId;}
    public Object getExtraData(){
        return extraData;
    }
    public String getUnionId(){return unionId;}
    public String getValCode(){return valCode;}
    /**
     * Constant-first equals: a null method makes both isQq and isWx false.
     */
    public boolean isQq(){return "oaqq".equals(method);}
    public boolean isWx(){return "oawx".equals(method);}
    public void setOpenAppType(){oaType = "openApp";}
    public void setQq(){method = "oaqq";}
    public void setWx(){method = "oawx";}
    @Override
    public String toString(){
        // Fields that were never set print as "null", and the first label keeps the spelling
        // "mothod".
        return "mothod:" + method + ";oatype:" + oaType + ";openid:" + openId + ";unionid:" + unionId + ";valcode:" + valCode;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setValCode(String valCode) {
        this.valCode = valCode;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
