package com.torleto.platform.enums;

/** The icon a dialog shows. */
public enum DialogsIco {
    None, General, Logo, LoadIng, Error, Warning
}
