/*
 * Tells a GatedSignal whether to call a new subscriber at once when it registers.
 */
package com.welnetra.base.d.model;

public interface Gate{
	boolean isOpen();
}
