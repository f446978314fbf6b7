/*
 * Assembles a two-part guide screen, with an upper panel taking 70% of the height over a bottom
 * panel taking 30%. It wires the bottom panel's controls to scene navigation and a stored
 * preference. The left button pops the current scene through the shared SceneFactory, and tapping
 * the check box text navigates to scene 125. Each change of the check box state is written
 * straight to preferences.
 */
package com.welnetra.master.guide;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.ui.page.SceneViewBase;
import com.welnetra.master.ui.view.SquareCheckBox;
import com.welnetra.master.ui.view.SquareCheckBoxListener;

public class GuideTogglePage extends SceneViewBase {
	private GuideUpperPanel upperPanel;
	private GuideBottomPanel bottomPanel;
	private Context context;

	public GuideTogglePage(Context context) {
		super(context);
		this.context = context;

		// initViews must run before bindListeners, which reads bottomPanel's getters.
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		// A tap on the check box's text goes through its own listener and triggers navigation.
		// Checked-state changes go through the separate listener below.
		bottomPanel.getCheckBox().setOnTextClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				triggerMainAction();
			}
		});
		bottomPanel.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleGuideAction(false);
			}
		});
		bottomPanel.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleGuideAction(true);
			}
		});
		bottomPanel.getCheckBox().setOnCheckedChangeListener(new SquareCheckBoxListener() {
			@Override
			public void onCheckedChanged(SquareCheckBox checkBox, boolean isChecked) {
				saveStatisticsSetting(isChecked);
			}
		});
	}

	/**
	 * Writes to the QuickSettings store under setting_anonymous_statistics. The box is set checked
	 * in GuideBottomPanel before this listener is attached, so nothing is stored until the user
	 * changes the box.
	 */
	private void saveStatisticsSetting(boolean isChecked) {
		Prefs.putBooleanIn(
                "QuickSettings",
                "setting_anonymous_statistics",
                isChecked);
	}

	/**
	 * Pops the current scene only when acceptRequest is false.
	 */
	final void handleGuideAction(boolean acceptRequest) {
        SceneFactory sceneFactory = InstanceCache.getInstance(SceneFactory.class);
        if(!acceptRequest) {
        	sceneFactory.pop();
		}
	}

	final void triggerMainAction() {
        InstanceCache.getInstance(SceneFactory.class).navigateTo(125);
	}

	private void initViews() {
		upperPanel = new GuideUpperPanel(context);
		bottomPanel = new GuideBottomPanel(context);
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params;
		// Height 0 with weights 0.7 and 0.3 splits the full height 70/30. For example, a
		// 1000-pixel height gives the upper panel 700 pixels and the bottom panel 300.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 0.7f;
		contentLayout.addView(upperPanel, params);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 0.3f;
		contentLayout.addView(bottomPanel, params);

		addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
