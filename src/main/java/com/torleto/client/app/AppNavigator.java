package com.torleto.client.app;

import com.torleto.client.uiBase.ActivityNavigator;

/**
 * The navigator under the name some pages use: AppNavigator.getInstance() is
 * ActivityNavigator.getInstance(), the ViewNavigator that AppManager.init creates.
 */
public abstract class AppNavigator extends ActivityNavigator
{
    private AppNavigator()
    {
    }
}
