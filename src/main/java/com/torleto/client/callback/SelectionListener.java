/*
 * Receives a time range each time it is selected or deselected.
 */
package com.torleto.client.callback;

import com.torleto.client.entity.timing.TimeRange;

public interface SelectionListener {
    void onSelected(TimeRange item);
    void onDeselected(TimeRange item);
}
