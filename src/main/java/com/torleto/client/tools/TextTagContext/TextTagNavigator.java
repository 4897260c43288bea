package com.torleto.client.tools.TextTagContext;

/** TagNavigator under the name the notice dialog uses (TextTagNavigator.openUrl is TagNavigator.openUrl). */
public class TextTagNavigator extends TagNavigator {
}
