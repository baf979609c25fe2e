/*
 * Reads system properties and sets up the cameras and the media store from them. It then starts
 * MainActivity through its lifecycle, taps the named views in order and draws whichever window is
 * showing to a PNG. Each tap is followed by draining the main looper, so its effects are on screen
 * before the next tap and before the drawing. When the activity has finished, the result code and
 * path are printed and the saved picture is copied beside the PNG.
 */
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.princesspromnight.MainActivity;
import com.fenvabex.princesspromnight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import wj.stubs.CameraStandIn;
import wj.stubs.MediaStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs MainActivity under Robolectric as a device would, with what the command line
 * gives (see README): params, an optional background picture and orientation, an optional picture
 * for the camera stand-in, and views to tap. Writes a PNG of the screen and prints the result.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// Sends Android log output, WJLog lines included, to standard output.
		ShadowLog.stream = System.out;
		String qualifiers = System.getProperty("qualifiers", "");
		// Qualifiers such as "land" are set before the activity is built, so its resources use
		// them.
		if(!qualifiers.isEmpty())
			RuntimeEnvironment.setQualifiers(qualifiers);
		String camera = System.getProperty("camera", "");
		if(!camera.isEmpty())
		{
			CameraStandIn.load(Files.readAllBytes(new File(camera).toPath()));
			// Giving a camera picture registers two cameras, 0 facing back and 1 front, just as
			// AppTest.cameras(2) does.
			for(int i = 0; i < 2; i++)
			{
				Camera.CameraInfo info = new Camera.CameraInfo();
				info.facing = i;
				ShadowCamera.addCameraInfo(i, info);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("params", System.getProperty("params", ""));
		String background = System.getProperty("background", "");
		// A value containing a colon is taken as a URI, such as content: or file:. A plain path is
		// served by MediaStoreStandIn with the orientation property, which defaults to 0.
		if(!background.isEmpty())
			intent.setData(background.contains(":") ? Uri.parse(background)
					: MediaStoreStandIn.serve(new File(background), Integer.parseInt(System.getProperty("orientation", "0"))));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		
		// taps is comma-separated. Empty entries are skipped, and once the dialog is gone all
		// remaining taps are skipped too.
		for(String tap : System.getProperty("taps", "").split(","))
		{
			if(tap.isEmpty() || dialog == null || !dialog.isShowing())
				continue;
			// a number is an icon of the frame strip, by position
			View view = tap.matches("\\d+")
					? ((ViewGroup)dialog.findViewById(R.id.camera_frame_layout)).getChildAt(Integer.parseInt(tap))
					: dialog.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName()));
			// Views that are hidden or sit in a hidden parent are reported and skipped, because a
			// user could not tap them.
			if(view == null || !view.isShown())
			{
				System.out.println("tap " + tap + ": not on the screen");
				continue;
			}
			System.out.println("tap " + tap);
			view.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		
		// Draws the dialog's window while it still shows and the activity's window otherwise, at
		// the decor view's laid-out size.
		View screen = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File out = new File(System.getProperty("out", "screen.png")).getAbsoluteFile();
		// getAbsoluteFile gives even a bare file name a parent, so mkdirs has a folder to create.
		out.getParentFile().mkdirs();
		try(FileOutputStream os = new FileOutputStream(out))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("dialog shown: " + (dialog != null && dialog.isShowing()) + "; screen: " + out);
		
		// isFinishing is set by finish(), which WJUtils.ardialogCallback calls after setting the
		// result.
		if(activity.isFinishing())
		{
			ShadowActivity result = shadowOf(activity);
			String path = result.getResultIntent().getStringExtra("path");
			System.out.println("finished: result " + result.getResultCode() + " (RESULT_OK is -1), path " + path);
			if(path != null)
			{
				// The copy keeps the saved file's name, such as screenshot2cpp.jpg, in the PNG's
				// folder and replaces an older copy.
				File copy = new File(out.getParentFile(), new File(path).getName());
				Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
				System.out.println("saved picture copied to " + copy);
			}
		}
	}
}
