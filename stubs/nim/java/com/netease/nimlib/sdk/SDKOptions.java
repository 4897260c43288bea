// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk;

/** Settings handed to NIMClient.config; the stand-in keeps them as given. */
public class SDKOptions {
    public String sdkStorageRootPath;
    public String databaseEncryptKey;
    public boolean preloadAttach;
    public boolean sessionReadAck;
    public boolean animatedImageThumbnailEnabled;
    public boolean asyncInitSDK;
    public boolean reducedIM;
    public boolean checkManifestConfig;
    public boolean enableTeamMsgAck;
    /** The vendor push settings (a com.netease.nimlib.sdk.mixpush.MixPushConfig of the push stand-in). */
    public Object mixPushConfig;
}
