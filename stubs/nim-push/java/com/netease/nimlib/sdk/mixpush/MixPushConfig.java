// Stand-in for the IM SDK's vendor push settings (mixpush): plain fields handed to the IM options.
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwCertificateName;
    public String vivoCertificateName;
}
