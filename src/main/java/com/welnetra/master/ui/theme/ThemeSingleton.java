/*
 * Resource delegate whose private constructor installs ColorTheme.DEFAULT as its resolver.
 * BoostToastView obtains it through InstanceCache.
 */
package com.welnetra.master.ui.theme;

import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.resource.ResourceResolver;

public class ThemeSingleton extends ResourceDelegate {

	private ThemeSingleton() {
		ResourceResolver theme = ColorTheme.DEFAULT;
		setResolver(theme);
	}

}
