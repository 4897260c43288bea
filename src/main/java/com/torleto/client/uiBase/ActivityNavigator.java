/*
 * Base for opening screens by ViewType. Subclasses supply the intent, request code, title resource
 * and entity for each type, and the shared methods start activities with the intent that
 * createIntent returns. The single instance is reached through getInstance, which casts the static
 * instance field and returns null until something assigns it. Every open method does nothing when
 * the context or activity is null.
 */
package com.torleto.client.uiBase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torleto.client.uiBase.activity.EntityActivity;

public abstract class ActivityNavigator
{
    protected static Object instance = null;

    protected ActivityNavigator()
    {

    }

    public static ActivityNavigator getInstance()
    {
        return (ActivityNavigator) instance;
    }

    public void open(ViewType type, Context context, Intent intent)
    {
        if (context == null)
        {
            return;
        }
        context.startActivity(createIntent(type, context, intent));
    }

    public void openForResult(ViewType type, Activity activity, Intent intent, int requestCode)
    {
        if (activity == null)
        {
            return;
        }
        activity.startActivityForResult(createIntent(type, activity, intent), requestCode);
    }

    /**
     * Starts cls directly, without createIntent. A null intent is replaced by an empty one, so
     * extras are optional.
     */
    public void openForResult(Class cls, Activity activity, Intent intent, int requestCode)
    {
        if (activity == null)
        {
            return;
        }
        if (intent == null)
        {
            intent = new Intent();
        }
        intent.setClass(activity, cls);
        activity.startActivityForResult(intent, requestCode);
    }

    public void openClassForResult(Class cls, Activity activity, Intent intent, int requestCode)
    {
        openForResult(cls, activity, intent, requestCode);
    }

    public void startForResult(ViewType type, Activity activity, Intent intent, int requestCode)
    {
        openForResult(type, activity, intent, requestCode);
    }

    public abstract int getRequestCode(ViewType type);

    public abstract Object createEntity(ViewType type, EntityActivity activity, Intent intent);

    public abstract int getTitleRes(ViewType type);

    public abstract Intent createIntent(ViewType type, Context context, Intent intent);

}
