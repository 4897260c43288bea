package com.torleto.client.platform.p2pCall.bridge;

/** Handed to a call view beside its activity; the views call nothing on it. */
public class CallBridge {
}
