package com.torleto.platform.enums;

/** The button a user picked in a dialog. */
public enum DialogPick {
    ok, cancel
}
