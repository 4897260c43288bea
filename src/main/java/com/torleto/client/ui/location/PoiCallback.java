package com.torleto.client.ui.location;

import com.torleto.client.l.location.PoiWrapper;

/**
 * Receives one wrapped point of interest.
 */
public interface PoiCallback {
    void onPoiResult(PoiWrapper poiWrapper);
}
