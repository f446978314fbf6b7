package com.welnetra.master.base.root;

/**
 * Receives one combined root level per run, on the executor it registered with.
 */
public interface RootLevelListener {
  /**
   * Called with the detected root level
   * @param level the root level
   */
  void onLevel(int level);
}
