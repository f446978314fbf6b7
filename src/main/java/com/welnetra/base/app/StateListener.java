package com.welnetra.base.app;

/**
 * Told of the app's state: 1 create, 2 start, 3 resume, 4 pause, 5 stop, 6 destroy.
 */
public abstract class StateListener {

    public abstract void onStateChanged(int state);

    /**
     * The steps of the Android lifecycle: DESTROY to CREATE, CREATE to START or DESTROY, START to
     * RESUME or STOP, RESUME to PAUSE, PAUSE to RESUME or STOP, STOP to START or DESTROY.
     */
    public static boolean isValidTransition(int from, int to) {
        switch (from) {
        case 6: return to == 1;
        case 1: return to == 2 || to == 6;
        case 2: return to == 3 || to == 5;
        case 3: return to == 4;
        case 4: return to == 3 || to == 5;
        case 5: return to == 2 || to == 6;
        default: return false;
        }
    }
}
