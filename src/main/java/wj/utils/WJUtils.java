/*
 * Keeps the activity given to setActivity in a static field. The screen, orientation, files-path
 * and result methods all read that field, so they throw NullPointerException until setActivity has
 * run. The model checks compare Build.MODEL with fixed strings. ardialogCallback ends the activity
 * with RESULT_OK and the path in the "path" extra.
 */
package wj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;

import java.util.Arrays;

/**
 * Device and screen facts for the dialog, and the way back to the activity that started it.
 */
public class WJUtils
{
	private static Activity activity;
	
	public static void setActivity(Activity a)
	{
		activity = a;
	}
	
	public static Point getScreenSize()
	{
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}
	
	public static boolean isLandscape()
	{
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public static String getDeviceModel()
	{
		return Build.MODEL;
	}
	
	// the 8.9-inch Kindle Fire models
	public static boolean isFire89()
	{
		return Arrays.asList("KFJWI", "KFJWA", "KFAPWI", "KFAPWA").contains(Build.MODEL);
	}
	
	public static boolean isFireKFJWI()
	{
		return "KFJWI".equals(Build.MODEL);
	}
	
	public static String getWriteablePath()
	{
		// Ends in a slash so a file name can be appended directly.
		return activity.getFilesDir().getAbsolutePath() + "/";
	}
	
	public static int dip2px(Context context, float dp)
	{
		// Rounds to the nearest pixel: 70 dp at density 1.5 gives 105.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
	
	/** Hands the saved picture's path back to whoever started the activity. */
	public static void ardialogCallback(String path)
	{
		Intent data = new Intent();
		data.putExtra("path", path);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
