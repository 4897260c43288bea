/*
 * Notices for a face page view being attached or detached.
 */
package com.torleto.client.widget.face;

import android.view.View;

public interface FaceViewCallback {

    void onPageViewAttached(View pageView);

    void onPageViewDetached(View pageView);
}
