package com.welnetra.ui.flux.animation2;

/**
 * <p>Supplies start, end and offset values for the animated targets.</p>
 */
public abstract class ValueProvider {
	/**
	 * By default end values are reported present, yet every getter returns null.
	 */
	public boolean hasStartValues() {
		return false;
	}
	
	public boolean hasEndValues() {
		return true;
	}
	
	public Object getStartValue(int index) {
		return null;
	}
	
	public Object getEndValue(int index) {
		return null;
	}
	
	public Object getTagValue(int index) {
		return null;
	}
}
