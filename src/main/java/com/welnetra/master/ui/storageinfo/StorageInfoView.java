/*
 * Holds five storage label TextViews with text from string resources, a Paint, four segment sizes
 * and a bounds rectangle. The constructor creates the views, calls the layout step, then sets the
 * label text.
 */
package com.welnetra.master.ui.storageinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.ui.units.Layouts;

import mobi.dlclean.boost.R;

public class StorageInfoView extends FrameLayout {

  private TextView mediaLabel;
  private TextView appsLabel;
  private TextView otherLabel;
  private TextView availableLabel;
  private TextView totalLabel;


  private Paint paint;
  /**
   * The four segment sizes start equal at 25 each, summing to 100.
   */
  private int segmentSizeA = 25;
  private int segmentSizeB = 25;
  private int segmentSizeC = 25;
  private int segmentSizeD = 25;
  private RectF bounds = new RectF();


  public StorageInfoView(Context context) {
    super(context);
    initViews(context);
    initLayout(context);
    setLabels(context);
  }

  /**
   * Must run before setLabels in the constructor, which writes text into the labels created here.
   */
  public void initViews(Context context) {
    mediaLabel = new TextView(context);
    appsLabel = new TextView(context);
    otherLabel = new TextView(context);
    availableLabel = new TextView(context);
    totalLabel = new TextView(context);

    mediaLabel.setLayoutParams(Layouts.createFrameParams(0, 0));
    appsLabel.setLayoutParams(Layouts.createFrameParams(0, 0));
    otherLabel.setLayoutParams(Layouts.createFrameParams(0, 0));
    availableLabel.setLayoutParams(Layouts.createFrameParams(0, 0));
    totalLabel.setLayoutParams(Layouts.createFrameParams(0, 0));

    paint = new Paint();
  }

  private void initLayout(Context context) {

  }

  private void setLabels(Context context) {
    Resources res = context.getResources();
    mediaLabel.setText(res.getString(R.string.storage_media));
    appsLabel.setText(res.getString(R.string.storage_apps));
    otherLabel.setText(res.getString(R.string.storage_other));
    availableLabel.setText(res.getString(R.string.storage_available));
    totalLabel.setText(res.getString(R.string.storage_total));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.save();


    canvas.restore();
  }
}
