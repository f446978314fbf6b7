/*
 * Groups the pids that share one process name and keeps their combined memory, along with
 * foreground, visible and system flags set by callers.
 */
package com.welnetra.master.memboost.model;

import com.welnetra.base.collection.IntList;

public class ProcessRecord {
	
	private final String name;
	private IntList pids;
	private long memory;
	private boolean system;
	private boolean foreground;
	private boolean visible;
	
	public ProcessRecord(String name) {
		pids = new IntList();
		this.name = name;
		memory = 0;
	}
	
	public ProcessRecord(String name, int pid, long mem) {
		pids = new IntList();
		this.name = name;
		this.memory = mem;
		pids.add(pid);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the first pid, so the record needs at least one; the one-argument constructor starts
	 * with none.
	 */
	public int getPid() {
		return pids.get(0);
	}
	
	/**
	 * Ignores a pid already present. After new ProcessRecord("a", 100, 50), addPid(200, 30)
	 * returns true with memory 80, and a repeat returns false with memory still 80.
	 */
	public boolean addPid(int pid, long mem) {
		if (!pids.contains(pid)) {
			pids.add(pid);
			memory += mem;
			return true;
		} else return false;
	}
	
	public long getMemory() {
		return memory;
	}
	
	public void setMemory(long mem) {
		memory = mem;
	}
	
	public IntList getPids() {
		return pids;
	}
	
	/**
	 * Replaces the pid list without changing memory, which is kept separately.
	 */
	public void setPids(IntList pids) {
		this.pids = pids;
	}
	
	public void setForeground(boolean value) {
		foreground = value;
	}
	
	public boolean isForeground() {
		return foreground;
	}
	
	public void setVisible(boolean value) {
		visible = value;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setSystem(boolean value) {
		system = value;
	}
	
	public boolean isSystem() {
		return system;
	}
}
