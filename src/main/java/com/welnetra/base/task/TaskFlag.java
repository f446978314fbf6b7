/*
 * Mutable boolean holder that TaskState creates lazily and sets on cancel.
 */
package com.welnetra.base.task;

class TaskFlag {

    boolean value;
}
