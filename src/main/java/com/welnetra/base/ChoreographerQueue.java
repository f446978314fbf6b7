package com.welnetra.base;

import android.annotation.TargetApi;
import android.view.Choreographer;

import java.util.ArrayList;

/**
 * Runs posted runnables on the next Choreographer frame; entries are stored
 * as token/runnable pairs.
 */
@TargetApi(16)
class ChoreographerQueue implements Choreographer.FrameCallback
{
    private final Choreographer choreographer;
    /**
     * Entries are stored in pairs: the token at an even index and the runnable at the next odd
     * index.
     */
    private ArrayList<Object> pending;
    private ArrayList<Object> spare;

    ChoreographerQueue()
    {
        choreographer = Choreographer.getInstance();
        pending = new ArrayList<>();
        spare = new ArrayList<>();
    }

    public void post(Object token, Runnable runnable)
    {
        boolean wasEmpty = pending.isEmpty();
        pending.add(token);
        pending.add(runnable);
        // One frame callback drains all entries, so it is registered only when the first entry
        // arrives.
        if (wasEmpty)
        {
            choreographer.postFrameCallback(this);
        }
    }

    public void remove(Runnable runnable, Object token)
    {
        if (!pending.isEmpty())
        {
            // i walks the runnable slots from the end. Removing i before i - 1 keeps the indices
            // of earlier pairs valid.
            for (int i = pending.size() - 1; i >= 0; i -= 2)
            {
                if (pending.get(i) == runnable)
                {
                    if (null == token || pending.get(i - 1) == token)
                    {
                        pending.remove(i);
                        pending.remove(i - 1);
                    }
                }
            }
            if (pending.isEmpty())
            {
                choreographer.removeFrameCallback(this);
            }
        }
    }

    public void removeByToken(Object token)
    {
        if (!pending.isEmpty())
        {
            if (null == token)
            {
                pending.clear();
            }
            else
            {
                for (int i = pending.size() - 2; i >= 0; i -= 2)
                {
                    if (pending.get(i) == token)
                    {
                        pending.remove(i + 1);
                        pending.remove(i);
                    }
                }
            }
            if (pending.isEmpty())
            {
                choreographer.removeFrameCallback(this);
            }
        }
    }

    @Override
    public void doFrame(long timeNanos)
    {
        // Swapping lists sends runnables posted during this frame into the empty list, which
        // registers a fresh callback for the next frame. spare is always empty after clear.
        ArrayList<Object> mine = pending;
        pending = spare;
        spare = mine;
        int count = mine.size();
        for (int i = 1; i < count; i += 2)
        {
            Runnable current = (Runnable) mine.get(i);
            current.run();
        }
        mine.clear();
    }
}
