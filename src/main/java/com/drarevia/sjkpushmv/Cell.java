/*
 * One day of the calendar grid: keeps its day number and rectangle and draws the number centred in
 * it.
 */
package com.drarevia.sjkpushmv;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Cell {
	public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mDay;
	private Rect mBound;

	public Cell(int day, Rect bound, int color) {
		mDay = day;
		mBound = bound;
		mPaint.setColor(color);
		// The text size is 45% of the cell's smaller side.
		mPaint.setTextSize(Math.min(bound.width(), bound.height()) * 0.45f);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getDayOfMonth() { return mDay; }

	public Rect getBound() { return mBound; }

	public void draw(Canvas canvas) {
		// Adding a third of the text size lowers the baseline so the digits sit near the vertical
		// centre.
		canvas.drawText(String.valueOf(mDay), mBound.centerX(), mBound.centerY() + mPaint.getTextSize() / 3, mPaint);
	}
}
