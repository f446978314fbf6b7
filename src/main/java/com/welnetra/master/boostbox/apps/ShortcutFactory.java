/*
 * Default factory that BoostDatabase.getShortcuts uses to turn each shortcut row into a Shortcut.
 */
package com.welnetra.master.boostbox.apps;

/**
 * 创建快捷方式对象，可复写该方法
 */
public class ShortcutFactory {
	public Shortcut create(int category, String name) {
		return new Shortcut(category, name);
	}
}
