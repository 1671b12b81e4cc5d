/*
 * Reports whether external storage is mounted and gives the sjkmarket download directory on it.
 */
package com.drarevia.apps.util;

import android.os.Environment;

import java.io.File;

public class MarketUtils {

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	// 下载目录: SD卡上的 sjkmarket
	public static File getDownloadDir() {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"sjkmarket");
		// Creates the directory on first use; if it already exists, nothing changes.
		dir.mkdirs();
		return dir;
	}
}
