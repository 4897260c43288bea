package com.torleto.platform.events.piping;

/** An EventRegistry under the name some pages use. */
public class PipeListenerSet extends EventRegistry {
}
