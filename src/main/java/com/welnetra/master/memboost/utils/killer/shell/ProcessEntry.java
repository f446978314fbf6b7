/*
 * One parsed ps row: its pid and its last column.
 */
package com.welnetra.master.memboost.utils.killer.shell;

class ProcessEntry {
    public int pid;
    /**
     * Holds column 8 of the row, while ProcessTable files the entry under column 0.
     */
    public String name;

    public ProcessEntry() {}
    public ProcessEntry(int pid, String name) {
        this.pid = pid;
        this.name = name;
    }
}
