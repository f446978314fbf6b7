/*
 * Builds, entirely in code, a full-screen welcome screen: two colored background bands, an
 * illustration, a title, a description, an opt-in check box, a start button, and a privacy panel
 * layered above them and hidden until the check box text is tapped. The constructor runs initViews
 * first because the color, text and listener steps all use the children it creates. On each pass
 * onMeasure sizes and places every child except the privacy panel as fractions of the available
 * width and height, then lets FrameLayout measure them. Pressing start stores the check box state
 * and calls onAgree; back closes the privacy panel if it shows and otherwise calls onBack. A
 * nested PrivacyPage shows the same privacy page as a scene with its own navigation.
 */
package com.welnetra.master.ui.guide;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.ui.page.SceneViewBase;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.ui.drawable.shape.RoundRectShape2;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Fonts;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class GuideView extends FrameLayout {

	private ProImageView illustration;
	private TextView titleView;
	private TextView descView;
	PrivateCheckBox checkBox;
	private Button startButton;
    PrivacyView privacyView;

	private View bottomBackground;

	private View topBackground;

	/**
	 * May be null; every use below checks it first.
	 */
	GuideListener listener;

	public GuideView(Context context, GuideListener listener){
		super(context);
		this.listener = listener;
		
		initViews(context);

		initColors(context);
		
		initTexts(context);

		bindListeners();
	}

	private void initViews(Context context) {
		bottomBackground = new View(context);
		// Zero size is only a starting value; onMeasure sets size and margins for this and every
		// later child except privacyView on each measure pass.
		bottomBackground.setLayoutParams(Layouts.createFrameParams(0, 0));
		topBackground = new View(context);
		topBackground.setLayoutParams(Layouts.createFrameParams(0, 0));
		illustration = new ProImageView(context);
		illustration.setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		// onMeasure sizes the illustration from its drawable's intrinsic size.
		illustration.setDrawable(context.getResources().getDrawable(R.drawable.guide_illustration));

		titleView = new TextView(context);
		titleView.setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		descView = new TextView(context);
		descView.setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

		checkBox = new PrivateCheckBox(context);
		// Starts checked; PrivateCheckBox begins unchecked, so this changes state and draws the
		// tick, but no change listener exists yet to be told.
		checkBox.setChecked(true);
		checkBox.setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

		startButton = new Button(context);
		startButton.setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		// The typeface goes on the inner text view directly, since PrivateCheckBox has no typeface
		// setter of its own.
		checkBox.getTextView().setTypeface(Fonts.LIGHT);
        privacyView = new PrivacyView(context);

        // Children are added in drawing order, so each paints over those before it: backgrounds
        // first, then the illustration, texts and controls.
        addView(bottomBackground);
		addView(topBackground);
		addView(illustration);
		addView(titleView);
		addView(descView);
		addView(checkBox);
		addView(startButton);
        // Hidden at first and added last, so once shown it draws over everything else and, with
        // FrameLayout's default match-parent params, covers the whole screen.
        privacyView.setVisibility(INVISIBLE);
		addView(privacyView);
	}

	private void initColors(Context context) {
		Resources resources = context.getResources();
		bottomBackground.setBackgroundColor(resources.getColor(R.color.guide_deep_bg));
		topBackground.setBackgroundColor(resources.getColor(R.color.guide_light_bg));
		titleView.setTextColor(resources.getColor(R.color.black));
		titleView.setTypeface(Fonts.BOLD);
		titleView.setGravity(Gravity.CENTER);

		descView.setTypeface(Fonts.LIGHT);
		descView.setTextColor(resources.getColor(R.color.primary_text_black));
		descView.setGravity(Gravity.CENTER);
		checkBox.setTextColor(resources.getColor(R.color.secondary_text_black));

		// The button starts enabled and colored to match the check box, which starts checked.
		updateStartButton(true);

		// White shows wherever the two background bands do not reach.
		setBackgroundColor(resources.getColor(R.color.white));
	}

	private void updateStartButton(boolean checked) {
		Resources resources = getResources();
		// Unchecked uses gray for both states, so a press shows no color change; the button is
		// also disabled below.
		int normalColor = checked ? R.color.guide_button : R.color.gray;
		int pressedColor = checked ? R.color.guide_button_pressed : R.color.gray;
		startButton.setTextColor(resources.getColor(R.color.white));
		RoundRectShape2 drawable = ViewUtils.createPressedDrawable(normalColor, pressedColor);
		drawable.setCornerRadii(6, 6);
		ViewUtils.setBackgroundKeepPadding(startButton, drawable);

		startButton.setEnabled(checked);
	}

	private void initTexts(Context context) {
		Resources resources = getResources();
		titleView.setText(resources.getString(R.string.guide_title));
		descView.setText(resources.getString(R.string.guide_desc));
		checkBox.setText(resources.getString(R.string.join_ux_program));
		startButton.setText(resources.getString(R.string.start));
	}

	private void bindListeners() {
		startButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no listener the click does nothing at all, not even the preference write.
				if (listener != null) {
					// The opt-in choice is saved before onAgree, so it is already stored when the
					// listener runs.
					Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", checkBox.isChecked());
					listener.onAgree();
				}
			}

		});
        // Tapping the label opens the privacy panel instead of toggling: giving the text view a
        // click listener makes it clickable, so the tap stops there, while taps on the tick box
        // still reach PrivateCheckBox.performClick and toggle it.
        checkBox.getTextView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyView.setVisibility(VISIBLE);
            }
        });
        privacyView.setBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's own back button hides it the same way the back key does.
                privacyView.setVisibility(GONE);
            }
        });
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Worked example at 1000 by 2000 px with a 500 by 1000 drawable: imageHeight 1160,
		// imageWidth 580, title text 60 with height 78 and top margin 1200, description text 48
		// with side margins 80 and top margin 1318, button 500 by 130 with text 52 and bottom
		// margin 80.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int drawableWidth = illustration.getDrawable().getIntrinsicWidth();
		int drawableHeight = illustration.getDrawable().getIntrinsicHeight();
		// The illustration takes 58% of the height; its width keeps the drawable's aspect ratio,
		// computed in float and truncated to int.
		int imageHeight = Dimens.scaleRounded(height, 0.58f);
		int imageWidth = (int) (drawableWidth * imageHeight * 1.0f / drawableHeight) ;
		Layouts.setSizeAndMargins(illustration, imageWidth, imageHeight);

		// The deep band spans the full width at the illustration's height; the light band added
		// after it is 72.6% as tall and draws over it.
		Layouts.setSizeAndMargins(bottomBackground, width, imageHeight);
		int topBackgroundHeight = Dimens.scaleRounded(imageHeight, 0.726f);
		Layouts.setSizeAndMargins(topBackground, width, topBackgroundHeight);
		int titleViewTextSize = Dimens.scaleRounded(width, 0.06f);
		// The title's height is taken as 1.3 times its text size; it places the description and
		// sizes the check box.
		int titleViewHeight = Dimens.scaleRounded(titleViewTextSize, 1.3f);
		// The title sits below the illustration with a gap of 2% of the height.
		int titleTopMargin = imageHeight + Dimens.scaleRounded(height, 0.02f);
		Layouts.setTextSizeAndMargins(titleView, titleViewTextSize, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				0, titleTopMargin);

		int descViewTextSize = Dimens.scaleRounded(titleViewTextSize, 0.8f);
		int descViewLRMargin = Dimens.scaleRounded(width, 0.08f);
		// The description starts below the title's estimated height, with another 2% gap.
		int descViewTopMargin = titleTopMargin + titleViewHeight + Dimens.scaleRounded(height, 0.02f);
		Layouts.setTextSizeAndMargins(descView, descViewTextSize, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				descViewLRMargin, descViewTopMargin, descViewLRMargin);

		int startButtonWidth = Dimens.scaleRounded(width, 0.5f);
		// Button height is 26% of its width, and its text 40% of that height.
		int startButtonHeight = Dimens.scaleRounded(startButtonWidth, 0.26f);
		int startButtonTextSize = Dimens.scaleRounded(startButtonHeight, 0.40f);
		int startButtonBottomMargin = Dimens.scaleRounded(height, 0.04f);
		Layouts.setTextSizeAndMargins(startButton, startButtonTextSize, startButtonWidth, startButtonHeight,
				0, 0, 0, startButtonBottomMargin);

		// The check box is measured here, before the final pass, because its width decides its
		// margins; its height and text size are both half the title height (39 in the example)
		// while its width may grow up to the full width.
		int checkBoxButtonSize = Dimens.scaleRounded(titleViewHeight, 0.5f);
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(checkBoxButtonSize, MeasureSpec.EXACTLY);
		int checkBoxTextSize = Dimens.scaleRounded(titleViewHeight, 0.5f);
        checkBox.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, checkBoxTextSize);
		checkBox.measure(widthSpec, heightSpec);
		// A measured width above width - 2 counts as filling the row, and then the box gets side
		// margins of 11% left and 6% right (110 and 60 at width 1000); otherwise it gets none.
		int checkBoxLeftMargin = checkBox.getMeasuredWidth() > width - 2 ? Dimens.scaleRounded(width, 0.11f) : 0;
		// The check box sits above the button by 30% of the button height: 80 + 130 + 39 = 249 in
		// the example.
		int checkBoxBottomMargin = startButtonBottomMargin + startButtonHeight + Dimens.scaleRounded(startButtonHeight, 0.3f);
		int checkBoxRightMargin = checkBox.getMeasuredWidth() > width - 2 ? Dimens.scaleRounded(width, 0.06f) : 0;
		Layouts.setSizeAndMargins(checkBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				checkBoxLeftMargin, 0, checkBoxRightMargin, checkBoxBottomMargin);

		// FrameLayout now measures every child with the params just written.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Only ACTION_DOWN acts, so one press triggers once; an open privacy panel is
				// closed first, and onBack fires only when it is already hidden.
				if (privacyView.getVisibility() == VISIBLE) {
					privacyView.setVisibility(GONE);
				} else {
					if (listener != null) {
						listener.onBack();
					}
				}
			}
			// Both the down and the up event of back are consumed here, before the IME or any
			// child sees them; other keys go through normal dispatch.
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Children still receive the event, but returning true marks every touch as handled, so
		// none passes on to views behind this one.
		super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * A scene version of the privacy screen: a navigation bar over a WebView, whose left button
	 * calls pop on the SceneFactory instance from InstanceCache.
	 */
	public static class PrivacyPage extends SceneViewBase {
		private Context context;
		private NavigationBar navigationBar;
		private WebView webView;

		public PrivacyPage(Context context) {
			super(context);
			this.context = context;
			// initContent must run first, since the listener and title steps use the navigation
			// bar it creates.
			initContent();
			bindListeners();
			applyTitle();
		}

		private void initContent() {
			// Setup containers
			LinearLayout mainContainer = new LinearLayout(context);
			mainContainer.setOrientation(LinearLayout.VERTICAL);

			navigationBar = new NavigationBar(context);

			webView = new WebView(context);
			// The 10 dp top padding leaves a gap between the bar and the page.
			webView.setPadding(0, Dimens.dpToPx(10), 0, 0);

			Resources resources = context.getResources();

			int navigationContainerHeight = resources.getDimensionPixelSize(R.dimen.page_top_container_height);
			// -1 is MATCH_PARENT; the bar's fixed height comes from the page_top_container_height
			// dimension.
			LinearLayout.LayoutParams navigationParams = new LinearLayout.LayoutParams(-1, navigationContainerHeight);
			mainContainer.addView(navigationBar, navigationParams);

			// Zero height with weight 1 gives the WebView all the height left below the bar.
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, 0);
			contentParams.weight = 1;
			mainContainer.addView(webView, contentParams);
			addView(mainContainer, new LinearLayout.LayoutParams(-1, -1));
		}

		private void applyTitle() {
			Resources resources = context.getResources();
			navigationBar.setTitle(resources.getText(R.string.privacy));
		}

		private void loadPage() {
			webView.loadUrl("file:///android_asset/www/privacy.html");
		}

		void bindListeners() {
			navigationBar.setLeftButtonListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					InstanceCache.getInstance(SceneFactory.class).pop();
				}

			});
		}

		@Override
		public void onHiding(boolean isGoingBack, PooledIntMap bundle) {
			loadPage();
		}
	}
}
