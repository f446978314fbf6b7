/*
 * Plain value that pairs a category number with its shortcut name.
 */
package com.welnetra.master.boostbox.apps;

public class Shortcut {
	public int category;
	public String name;

	public Shortcut() { }

	public Shortcut(int category, String name) {
		this.category = category;
		this.name = name;
	}
}
