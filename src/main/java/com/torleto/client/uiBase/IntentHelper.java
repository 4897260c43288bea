package com.torleto.client.uiBase;

/** IntentFactory under the name the user card dialog uses. */
public class IntentHelper extends IntentFactory {
}
