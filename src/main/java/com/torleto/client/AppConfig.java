package com.torleto.client;

/**
 * The app's build settings: sign-in and payment ids (filled in by a subclass such as WxAppConfig),
 * how upgrades are installed, and the id of the dynamic set on top.
 */
public class AppConfig extends DataProvider {
    public static final String QQ_APP_ID = AppConstants.QQ_APP_ID;
    /** 0: no upgrade in the app; 1: upgrade from a context; 2: upgrade from the activity. */
    public static int upgradeType = 1;
    private static boolean release = true;
    private static boolean thirdLoginHidden = false;
    private static long dynamicSetTopId;

    public String wxAppId;
    public String wxAppSecret;
    public String wxPartnerId;
    public String wxKey;
    public int payWay;
    public String qqAppId = QQ_APP_ID;
    public String umengPushSecret;
    public String pushKey;

    public static boolean isRelease() {
        return release;
    }

    public static boolean isThirdLoginHidden() {
        return thirdLoginHidden;
    }

    public static void setDynamicSetTopId(long id) {
        dynamicSetTopId = id;
    }
}
