package com.welnetra.master.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws one arc or sector from Canvas.drawArc inside the largest square that fits at the view's
 * top-left corner.
 */
public class ArcView extends View {

	private RectF arcBounds = new RectF();

	/**
	 * If true, the drawn arc will be closed to the sector, otherwise the arc of sector
	 */
	private boolean useCenter = false;

	/**
	 * Paint for draw arc or sector
	 */
	private Paint arcPaint;

	/**
	 * A stroke line width make the paint not draw on the rect bound, so we should inset the drawing bound
	 */
	private float strokeInset;

	private float startAngle;
	private float sweepAngle;

	public ArcView(Context context) {
		super(context);

		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setAntiAlias(true);
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
		invalidate();
	}

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		arcPaint.setStrokeWidth(strokeWidth);
		// Half the stroke, plus half a pixel, so the stroke stays inside the square. For example,
		// width 4 gives an inset of 2.5 px on each side.
		strokeInset = (1 + strokeWidth) / 2;
	}

	public void setColor(int color) {
		arcPaint.setColor(color);
		invalidate();
	}

	public int getColor() {
		return arcPaint.getColor();
	}
	
	/**
	 * With a STROKE paint, true outlines the sector with its two radii. With fill on, true fills
	 * the wedge.
	 */
	public void setUseCenter(boolean useCenter) {
		this.useCenter = useCenter;
	}

	public void setFill(boolean fill) {
		arcPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	/**
	 * @see View#onDraw(Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Uses the smaller side so the arc stays circular. A 200x120 view draws in a 120x120
		// square.
		int size = Math.min(getWidth(), getHeight());
		arcBounds.set(0, 0, size, size);
		arcBounds.inset(strokeInset, strokeInset);
		
		// Angles are in degrees, with 0 at three o'clock and positive values turning clockwise.
		canvas.drawArc(arcBounds, startAngle, sweepAngle, useCenter, arcPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
