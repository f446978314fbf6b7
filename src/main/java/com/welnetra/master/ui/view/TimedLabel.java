/*
 * Plain holder that pairs a text string with a long duration.
 */
package com.welnetra.master.ui.view;

public class TimedLabel {
    public String text;
    public long duration;
}
