/*
 * Hooks for RunningProcessCollector: a filter called before a package's first record is made, plus
 * notices when a record is created and around each merge.
 */
package com.welnetra.master.boostbox.process;

public interface CollectionListener<T> {
	public void beforeUpdate(T record);
	public void afterUpdate(T record);
	public void onRecordAdded(T record);
	/**
	 * @param packageName 进程所在应用的包名
	 * @param processName 进程名称
	 */
	public boolean shouldInclude(String packageName, String processName);
}
