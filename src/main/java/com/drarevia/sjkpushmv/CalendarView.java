package com.drarevia.sjkpushmv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

// PLACEHOLDER
public class CalendarView extends View {
	public Drawable mDecoraClick;

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getYear() { return 0; }
	public int getMonth() { return 0; }
	public void previousMonth() { }
	public void nextMonth() { }
	public Calendar getDate() { return Calendar.getInstance(); }
	public void setOnCellTouchListener(OnCellTouchListener l) { }
}
