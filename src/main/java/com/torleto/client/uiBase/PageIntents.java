package com.torleto.client.uiBase;

/** IntentFactory under the name the recharge page uses. */
public class PageIntents extends IntentFactory {
}
