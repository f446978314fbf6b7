/*
 * Creates a property handler for a given target and numeric property id.
 */
package com.welnetra.ui.flux.property;

public abstract class PropertyHandlerFactory {
	public abstract PropertyHandler create(Object target, int propertyID);
}
