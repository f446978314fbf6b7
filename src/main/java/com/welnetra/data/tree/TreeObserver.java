/*
 * Change listener type that tree node dispatchers accept.
 */
package com.welnetra.data.tree;

import com.welnetra.data.event.ChangeListener;

public interface TreeObserver<T> extends ChangeListener<T> { }
