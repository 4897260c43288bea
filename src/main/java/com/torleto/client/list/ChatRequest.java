package com.torleto.client.list;

/**
 * Bundles an action queue, a small and a large config item; all start null.
 */
public class ChatRequest {

    public ChatActionQueue queue = null;
    public ConfigItemSmall target = null;

    public ConfigItemLarge largeItem = null;


}
