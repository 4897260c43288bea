package com.torleto.client.local.account;

/**
 * The account that the login page fills in: its user name, stored password and whether it signed
 * in with the private mode.
 */
public class SavedAccount {
    public String userName;
    public String password;
    public boolean verified;
}
