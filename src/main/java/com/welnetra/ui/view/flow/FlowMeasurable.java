package com.welnetra.ui.view.flow;

/**
 * Reports content length along the axis; FlowLayout returns its adapter-computed total.
 */
public interface FlowMeasurable {
    int getContentLength();
}
