package com.torleto.client.list.menu;

/** The same record as com.torleto.client.entity.menu.ShareInfo, under the name its callers import. */
public class ShareInfo extends com.torleto.client.entity.menu.ShareInfo {
}
