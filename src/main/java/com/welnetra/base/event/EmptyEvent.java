/*
 * Declares a public class with no fields or methods.
 */
package com.welnetra.base.event;

public class EmptyEvent{
}
