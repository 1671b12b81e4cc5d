package com.drarevia.sjkpushmv;

import android.app.Activity;

// PLACEHOLDER
public class SKSafelockLockFirstActivity extends Activity {
}
