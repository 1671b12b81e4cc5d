/*
 * Runs as a background thread that clears the system log, then follows ActivityManager messages
 * and, when a launch line names a package held in the enabled lock list, opens a password screen
 * in another package. isContainLock matches the line against the database and stores the matched
 * name in cur_packagename, which run then passes on with a tab index mapped from the lock type.
 * SKUtility.is_running is a shared static switch that pauses or resumes reading, and
 * is_start_running mirrors it. setContext must be called before start, because both the database
 * lookup and startActivity use ctx.
 */
package com.beltara.sjk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.sjkongdb.SKDBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SKRedLogThread extends Thread{
	public Context ctx;
	
	public static int is_start_running = 0;
	public static String cur_packagename = null;
	/**
	 * Both flags are static, so resetting them here also pauses the reading loop of any instance
	 * already running.
	 */
	public SKRedLogThread()
	{
		is_start_running = 0;
		SKUtility.is_running = 0;
	}
	
	public void setContext(Context _ctx)
	{
		ctx = _ctx;
	}
	@Override
	public void run()
	{
		SKUtility.is_running = 1;
		is_start_running = 1;
		
		Process processLogcat = null;
		try {
			// The -c option empties the log buffer, so launches logged before this thread started
			// don't raise the password screen.
			String cmdLine = "/system/bin/logcat -c";
			processLogcat = Runtime.getRuntime().exec(cmdLine);
		} catch (IOException e) {
			SKUtility.is_running = 0;
			is_start_running = 0;
			Log.e("MOUA", "ReadLog -c Error");
			return;
		}
		
		try
		{
		    // Waiting for the clear to finish keeps the reader started below from seeing lines the
		    // clear was meant to drop.
		    processLogcat.waitFor();
		}
		catch(Exception ex)
		{
			SKUtility.is_running = 0;
			is_start_running = 0;
			Log.e("MOUA", "ReadLog waitfor Error");
			return;
		}
		
		try {
			// This filter keeps only ActivityManager lines at Info level or higher and silences
			// every other tag.
			String cmdLine = "/system/bin/logcat ActivityManager:I *:S";
			processLogcat = Runtime.getRuntime().exec(cmdLine);
		} catch (IOException e) {
			SKUtility.is_running = 0;
			is_start_running = 0;
			Log.e("MOUA", "ReadLog start Error");
			return;
		}
		Log.e("MOUA", "Start to read logs");
		BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(processLogcat.getInputStream()));
            String line;
            while (true) {
            	// This loop only ends on an IOException or when logcat ends. stopRunning only pauses
            	// it, and while paused it checks once a second without reading.
            	if (SKUtility.is_running == 1)
            	{
            		line = reader.readLine();
            		if (line == null)
            			throw new IOException("logcat ended");
            		// get_mode is 0 for no match, 1 for a "Displayed" line and 2 for a launch
            		// line; "Displayed" lines count only while SKUtility.global_userdisplay is 1.
            		int get_mode = 0;
            		if (SKUtility.global_userdisplay == 1)
            		{
	                	if (line.contains("Displayed"))
	                	{
	                		get_mode = 1;
	                	}
	                	else if (line.contains("android.intent.category.LAUNCHER"))
	                	{
	                		get_mode = 2;
	                	}
	                	else if (line.contains("Starting: Intent") && line.contains("pid -1"))
	                	{
	                		get_mode = 2;
	                	}
            		}
            		else
            		{
            			if (line.contains("android.intent.category.LAUNCHER"))
	                	{
	                		get_mode = 2;
	                	}
	                	else if (line.contains("Starting: Intent") && line.contains("pid -1"))
	                	{
	                		get_mode = 2;
	                	}
            		}
                	if (get_mode > 0)
                	{
                		int id = isContainLock(line);
                		// Lines containing "MOUA" are skipped, so a line carrying this code's own
                		// log tag never raises a dialog.
                		if (id >= 0 && !line.contains("MOUA"))
                		{
                			Log.e("MOUA", "App Starting Log: " + line);
                			Intent dialog = new Intent();
                			Bundle bundle = new Bundle();
                			int index = 0;
                			// The lock type maps to the tab as 1→1, 2→2, 3→3, 4→5 and 5→4; any
                			// other value, including 0, leaves index 0.
                			if (id==1)
                				index = 1;
                			else if (id==2)
                				index = 2;
                			else if (id==3)
                				index = 3;
                			else if (id==4)
                				index = 5;
                			else if (id==5)
                				index = 4;
                			bundle.putInt("tab_index", index);
                			// cur_packagename was set by the isContainLock call just above, so it
                			// names the package that matched this line.
                			bundle.putString("pktname", cur_packagename);
                			dialog.putExtras(bundle);
        					dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        					dialog.setComponent(new ComponentName("com.drarevia.sjkpushmv", "com.drarevia.sjkpushmv.SKSafelockPasswdActivity"));
        					ctx.startActivity(dialog);
        					// After a launch-line match the display flag is cleared, so later
        					// "Displayed" lines stop matching until the flag is 1 again.
        					if (get_mode == 2)
                    			SKUtility.global_userdisplay = 0;
                		}
                	}
            	}
            	else
            	{
            		try {
            			Thread.sleep(1000);
            		} catch (InterruptedException e) {
            			Log.e("MOUA", "sleep error");
            		}
            	}
            }
        } catch (IOException e) {
        	// When the stream fails or logcat ends, both flags are reset and the process is
        	// destroyed; the thread then finishes, and a Thread object cannot be started twice.
        	SKUtility.is_running = 0;
        	is_start_running = 0;
        	Log.e("MOUA", "ReadLog Stream Error");
        	processLogcat.destroy();
            return;
        } 
	}
	
	public void stopRunning()
	{
		// The loop resumes reading as soon as SKUtility.is_running is 1 again.
		SKUtility.is_running = 0;
		is_start_running = 0;
	}
	/**
	 * Returns the lock type (column 7) of the first enabled record whose package name (column 2)
	 * appears in the line, and stores that name in cur_packagename. Returns -1 if nothing matches.
	 * This is a substring test, so "com.a" also matches a line naming "com.ab".
	 */
	public int isContainLock(String line)
	{
		SKDBHelper mDataBase;
		Cursor mDataCursor;
		// A new helper and query are opened for every candidate line, and both are closed on each
		// return path.
		mDataBase = new SKDBHelper(ctx);
		mDataCursor = mDataBase.SelectSafelockListRecordEnable();
		if (mDataCursor.getCount() > 0)
		{
			String packagename;
			mDataCursor.moveToFirst();
			for (int i = 0; i < mDataCursor.getCount(); ++i) 
			{
				int id = mDataCursor.getInt(0);
				packagename = mDataCursor.getString(2);
				int lock_type = mDataCursor.getInt(7);
				Log.e("MOUA", "id: "+id);
				Log.e("MOUA", "packagename: "+packagename);
				Log.e("MOUA", "type: "+lock_type);
				// For example, a record "com.x" matches any line containing "com.x", and the first
				// such record in cursor order wins.
				if (line.contains(packagename))
				{
					cur_packagename = packagename;
					Log.e("MOUA", "Found: "+packagename);
					mDataCursor.close();
					mDataBase.close();
					return lock_type;
				}
				else
				{
					mDataCursor.moveToNext();
				}
			}
		}
		mDataCursor.close();
		mDataBase.close();
		return -1;
	}
}
