/*
 * Handles BoostJob events for ShakeCleaner. Event 10 adds each ProcessRecord's memory to
 * pendingSize. Event 2 detaches the job and clears loader; in state 2 it also toasts the formatted
 * size, fires resultHolder and returns the cleaner to state 1 so shakes are detected again.
 */
package com.welnetra.master.memboost.shake;

import android.content.res.Resources;
import android.text.Html;

import com.welnetra.base.AppContext;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ElementAdapter;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.ui.toast.BoostToast;

import java.util.List;

import mobi.dlclean.boost.R;

class CleanJobListener implements ObjectListener {
    final ShakeCleaner cleaner;
    
    CleanJobListener(ShakeCleaner cleaner) {
        this.cleaner = cleaner;
    }
    
    @Override
    public void onEvent(Object sender, int what, PooledIntMap params) {
        switch (what) {
        case 2 : {
            // clear() drops every listener on the dispatcher, not only this one.
            cleaner.loader.getDispatcher().clear();
            cleaner.loader = null;

            switch (cleaner.state) {
            // Only state 2 reports; if stopListening moved the cleaner to state 0 during the job,
            // no toast is shown and the state stays 0.
            case 2 : {
                Resources res = AppContext.getResources();
                String str = res.getString(R.string.clear_cache_result, SizeFormatter.formatSize(cleaner.pendingSize));
                BoostToast.makeText(Html.fromHtml(str), 0).show();
                
                ElementAdapter.fireIfPresent(cleaner.resultHolder);
                
                cleaner.state = 1;
            } break;
            }
        } break;
        
        case 10 : {
            // Expects params and the list to be present; a null here would throw.
            List<ProcessRecord> records = params.getOrDefault(3, null);
            for (ProcessRecord record : records) {
                cleaner.pendingSize += record.getMemory();
            }
        } break;
        }
    }
}
