/*
 * Callback reporting a view gaining or losing focus, used to rename boxes.
 */
package com.welnetra.master.boostbox;

public interface FocusListener {
    void onFocusChanged(boolean hasFocus);
}
