/*
 * Base page for the client that reports each page's visible time to PageTracker under its page
 * name and gates actions behind login. markResumed and markPaused send matching start and end
 * events, so setPageName should be called before the page is first resumed; otherwise the events
 * carry the initial name.
 */
package com.torleto.client.uiBase;

import android.content.Context;

import com.torleto.client.app.UserSession;
import com.torleto.client.ui.PageTracker;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.platform.ui.BasePage;
import com.torleto.platform.ui.SuperActivity;

public abstract class ClientPage extends BasePage
{


    public ClientPage(Context context)
    {
        super(context);
    }

    public ClientPage(SuperActivity runtimeActivity)
    {
        super(runtimeActivity);
    }


    private String pageName = "";

    public void setPageName(String pageName)
    {
        this.pageName = pageName;
    }


    /**
     * Returns whatever UserSession.requireLogin returns for the given level, passing true for both
     * of its flags.
     */
    public boolean checkPermission(int level)
    {
        if (!UserSession.requireLogin(getActivity(), true, true, level))
        {
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    public void create()
    {
        unregisterPipeListener();
    }

    @Override
    public void markPaused()
    {
        super.markPaused();
        PageTracker.trackPageEnd(pageName);
    }

    @Override
    public void markResumed()
    {
        super.markResumed();
        PageTracker.trackPageStart(pageName);
    }


    public boolean checkLogin()
    {
        return checkPermission(3);
    }

    /**
     * Narrows the host to BaseActivity; a page hosted by any other activity type fails this cast.
     */
    @Override
    public BaseActivity getActivity()
    {
        return (BaseActivity) super.getActivity();
    }


}
