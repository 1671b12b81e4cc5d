package com.drarevia.sjkpushmv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// PLACEHOLDER
public class NinePointLineView extends View {
	public NinePointLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getpassword() {
		return "";
	}
}
