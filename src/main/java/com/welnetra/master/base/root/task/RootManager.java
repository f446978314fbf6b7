package com.welnetra.master.base.root.task;

import com.welnetra.master.base.root.RootLevelListener;
import com.welnetra.master.base.root.RootResultListener;
import com.welnetra.master.base.shell.ShellFactory;
import com.welnetra.master.base.shell.Shell;
import com.welnetra.master.base.shell.root.ProcessShell;
import com.welnetra.master.base.shell.root.detect.RootShell;

import java.util.concurrent.Executor;

/**
 * Both tasks and every query use the same shell objects, so the exit codes the tasks read are
 * shared between checks.
 */
public class RootManager {
	private final Shell primaryProbe;
	private final Shell mountProbe;
	private final Shell permissionProbe;
	private final MultiRootTask lenientTask;
  private final MultiRootTask strictTask;

	/**
	 * Protected; callers obtain the single shared instance through InstanceCache in RootChecker.
	 */
	protected RootManager() {
	  primaryProbe = ShellFactory.create();
	  mountProbe = new RootShell();
	  permissionProbe = new ProcessShell();

		lenientTask = new LenientRootTask();
		strictTask = new StrictRootTask();
	}

  /**
	 * Multi-query for root permissions
	 * @param executor to listen for root status
	 * @param listener notified of root state
	 */
	public void checkLenient(Executor executor, RootLevelListener listener) {
		// Order matters: the primary probe is checked before the mount probe.
		lenientTask.start(executor, listener, primaryProbe, mountProbe);
  }

  /**
	 * A stricter check of whether root permission is held
	 * @param executor to listen for root status
	 * @param listener notified of root state
	 */
	public void checkStrict(Executor executor, RootLevelListener listener) {
		// Same probes and order as the lenient check, but a 3 from the primary probe stops the run
		// early.
		strictTask.start(executor, listener, primaryProbe, mountProbe);
	}

  /**
   * Query the root status
   * @param executor to listen for root status
   * @param target passed on to each shell that is run
   * @param listener notified of the listener root status
   */
  public void queryRootStatus(Executor executor, String target, RootResultListener listener) {
    // A new runner per query, so concurrent queries never share a result.
    new RootQueryRunner().start(executor, target, listener, primaryProbe, mountProbe);
  }

}
