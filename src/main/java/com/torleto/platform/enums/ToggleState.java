package com.torleto.platform.enums;

/** State of a toggle button. */
public enum ToggleState {
    ON, OFF, DISABLE
}
