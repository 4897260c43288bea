package com.torleto.client.list.user;

public class WalletInfo {
    public String type;
    public int limit;
}
