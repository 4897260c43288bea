package com.torleto.platform.events.piping;

/** The pipe listener under the name some pages use; the same as EventListener. */
public interface PipeListener extends EventListener<Integer> {
}
