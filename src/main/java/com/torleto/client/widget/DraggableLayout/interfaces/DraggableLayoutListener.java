package com.torleto.client.widget.DraggableLayout.interfaces;

/** What a DraggableLayout reports while its content is dragged and when the drag ends. */
public interface DraggableLayoutListener {
    /** The content's current drag offset in pixels (0 when it rests). */
    void onDragStateChanged(int offset);

    /** Dragged down far enough: show the previous item. */
    void showPrevious();

    /** Dragged up far enough: show the next item. */
    void hide();

    /** The layout closed (closeWithAnimation finished). */
    void close();

    boolean isOpen();
}
