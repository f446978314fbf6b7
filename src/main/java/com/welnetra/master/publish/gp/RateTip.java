package com.welnetra.master.publish.gp;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.flux.util.compat.LinearLayoutCompat;
import com.welnetra.ui.units.Layouts;

import mobi.dlclean.boost.R;

/**
 * Full-screen overlay showing an arrow and a hand image centred together. It is the whole content
 * view of RateTipActivity.
 */
public class RateTip extends FrameLayoutCompat {
  private ImageView handImage;
  private ImageView arrowImage;

  public RateTip(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    Context context = this.getContext();
    Resources resources = this.getResources();
    LinearLayoutCompat layoutCompat = new LinearLayoutCompat(context);

    ImageView imageView = arrowImage = new ImageView(context);
    imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_arrow));
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    layoutCompat.addView(imageView, layoutParams);

    imageView = handImage = new ImageView(context);
    imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_hand));
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    layoutCompat.addView(imageView, layoutParams);
    this.addView(layoutCompat, Layouts.createFrameParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

    // ARGB with alpha 0xA0 (160 of 255, about 63% opaque), so the screen behind stays faintly
    // visible.
    this.setBackgroundColor(0xA00A0A0A);
    this.setLayoutParams(Layouts.createFrameParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  /**
   * Only the hand is animated; the arrow image stays still. Each cycle lasts 1000 ms and repeats
   * without end.
   */
  public void playAnimation() {
    AnimationSet hand = new AnimationSet(true);
    // Despite its name, this fade belongs to the hand's set. It dims the hand from full to 70%
    // opacity.
    AlphaAnimation arrow = new AlphaAnimation(1, 0.7f);
    arrow.setRepeatCount(Animation.INFINITE);
    arrow.setRepeatMode(Animation.RESTART);
    arrow.setDuration(1000);
    hand.addAnimation(arrow);
    // The Y offset is relative to the hand's own height. A 100 px tall hand moves 40 px up, then
    // jumps back.
    TranslateAnimation handTransAnim = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.4f);
    handTransAnim.setDuration(1000);
    handTransAnim.setRepeatCount(Animation.INFINITE);
    handTransAnim.setRepeatMode(Animation.RESTART);
    hand.addAnimation(handTransAnim);
    handImage.startAnimation(hand);
  }
}
