/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.welnetra.base.d.model;

class EventSource$1{
}
