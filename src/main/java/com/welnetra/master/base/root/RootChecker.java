package com.welnetra.master.base.root;

import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.base.root.task.RootManager;

import java.util.concurrent.Executor;

/**
 * Entrance for querying root status
 */
public class RootChecker {
	/**
	 * Creates the shared root manager instance
	 */
	public static void prepare(){
		// Only forces creation of the cached manager and discards it, so the shells are built
		// before the first check.
		InstanceCache.getInstance(RootManager.class);
	}
	
	/**
	 * Multi-query for root permissions
	 * @param executor to deliver result to
	 * @param listener notified of root state
	 */
	public static void checkLenient(Executor executor, RootLevelListener listener) {
		// All calls share one cached manager, so a lenient check made during a lenient run joins
		// that run instead of starting another.
		InstanceCache.getInstance(RootManager.class).checkLenient(executor, listener);
	}
	
	/**
	 * Multi-query for root permissions
	 * @param listener notified of root state in the main thread
	 */
	public static void checkLenient(RootLevelListener listener) {
		// The result arrives on the main thread executor.
		checkLenient(MainThread.getExecutor(), listener);
	}
	
	/**
	 * A stricter check of whether root privilege is held
	 * @param executor to listen for root status
	 * @param listener notified of root state
	 */
	public static void checkStrict(Executor executor, RootLevelListener listener) {
	  InstanceCache.getInstance(RootManager.class).checkStrict(executor, listener);
	}
	
	/**
	 * A stricter check of whether root privilege is held
	 * @param listener notified of the root state in the main thread
	 */
	public static void checkStrict(RootLevelListener listener) {
		// The result arrives on the main thread executor.
		checkStrict(MainThread.getExecutor(), listener);
	}
	
	/**
	 * Query the root status
	 * @param executor to listen for root status
	 * @param target passed on to each shell that is run
	 * @param listener notified of root status
	 */
  public static void queryRootStatus(Executor executor, String target, RootResultListener listener) {
    // Unlike the level checks, each query gets its own runner and is never merged with other
    // queries.
    InstanceCache.getInstance(RootManager.class).queryRootStatus(executor, target, listener);
  }
	

	/**
	 * Query the root status
	 * @param target passed on to each shell that is run
	 * @param listener notified of the root status in the main thread
	 */
	public static void queryRootStatus(String target, RootResultListener listener){
	  queryRootStatus(MainThread.getExecutor(), target, listener);
	}
}
