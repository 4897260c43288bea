// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk.msg.model;

/** A message sent to every online account; the app reads none of its fields. */
public class BroadcastMessage {
}
