package com.drarevia.apps.util;

// PLACEHOLDER
public class MarketUtils {
	public static boolean checkSDCard() {
		return false;
	}
}
