package com.renlazo.colorsplash.listeners;

/**
 * Reports a slider's position, 0 to 100.
 */
public interface OnPositionChangeListener {
    void onPositionChanged(float position);
}
