package com.torleto.client;

/** The app's fixed texts (filled from resources by ResourceStringsInit) and its QQ app id. */
public class AppConstants {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public String appLabel;
    public String tipText;
    public String messageText;
    public String messageDetail;
    public String noticeText;
}
