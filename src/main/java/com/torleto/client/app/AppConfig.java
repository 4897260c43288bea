package com.torleto.client.app;

/** The app's build settings, under the name its callers in this package's users import. */
public class AppConfig extends com.torleto.client.AppConfig {
}
