/*
 * Draws one month as a 6×7 grid of Cell objects starting on Sunday, padded with days from the
 * neighbouring months. On finger-up it reports the tapped cell to the listener. mDate always holds
 * day 1 of the shown month. Changing the month or the view size rebuilds all 42 cells.
 * mDecoraClick is drawn over the cells once it has non-empty bounds.
 */
package com.drarevia.sjkpushmv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class CalendarView extends View {
	//点击后画在所点日子上
	public Drawable mDecoraClick = new ColorDrawable(0x400080FF);
	private Calendar mDate = Calendar.getInstance();
	private Cell[] mCells = new Cell[42];
	private OnCellTouchListener mListener;

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Day 1 anchors the grid, and adding or removing months keeps it on day 1.
		mDate.set(Calendar.DAY_OF_MONTH, 1);
		initCells();
	}

	public int getYear() { return mDate.get(Calendar.YEAR); }
	public int getMonth() { return mDate.get(Calendar.MONTH); }

	public void previousMonth() {
		mDate.add(Calendar.MONTH, -1);
		initCells();
	}

	public void nextMonth() {
		mDate.add(Calendar.MONTH, 1);
		initCells();
	}

	public Calendar getDate() { return mDate; }
	public void setOnCellTouchListener(OnCellTouchListener l) { mListener = l; }

	//六行七列，从周日开始，前后补上月、下月的日子
	private void initCells() {
		// Before layout the width and height are 0, so the cells get empty rectangles until
		// onSizeChanged rebuilds them.
		int w = getWidth() / 7, h = getHeight() / 6;
		Calendar c = (Calendar) mDate.clone();
		// Steps back to the Sunday on or before day 1, since DAY_OF_WEEK is 1 for Sunday; if the
		// 1st is a Wednesday (4), it moves back 3 days.
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < 42; i++) {
			int x = i % 7 * w, y = i / 7 * h;
			// Days of the shown month are black, leading days of the previous month gray, and
			// trailing days of the next month light gray.
			int color = c.get(Calendar.MONTH) == getMonth() ? Color.BLACK : c.before(mDate) ? Color.GRAY : Color.LTGRAY;
			mCells[i] = new Cell(c.get(Calendar.DAY_OF_MONTH), new Rect(x, y, x + w, y + h), color);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		initCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Cell cell : mCells)
			cell.draw(canvas);
		// Empty bounds mean there is no selection to draw.
		if (!mDecoraClick.getBounds().isEmpty())
			mDecoraClick.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP selects a cell, and returning true claims the whole gesture so the UP
		// event arrives.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (Cell cell : mCells) {
				if (cell.getBound().contains((int) event.getX(), (int) event.getY())) {
					mListener.onTouch(cell);
					break;
				}
			}
		}
		return true;
	}
}
