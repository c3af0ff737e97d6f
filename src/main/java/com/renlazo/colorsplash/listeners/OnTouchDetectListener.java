package com.renlazo.colorsplash.listeners;

/**
 * Touches on an edit view, reported to its activity.
 */
public interface OnTouchDetectListener {
    void onTouchDown();

    void onTouchMove();

    void onTouchUp();

    /** A touch arrived while the view's touches are turned off. */
    void onTouchDisabled();

    /** A double tap on a selected text sticker. */
    void onTextDoubleTap();
}
