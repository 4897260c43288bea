package com.torleto.client.net.api;

import app.callback.Task;

import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.model.param.SharedPageParams;
import com.torleto.client.model.param.ShareStateParams;

/**
 * Share reports of the post page: the post's share state goes to the server's share result
 * (shareok.php) as the post detail page's share, through ClientConfigLoader.bindAccount. The tag
 * tells whether the server took it.
 */
public class ShareRequests {

    public static Task send(ShareStateParams params) {
        SharedPageParams target = new SharedPageParams();
        target.setName(params.id);
        target.setUserDynamicPage();
        target.setEnabled(params.shared);
        return ClientConfigLoader.bindAccount(target);
    }
}
