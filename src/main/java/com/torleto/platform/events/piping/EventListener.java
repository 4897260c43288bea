package com.torleto.platform.events.piping;

/**
 * Receives the events of a pipe: the event code, the posted data and the extra value handed on
 * with it (null when none was given).
 */
public interface EventListener<T extends Integer> {
    void onEvent(T code, Object data, Object extra);
}
