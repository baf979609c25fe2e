/*
 * Base for the Robolectric tests. start builds MainActivity with the params extra and background
 * URI, runs it through its lifecycle and drains the main looper. Static helpers then find the
 * latest dialog and its views, tap them, register cameras and test pictures, and read the dialog's
 * private camera by reflection.
 */
package wj.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvabex.princesspromnight.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import wj.stubs.CameraStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the app runs and reads the dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	MainActivity activity;
	
	MainActivity start(String params, Uri background)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(background).putExtra("params", params);
		// setup runs create, start and resume; the following idle runs whatever startup posted to
		// the main looper, before the test reads any views.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}
	
	@After
	public void closeDialog()
	{
		// the dialog is kept in a static field, which outlives the test
		WJARCameraDialog.close();
	}
	
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	static WJARCameraDialog dialog()
	{
		// getLatestDialog gives null when no dialog was shown in this test, so the helpers below
		// then throw NullPointerException.
		return (WJARCameraDialog)ShadowDialog.getLatestDialog();
	}
	
	static View view(int id)
	{
		return dialog().findViewById(id);
	}
	
	static boolean shown(int id)
	{
		// INVISIBLE and GONE both count as not shown.
		return view(id).getVisibility() == View.VISIBLE;
	}
	
	static void tap(int id)
	{
		view(id).performClick();
		idle();
	}
	
	/** Camera 0 faces back, camera 1 front. */
	static void cameras(int count)
	{
		for(int i = 0; i < count; i++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			// The index doubles as the facing value: 0 is CAMERA_FACING_BACK and 1
			// CAMERA_FACING_FRONT.
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
		}
	}
	
	/** Cameras that see a 640x480 picture. */
	static void cameraSeesPicture(int cameras) throws IOException
	{
		cameras(cameras);
		// The JPEG bytes go to CameraStandIn, which hands them to every later takePicture.
		CameraStandIn.load(Files.readAllBytes(picture(640, 480, Bitmap.CompressFormat.JPEG).toPath()));
	}
	
	/** A picture whose left half is red and right half blue. */
	static File picture(int width, int height, Bitmap.CompressFormat format) throws IOException
	{
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		Bitmap left = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888);
		left.eraseColor(Color.RED);
		new Canvas(b).drawBitmap(left, 0, 0, null);
		// The extension follows the format, so JPEG gives ".jpeg". Quality 95 keeps the two halves
		// distinct enough for reddish().
		File f = File.createTempFile("picture", "." + format.name().toLowerCase());
		try(FileOutputStream os = new FileOutputStream(f))
		{
			b.compress(format, 95, os);
		}
		return f;
	}
	
	static boolean reddish(int color)
	{
		// Loose bounds so that JPEG artefacts and scaling still pass: pure red (255,0,0) passes
		// and pure blue fails.
		return Color.red(color) > 150 && Color.blue(color) < 100;
	}
	
	static WJImageViewPanel panel(int index)
	{
		RelativeLayout content = (RelativeLayout)view(com.fenvabex.princesspromnight.R.id.cameraContent);
		// Counts only WJImageViewPanel children in layout order, so index 0 is the first such
		// panel and 1 the second; the result is null when there are fewer.
		for(int i = 0; i < content.getChildCount(); i++)
			if(content.getChildAt(i) instanceof WJImageViewPanel && index-- == 0)
				return (WJImageViewPanel)content.getChildAt(i);
		return null;
	}
	
	static Bitmap shownBitmap(WJImageViewPanel panel)
	{
		return ((BitmapDrawable)panel.getDrawable()).getBitmap();
	}
	
	/** The camera the dialog holds open. */
	static Camera camera() throws ReflectiveOperationException
	{
		// Reads the dialog's private camera field. The tests expect null once a photo is taken or
		// no camera was opened.
		Field f = WJARCameraDialog.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera)f.get(dialog());
	}
}
