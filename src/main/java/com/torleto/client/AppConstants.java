package com.torleto.client;

import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

/**
 * The app's fixed texts (filled from resources by ResourceStringsInit and here) and its QQ app id.
 * The channel names are the words that the chat notices and notifications put in their texts.
 */
public class AppConstants {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public String appLabel;
    public String tipText;
    public String messageText;
    public String messageDetail;
    public String noticeText;

    public String appName = ResUtils.getString(R.string.app_name);
    public String titlePrefix = appName;
    public String assistantName = ResUtils.getString(R.string.channel_assistant_name);
    public String currencyName = ResUtils.getString(R.string.channel_currency_name);
    public String soundCallName = ResUtils.getString(R.string.channel_sound_call_name);
    public String peerName = ResUtils.getString(R.string.channel_peer_name);
    public String goldName = ResUtils.getString(R.string.channel_gold_name);
}
