package com.welnetra.master.ui.guide;

/**
 * Fired only when the state actually changes.
 */
public interface CheckChangeListener {
    /**
     * Called when the checked state of CheckBox is changed
     *
     * @param checkbox the CheckBox whose checked state has changed
     * @param checked  the current checked state of the check box
     */
    void onCheckChanged(PrivateCheckBox checkbox, boolean checked);
}
