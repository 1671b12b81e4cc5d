package com.beltara.sjk;

public class SKSettingData {
	/**
	 * 0 until the app lock has a password, 1 once the first lock has set one.
	 */
	public static int SWITCH_LOCK_PHOTO = 0;
}
