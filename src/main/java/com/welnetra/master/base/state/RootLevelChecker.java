package com.welnetra.master.base.state;

import com.welnetra.master.base.root.RootChecker;
import com.welnetra.master.base.root.RootLevelListener;

/**
 * Asks for root from a page: the lenient check sets each shell's state, then the strict check
 * acquires root where su is present but not yet granted. The listener hears 1 or 3.
 */
public class RootLevelChecker {
    private final RootLevelListener listener;

    private final RootLevelListener lenientListener = new RootLevelListener() {
        @Override
        public void onLevel(int level) {
            RootChecker.checkStrict(listener);
        }
    };

    public RootLevelChecker(RootLevelListener listener) {
        this.listener = listener;
    }

    public void check() {
        RootChecker.checkLenient(lenientListener);
    }
}
