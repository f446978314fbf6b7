/*
 * Supplies resources in code for a theme whose parent is DefaultTheme.DEFAULT. The base path is
 * theme/default and the density bucket is 2. The load and lookup overrides each answer only
 * specific integer ids, with a built drawable, a colour state list or a colour value, and return
 * null or false for every other id. DEFAULT is the instance ThemeSingleton installs.
 */
package com.welnetra.master.ui.theme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welnetra.base.AppContext;
import com.welnetra.base.util.FileUtils;
import com.welnetra.master.base.theme.DefaultTheme;
import com.welnetra.ui.drawable.shape.RoundRectShape2;
import com.welnetra.ui.resource.ResourceResolver;
import com.welnetra.ui.units.Dimens;

import mobi.dlclean.boost.R;

public class ColorTheme extends ResourceResolver {

	/**
	 * Built once, at class load, with DefaultTheme.DEFAULT as its parent resolver.
	 */
	public static final ColorTheme DEFAULT = new ColorTheme(DefaultTheme.DEFAULT);

	protected ColorTheme(ResourceResolver parent) {
		super(parent);
	}

	@Override
	public String getBasePath() {
		return FileUtils.joinPaths("theme", "default");
	}

	@Override
	public int getDensityBucket() {
		return 2;
	}

	@Override
	protected Drawable loadDrawable(int id, int w, int h) {
		Drawable ret = null;
		switch (id) {
			case 233538321 : {
				// rounded background, highlighted while pressed
				Resources res = AppContext.getResources();
				float[] radii = {Dimens.scaleDp(5f), Dimens.scaleDp(5f)};
				// Pressed must come before enabled, because an enabled view is usually also
				// enabled while pressed, and reversing the order would hide the pressed shape. A
				// disabled view matches neither entry.
				ret = createStateList(new Drawable[] {
					new RoundRectShape2().setFillColor(res.getColor(R.color.boostbox_folder_grid_pressed)).setCornerRadii(radii),
					new RoundRectShape2().setFillColor(res.getColor(android.R.color.transparent)).setCornerRadii(radii),
				}, new int[][] {{android.R.attr.state_pressed}, {android.R.attr.state_enabled}});
			}
			break;
			default:
				ret = null;
				break;
		}
		return ret;
	}

	@Override
	protected ColorStateList loadColorStateList(int id) {
		ColorStateList ret = null;
		switch (id) {
			case -1852154718 :
				// Pressed comes first. EMPTY_STATES matches any state, so it must stay last as the
				// fallback.
				ret = createColorStateList(new int[] {0xFF29B6F6, 0xFFA0A0A0},
					new int[][] {{android.R.attr.state_pressed}, EMPTY_STATES});
				break;
			case 1532164936:
				// Same layout as above: the first colour applies while pressed, the second in
				// every other state.
				ret = createColorStateList(new int[] {0xFFBDBDBD, 0xFFFFFFFF},
					new int[][] {{android.R.attr.state_pressed}, EMPTY_STATES});
				break;
			default:
				ret = null;
				break;
		}
		return ret;
	}

	@Override
	protected boolean hasResource(int id) {
		boolean ret = true;
		switch (id) {
			case -1762654702:
				// Besides returning true, this id stores its colour in the inherited defaultValue
				// field. Any other id returns false and leaves defaultValue untouched.
				defaultValue = 0xFF3A5795;
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}
}
