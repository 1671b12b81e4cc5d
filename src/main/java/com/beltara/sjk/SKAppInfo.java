package com.beltara.sjk;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the lists show it. checked is 0 or 1.
 */
public class SKAppInfo {
	public String packageName;
	public String appName;
	public Drawable icon;
	public int checked = 0;
}
