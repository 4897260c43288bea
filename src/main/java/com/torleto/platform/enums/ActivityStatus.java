package com.torleto.platform.enums;

/** Life-cycle state of a page or activity. */
public enum ActivityStatus {
    Create, Runing, Paused, Hidden, Stoped, Finish, Killed
}
