package com.torleto.client.platform.im;

/**
 * How long ImSendQueue waits for a queued message, by PendingMessage.type: type 4 is a text
 * message, type 5 one with an attachment, which needs the file sent first and so gets longer.
 */
public class MessageTimeouts {

    /** Time in ms that a message may wait in the send queue before it is reported failed. */
    public static long retryIntervalFor(int type) {
        return type == 5 ? 60000L : 30000L;
    }

    /** Time in ms that a sent message waits for the IM service's status before it is reported failed. */
    public static long expireAfterFor(int type) {
        return type == 5 ? 120000L : 30000L;
    }
}
