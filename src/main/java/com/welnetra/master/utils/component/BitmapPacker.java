/*
 * Draws bitmaps into a grid of square slots on a target bitmap, filling left to right and then top
 * to bottom. A cursor advances after each draw. The layout is fixed in the constructor: padding is
 * one twelfth of the width, with two columns. addBitmap returns 1 when it draws and 0 once the
 * next slot would pass the bottom edge.
 */
package com.welnetra.master.utils.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.welnetra.base.Asserts;

/**
 * utils for bitmap compose
 * 
 */
public class BitmapPacker {

	private Bitmap target;

	private Canvas canvas;

	private int cursorX;
	private int cursorY;

	private int padding;
	private int slotSize;
	private int columns = 2;

	public BitmapPacker(Bitmap target) {
		initCanvas(target, columns);
	}

	public int addBitmap(final Bitmap b) {

		if (cursorY + slotSize > target.getHeight()) {
			return 0;
		}

		// The whole source bitmap is scaled into the square slot, so a non-square source is
		// stretched.
		canvas.drawBitmap(b,
				new Rect(0, 0, b.getWidth(), b.getHeight()),
				new Rect(cursorX, cursorY, cursorX + slotSize, cursorY + slotSize), null);

		advanceCursor();

		return 1;
	}

	public Bitmap getBitmap() {
		return target;
	}

	/**
	 * step cursor for next drawing
	 */
	private void advanceCursor() {
		cursorX += slotSize;
		cursorX += padding;
		// Wraps to the next row when another slot would pass the right edge. With width 120 the
		// cursor goes 10, then 65, then 120; since 120 + 45 > 120 it resets to x 10 and y 65.
		if (cursorX + slotSize > target.getWidth()) {
			cursorX = padding;
			cursorY += slotSize;
			cursorY += padding;
		}
	}

	/**
	 * do necessary initialization for drawing, always invoked from ctor
	 */
	private void initCanvas(final Bitmap target, int columns) {
		Asserts.checkState(target != null && columns > 0);
		this.target = target;
		this.columns = columns;
		this.canvas = new Canvas(target);
		this.padding = (int) (this.target.getWidth() / 12.0f);
		this.cursorX = this.padding;
		this.cursorY = this.padding;
		// Width 120 gives padding 10 and slot (120 - 10 * 3) / 2 = 45.
		this.slotSize = (this.target.getWidth() - this.padding * (this.columns + 1)) / this.columns;
	}

}
