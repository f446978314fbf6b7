/*
 * Observable holding the widget's integer mode; it dispatches event 1 only when the mode actually
 * changes, and events 2 and 3 for collapse and expand notifications.
 */
package com.welnetra.master.floatwidget.model;

import com.welnetra.data.ObservableBase;

public class FloatWidgetModel extends ObservableBase {

    int mode = 0;

    protected FloatWidgetModel() {
    }

    public void setMode(int newMode){
        if(mode != newMode){
            mode = newMode;
            dispatchEvent(1, null);
        }
    }

    public int getMode() {
        return mode;
    }

    public void notifyCollapsed(){
        dispatchEvent(2, null);
    }

    public void notifyExpanded(){
        dispatchEvent(3, null);
    }
}
