package com.torleto.client.config;

/**
 * Switches the server sets for the app. directOrder: the private chat menu's order goes straight
 * to the order request, without the confirm dialog; nothing turns it on, so the dialog is shown.
 */
public class ServerConfig {
    private static boolean directOrder = false;

    public static boolean isDirectOrder() {
        return directOrder;
    }
}
