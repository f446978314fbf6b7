package com.welnetra.master.task;

import android.content.Intent;

import com.welnetra.base.d.model.ObjectListener;

/**
 * A scan-and-clean job that a scene drives: it creates, starts and stops the scan, pauses (starts
 * the clean) and resumes (cancels it), and reads the totals and the result tree.
 */
public interface TaskHost {

    void addListener(ObjectListener listener);

    void removeListener(ObjectListener listener);

    void create();

    void start();

    void stop();

    void pause();

    void resume();

    void reset();

    void release();

    long getStartTime();

    int getProgress();

    long getElapsedTime();

    int getCount();

    long getTotal();

    Object getResult();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
