package com.torleto.client.ui.page;

/**
 * Page state that starts over with the UI (AppManager.initUiState). The app keeps no page state
 * beyond the activity stack, which ActivityStack.initialize resets beside it.
 */
public class PageManager {

    public static void reset() {
    }
}
