package com.torleto.client;

/** What the app is built for: its distribution channel name. */
public class DataProvider {
    public static String channelName = "official";
}
