package com.torleto.client.tools.appNewTip;

/** The "new" marks that AppNewTipManager keeps, stored under their names. */
public enum AppNewTipType {
    NONE, Tab_0, Tab_1, Tab_2, Set_Me_Comment, Set_Me_About, Set_About_Update
}
