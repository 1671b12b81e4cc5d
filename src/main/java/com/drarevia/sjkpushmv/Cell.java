package com.drarevia.sjkpushmv;

import android.graphics.Paint;
import android.graphics.Rect;

// PLACEHOLDER
public class Cell {
	public Paint mPaint = new Paint();
	public int getDayOfMonth() { return 0; }
	public Rect getBound() { return new Rect(); }
}
