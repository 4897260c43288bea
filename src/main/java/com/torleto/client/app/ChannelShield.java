/*
 * Version and channel gates. Each allowsFeature check compares the client's major version with
 * fixed codes. It lets the feature through unless the version matches and the shield settings have
 * version shielding on. getChannelId supplies the channel name, with a default.
 */
package com.torleto.client.app;

import app.core.AppContext;
import app.json.StringUtils;

import com.torleto.client.natives.WorkFactory;

public class ChannelShield {
    static String channelCache;

    public static String appendChannelSuffix(String string) {
        return string + getSuffixCode();
    }

    public static boolean isVersion1016() {
        return 1016 == UserSession.getVersionMajor();
    }

    public static boolean allowsFeature1010() {
        // For example, major 1010 with m_versionShield true gives false, while any other major, or
        // shielding off, gives true.
        return 1010 != UserSession.getVersionMajor() || !AppContext.getShieldInfo().m_versionShield;
    }

    public static boolean allowsFeature1016() {
        return 1016 != UserSession.getVersionMajor() || !AppContext.getShieldInfo().m_versionShield;
    }

    public static boolean allowsFeature1002() {
        int version = UserSession.getVersionMajor();
        // Two versions are gated here; either one being shielded blocks the feature.
        return (1002 != version && 1011 != version) || !AppContext.getShieldInfo().m_versionShield;
    }

    /**
     * Falls back to "dravirix" when empty; the result is cached for the life of the process.
     */
    public static String getChannelId() {
        if (channelCache != null)
            return channelCache;
        String channel = WorkFactory.a();
        if (StringUtils.isEmpty(channel))
            channel = "dravirix";
        channelCache = channel;
        return channel;
    }

    public static boolean allowsFeature1001() {
        return 1001 != UserSession.getVersionMajor() || !AppContext.getShieldInfo().m_versionShield;
    }

    public static boolean allowsVersionGate() {
        return 1001 != UserSession.getVersionMajor() || !AppContext.getShieldInfo().m_versionShield;
    }

    /**
     * Always 0, so appendChannelSuffix adds "0" to its argument.
     */
    public static int getSuffixCode() {
        return 0;
    }
}
