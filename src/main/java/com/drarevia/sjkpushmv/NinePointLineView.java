/*
 * Lays out nine dots on a three-by-three grid and records, in touch order, which dots a finger
 * drag passes within a hit radius. onSizeChanged fills the shared centre arrays and the radius;
 * onTouchEvent tests the finger against them and onDraw paints from them. getpassword turns the
 * joined list into digits.
 */
package com.drarevia.sjkpushmv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine points in three rows, numbered 1 to 9. A finger drag joins the points it passes, drawn
 * as lines; a new drag starts a new pattern.
 */
public class NinePointLineView extends View {
	private Paint paint = new Paint();
	private float[] px = new float[9];
	private float[] py = new float[9];
	private float radius;
	private List<Integer> joined = new ArrayList<Integer>();
	private float fingerX;
	private float fingerY;
	private boolean drawing = false;

	public NinePointLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(8);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		for (int i = 0; i < 9; i++) {
			// Index i sits in column i % 3 and row i / 3, centred at 1/6, 3/6 or 5/6 of the side:
			// w = 600 and i = 4 give x = 600 * 3 / 6 = 300.
			px[i] = w * (i % 3 * 2 + 1) / 6f;
			py[i] = h * (i / 3 * 2 + 1) / 6f;
		}
		radius = Math.min(w, h) / 8f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < 9; i++) {
			paint.setColor(joined.contains(i) ? 0xff2f6fb0 : Color.GRAY);
			canvas.drawCircle(px[i], py[i], radius / 3, paint);
		}
		paint.setColor(0xff2f6fb0);
		for (int i = 1; i < joined.size(); i++) {
			int a = joined.get(i - 1);
			int b = joined.get(i);
			canvas.drawLine(px[a], py[a], px[b], py[b], paint);
		}
		if (drawing && joined.size() > 0) {
			int last = joined.get(joined.size() - 1);
			canvas.drawLine(px[last], py[last], fingerX, fingerY, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			joined.clear();
			drawing = true;
			// The point under the finger joins as on a move.
		case MotionEvent.ACTION_MOVE:
			// One event can join several dots, added in index order; the contains check keeps each
			// dot to a single entry.
			for (int i = 0; i < 9; i++) {
				if (!joined.contains(i)
						&& Math.hypot(fingerX - px[i], fingerY - py[i]) < radius) {
					joined.add(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of the drag coming to this view.
		return true;
	}

	/**
	 * The joined points' numbers in order, for example "1235".
	 */
	public String getpassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < joined.size(); i++) {
			// Indexes shift by one: joined [4, 0, 8] gives "519", and a drag that joined nothing
			// gives an empty string.
			sb.append(joined.get(i) + 1);
		}
		return sb.toString();
	}
}
