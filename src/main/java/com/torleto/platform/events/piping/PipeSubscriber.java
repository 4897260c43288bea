package com.torleto.platform.events.piping;

/** An EventRegistry under the name some pages use, with subscribe for register. */
public class PipeSubscriber extends EventRegistry {

    public PipeSubscriber subscribe(int code, EventListener listener) {
        register(code, listener);
        return this;
    }

    public PipeSubscriber subscribe(int code, ThreadMode mode, EventListener listener) {
        register(code, mode, listener);
        return this;
    }
}
