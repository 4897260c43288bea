package com.torleto.client.uiBase;

import android.content.Intent;

/** Intents for the login pages' navigation, built by IntentFactory. */
public class ViewParams {

    public static Intent ofJson(String json) {
        return IntentFactory.intentForObj(json);
    }

    /** The register screen's source, step index and the third-party result as JSON. */
    public static Intent ofRegister(int source, int index, String json) {
        return IntentFactory.intentForSourceIndObj(source, index, json);
    }

    /** The account typed on the login page, as a username intent, with its password. */
    public static Intent ofAccount(String account, String password) {
        Intent intent = IntentFactory.intentForUsername(account);
        intent.putExtra("password", password);
        return intent;
    }
}
