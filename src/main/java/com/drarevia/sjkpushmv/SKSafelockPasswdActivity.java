package com.drarevia.sjkpushmv;

import android.app.Activity;

// PLACEHOLDER
public class SKSafelockPasswdActivity extends Activity {
}
