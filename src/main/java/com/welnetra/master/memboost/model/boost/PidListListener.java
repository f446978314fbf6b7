/*
 * Completes a force-stop scan once AudioFlingerParser delivers pids, but only while the collector
 * waits in state 3. The pids become the pidFilter, the scan runs and keeps zero-memory entries,
 * and the results are posted before state 5.
 */
package com.welnetra.master.memboost.model.boost;

import com.welnetra.base.event.Callback;

import java.util.List;

class PidListListener implements Callback<List<Integer>> {

    final ProcessCollector scanner;

    PidListListener(ProcessCollector scanner) {
        this.scanner = scanner;
    }

    @Override
    public void accept(List<Integer> pids) {
        switch (scanner.state) {
            case 3:
                scanner.pidFilter = pids;
                scanner.scanProcesses();
                scanner.buildResults(false);
                scanner.postResult(scanner.results);
                scanner.setState(5);
                break;
        }
    }

}
