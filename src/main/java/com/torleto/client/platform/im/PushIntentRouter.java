/*
 * Turns a parsed push message into an Intent that opens the chat screen for the push's uid,
 * carrying over the extras of a given intent.
 */
package com.torleto.client.platform.im;

import android.content.Context;
import android.content.Intent;

import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;

public class PushIntentRouter {
    public static Intent resolveIntent(Context context, PushMessageInfo pushMessage, Intent intent) {
        Intent i = null;
        long id = pushMessage.uid;
        // cmd 200000 and 200001, and any uid of 0 or less, return null.
        switch (pushMessage.cmd) {
            case 200000:
            case 200001: {
            }
            break;
            default: {
                if (id > 0) {
                    Intent param = IntentFactory.intentForId(id);
                    // Extras of the incoming intent are merged into the id intent before
                    // navigation builds the final one.
                    if (intent != null)
                        param.putExtras(intent);
                    i = ActivityNavigator.getInstance().createIntent(ViewType.AChating, context, param);
                }
            }
            break;
        }
        return i;
    }
}
