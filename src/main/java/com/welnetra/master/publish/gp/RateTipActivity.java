package com.welnetra.master.publish.gp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import mobi.dlclean.boost.R;

/**
 * Shows the rate tip overlay until the user touches the screen.
 */
public class RateTipActivity extends Activity {
  private RateTip tip;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tip = new RateTip(this);
    setContentView(tip);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so the animation restarts and the toast shows again after each return.
    tip.playAnimation();
    Toast.makeText(this, getString(R.string.rate_tip_scroll_down), Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Any touch the overlay does not consume closes the tip with a fade-out.
    overridePendingTransition(0, android.R.anim.fade_out);
    finish();
    return true;
  }
}
