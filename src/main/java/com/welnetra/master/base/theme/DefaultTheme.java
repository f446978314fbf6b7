/*
 * A fallback resource resolver with a fixed base path under theme/base that claims no resources,
 * returning null for every color list and drawable and a fixed density bucket of 2.
 */
package com.welnetra.master.base.theme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.welnetra.base.util.FileUtils;
import com.welnetra.ui.resource.ResourceResolver;

public class DefaultTheme extends ResourceResolver {

	/**
	 * Shared instance; the protected constructor still allows subclasses.
	 */
	public static final DefaultTheme DEFAULT = new DefaultTheme();
	
	protected DefaultTheme() {
		super(null);
	}

	@Override
	public String getBasePath() {
		return FileUtils.joinPaths(new String[] { "theme/base", "default" });	
	}
	
	@Override
	protected boolean hasResource(int id) {
		return false;
	}

	@Override
	public int getDensityBucket() {
		return 2;
	}

	@Override
	protected ColorStateList loadColorStateList(int id) {
		return null;
	}

	@Override
	protected Drawable loadDrawable(int id, int category, int density) {
		return null;
	}

}
