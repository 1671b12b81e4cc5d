/*
 * Lets the user pick a date from a month calendar and returns it to the caller. The left and right
 * buttons step CalendarView back or forward one month and keep the centre button labelled
 * year-month, with the month shown 1-based (internal month 0 shows as 1). Touching a GRAY cell
 * moves to the previous month and an LTGRAY cell to the next. When the activity was launched to
 * pick, touching any other cell returns year, 0-based month, day, flag and index 1, then finishes.
 * Back returns only flag and index 2, so the caller can tell the two results apart by index.
 */
package com.drarevia.sjkpushmv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class CalendarActivity extends Activity implements CalendarView.OnCellTouchListener{
	static public final String MIME_TYPE ="vnd.android.cursor.dir/vnd.exina.android.calendar.date";
	private CalendarView mView = null;
	private Handler mHandler = new Handler();
	private TextView mHit;
	private Button btCenter;
	//点击之 后 播放动画用的属性
	private Rect ecBounds; 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		setContentView(R.layout.block_personal_set_time_activity);
		mView = (CalendarView) findViewById(R.id.calendar);
		mView.setOnCellTouchListener(this);
		// Both hint views stay hidden on this screen.
		findViewById(R.id.hint).setVisibility(View.INVISIBLE);
		findViewById(R.id.hint1).setVisibility(View.INVISIBLE);
		
		btCenter = (Button)this.findViewById(R.id.btCenter);
		btCenter.setText(mView.getYear()+ "-" + (mView.getMonth() + 1));
		  
		Button btLeft = (Button)this.findViewById(R.id.btnLeft);
		btLeft.setText("上月");
		
		Button btRight = (Button)this.findViewById(R.id.btRight);
		btRight.setText("下月");
		 
		   
		btLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 //上一月
					mView.previousMonth();
					btCenter.setText(mView.getYear()+ "-" + (mView.getMonth() + 1));
			}
		});
		  
		
	   btRight.setOnClickListener(new View.OnClickListener() {
		 @Override
		public void onClick(View v) {
			// 下一月
			mView.nextMonth();
			btCenter.setText(mView.getYear()+ "-" + (mView.getMonth() + 1));
		  }
	      });
	      
	       

	} 
	@Override
	public void onTouch(Cell cell) {
		Intent intent = getIntent();
		String action = intent.getAction();
		// GRAY and LTGRAY are treated as cells outside the shown month; touching one pages the
		// calendar instead of choosing a day.
		if(cell.mPaint.getColor()== Color.GRAY){
			mView.previousMonth();
			btCenter.setText(mView.getYear()+ "-" + (mView.getMonth() + 1));
		}else if(cell.mPaint.getColor()== Color.LTGRAY){
			mView.nextMonth();
			btCenter.setText(mView.getYear()+ "-" + (mView.getMonth() + 1));
		}else if(action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)){
			Intent i = new Intent();
			i.putExtra("year", mView.getYear());
			// The month stays 0-based in the result, unlike the 1-based label.
			i.putExtra("month", mView.getMonth());
			i.putExtra("day", cell.getDayOfMonth());
			i.putExtra("flag", true);
			i.putExtra("index", 1);
			System.out.println("当前日期："+mView.getYear()+"-"+mView.getMonth()+"-"+cell.getDayOfMonth());
			ecBounds = cell.getBound();
			mView.getDate();
			mView.mDecoraClick.setBounds(ecBounds);
			mView.invalidate();
			setResult(RESULT_OK, i);
			finish();
			return;
		}
		// Posted to the main-thread handler, this refreshes the label and toasts the long month
		// name followed by the year.
		mHandler.post(new Runnable() {
			public void run() {
				btCenter.setText(mView.getYear()+ "-" + (mView.getMonth() + 1));
				Toast.makeText(CalendarActivity.this, 
						DateUtils.getMonthString(mView.getMonth(), DateUtils.LENGTH_LONG)+" "+mView.getYear(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rval = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent i = new Intent();
			// Index 2 with flag true marks a Back exit, against index 1 for a picked date.
			// RESULT_OK is used for both.
			i.putExtra("flag", true);
			i.putExtra("index", 2);
			setResult(RESULT_OK, i);
			finish();
			rval = true;
		}else
			rval = super.onKeyDown(keyCode, event);
		return rval;
	}
}
