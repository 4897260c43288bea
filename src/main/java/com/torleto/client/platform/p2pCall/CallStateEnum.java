package com.torleto.client.platform.p2pCall;

/**
 * States of a call as CallChatManager runs it: created and not yet dialled, ringing out or in,
 * connecting, connected (audio, video, video with the camera off, switching between the two), and
 * hanging up.
 */
public enum CallStateEnum {
    INVALID,
    CREATECALL,
    CREATECALLING,
    OUTGOING_AUDIO_CALLING,
    OUTGOING_VIDEO_CALLING,
    INCOMING_AUDIO_CALLING,
    INCOMING_VIDEO_CALLING,
    AUDIO_CONNECTING,
    VIDEO_CONNECTING,
    AUDIO,
    VIDEO,
    VIDEO_OFF,
    OUTGOING_AUDIO_TO_VIDEO,
    INCOMING_AUDIO_TO_VIDEO,
    HANGUPING,
    HANGUPEND
}
