/*
 * Builds the residual-file tree from scan events tagged with the controller's current task id, and
 * drops events for any other id. Event 1 with task type 1 finds or creates an app group in
 * appListener, matched by package name ignoring case. It then finds or creates a rule child under
 * that group by rule id and appends one leaf per reported path. Event 2 clears the task id and
 * resumes the controller at step 7, passing status 2 while a clean is running and 0 otherwise.
 */
package com.welnetra.master.fileclean.clean;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.base.item.AppItem;

import java.util.Collection;
import java.util.Iterator;

class ResidualScanListener implements ObjectListener {
    final StandardCleanController controller;

    ResidualScanListener(StandardCleanController controller2) {
        controller = controller2;
    }

    @Override
    public void onEvent(Object sender, int event, PooledIntMap state) {
        // Key 11 carries the task id of the event and reads as -1 when absent.
        if (((Integer) state.getOrDefault(11, -1)).intValue() == controller.taskId) {
            switch (event) {
                case 1:
                    int taskType = ((Integer) state.getOrDefault(13, -1)).intValue();
                    Asserts.checkState(taskType == 1);
                    if (taskType == 1) {
                        String pkgName = (String) state.getOrDefault(0, "");
                        // An empty package name ends handling without adding anything.
                        if (!StringUtils.isEmpty(pkgName)) {
                            Collection<String> paths = (Collection) state.get(7);
                            // Packages judged protected by their name and reported paths are
                            // skipped entirely.
                            if (!StandardCleanController.isProtected(pkgName, paths)) {
                                Iterator it = controller.appListener.iterator();
                                AppItem group;
                                // This is a linear search over the existing groups; group ends as
                                // null when no package name matches.
                                do {
                                    if (!it.hasNext()) {
                                        group = null;
                                        break;
                                    }
                                    group = (AppItem) it.next();
                                } while (!((String) group.getValue(0, "")).equalsIgnoreCase(pkgName));
                                if (group == null) {
                                    // A new group stores the package, paths and task type, so
                                    // later events for the same package find and reuse it.
                                    group = new AppItem(1);
                                    group.setValue(0, pkgName);
                                    group.setValue(7, paths);
                                    group.setValue(13, taskType);
                                    controller.appListener.add(group);
                                }
                                // Keys 6 and 5 are unboxed directly, so an event that reaches this
                                // point must carry both as Long.
                                long tagId = ((Long) state.get(6)).longValue();
                                long ruleId = ((Long) state.get(5)).longValue();
                                int index = 0;
                                AppItem child = null;
                                while (true) {
                                    if (index >= group.getChildCount()) {
                                        break;
                                    }
                                    AppItem candidate = group.getChild(index);
                                    // Children are matched by the rule id in value key 5, and a
                                    // child lacking it reads as -1.
                                    if (ruleId == ((Long) candidate.getValue(5, Long.valueOf(-1))).longValue()) {
                                        child = candidate;
                                        break;
                                    }
                                    index++;
                                }
                                if (child == null) {
                                    child = new AppItem(0);
                                    child.setValue(5, Long.valueOf(ruleId));
                                    child.setValue(6, Long.valueOf(tagId));
                                    child.setValue(13, taskType);
                                    // The controller's child listener is attached once, when the
                                    // rule child is created.
                                    child.getListeners().addListener(controller.childListener);
                                    child.setExpanded(true);
                                    group.addChild(child);
                                }
                                // Each path in key 12 becomes its own leaf. A repeated event for
                                // the same rule appends more leaves rather than replacing the
                                // existing ones.
                                Collection<String> itemPaths = (Collection) state.getOrDefault(12, null);
                                if (itemPaths != null) {
                                    for (String itemPath : itemPaths) {
                                        AppItem leaf = new AppItem(0);
                                        leaf.setValue(4, itemPath);
                                        leaf.setValue(13, taskType);
                                        child.addChild(leaf);
                                    }
                                    return;
                                }
                                Asserts.checkState(false);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 2:
                    controller.taskId = -1;
                    controller.step = 7;
                    controller.runState(controller.cleanRunning ? 2 : 0);
                    return;
                default:
                    Asserts.checkArgument(false);
                    return;
            }
        }
    }
}
