package com.torleto.platform.events.piping;

/** The app's event pipe under the name some callers use; getInstance() gives the one EventBus. */
public class PipingBus extends EventBus {
    private PipingBus() {
    }
}
