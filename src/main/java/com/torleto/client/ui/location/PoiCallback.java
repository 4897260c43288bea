/*
 * Receives one PoiWrapper result from a location lookup.
 */
package com.torleto.client.ui.location;

import com.torleto.client.entity.location.PoiWrapper;

public interface PoiCallback {
    void onPoiResult(PoiWrapper poiWrapper);
}
