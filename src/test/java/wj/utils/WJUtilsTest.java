/*
 * Tests the whole save path and the orientation cases. Done writes the screen to
 * screenshot2cpp.jpg in the files directory and finishes with that path. Landscape keeps the
 * preview and the photo unturned, a photo the size of the screen stays drawable, and a Kindle
 * model turns the preview its own way.
 */
package wj.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import com.fenvabex.princesspromnight.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

import wj.stubs.CameraStandIn;
import wj.stubs.MediaStoreStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WJUtilsTest extends AppTest
{
	@Test
	public void doneSavesTheScreenAndHandsThePathBack() throws Exception
	{
		start("missing.png", MediaStoreStandIn.serve(picture(800, 600, Bitmap.CompressFormat.JPEG), 0));
		tap(R.id.btnCameraDone);
		
		// The saved file sits in the app's files directory under this fixed name.
		String path = new File(activity.getFilesDir(), "screenshot2cpp.jpg").getAbsolutePath();
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The saved picture has the screen's size in pixels.
		assertEquals(WJUtils.getScreenSize().x, saved.getWidth());
		assertEquals(WJUtils.getScreenSize().y, saved.getHeight());
		// the picture fits the width: red left, blue right; the Back button is hidden
		int y = saved.getHeight() / 2;
		assertTrue(reddish(saved.getPixel(40, y)));
		assertFalse(reddish(saved.getPixel(saved.getWidth() - 40, y)));
		// A point near the bottom-left corner, below the width-fitted picture, shows little blue.
		assertTrue(Color.blue(saved.getPixel(60, saved.getHeight() - 30)) < 60);
		assertFalse(dialog().isShowing());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("path"));
	}
	
	@Test
	@Config(qualifiers = "land")
	public void landscapeKeepsPreviewAndPhoto() throws Exception
	{
		cameraSeesPicture(1);
		start("missing.png", null);
		// In landscape, the back camera's preview is not turned.
		assertEquals(0, shadowOf(camera()).getDisplayOrientation());
		tap(R.id.btnCameraTake);
		Bitmap photo = shownBitmap(panel(0));
		assertTrue(photo.getWidth() > photo.getHeight());
		// Unturned, the red left half stays at the left.
		assertTrue(reddish(photo.getPixel(10, photo.getHeight() / 2)));
	}
	
	@Test
	@Config(qualifiers = "land")
	public void landscapePhotoTheSizeOfTheScreenStaysDrawable() throws Exception
	{
		cameras(1);
		start("missing.png", null);
		Point screen = WJUtils.getScreenSize();
		CameraStandIn.load(Files.readAllBytes(picture(screen.x, screen.y, Bitmap.CompressFormat.JPEG).toPath()));
		tap(R.id.btnCameraTake);
		// A photo exactly the screen's size must leave the shown bitmap unrecycled.
		assertFalse(shownBitmap(panel(0)).isRecycled());
	}
	
	@Test
	public void kindleModelsTurnThePreviewTheirWay() throws Exception
	{
		cameras(1);
		ShadowBuild.setModel("KFJWI");
		start("missing.png", null);
		// KFJWI turns the preview 270 degrees, where other portrait devices turn it 90.
		assertEquals(270, shadowOf(camera()).getDisplayOrientation());
	}
}
