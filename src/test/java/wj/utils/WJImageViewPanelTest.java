/*
 * Tests the background and overlay panels. The background is loaded from a content URI and turned
 * by its media-store orientation. The enabled panel follows drag and pinch, and touches pass a
 * disabled overlay on to the background. The tests also cover the enable and scale flags read from
 * params, and the helpers that compute the sample size and rotate bitmaps.
 */
package wj.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenvabex.princesspromnight.R;

import org.junit.Test;

import java.io.File;

import wj.stubs.MediaStoreStandIn;

import static org.junit.Assert.*;

public class WJImageViewPanelTest extends AppTest
{
	/** Sends a touch to the dialog's content; each pair of numbers is one finger. */
	private static void touch(int action, float... xy)
	{
		// Each pair of numbers is one finger, so four numbers give two pointers with ids 0 and 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Dispatched to the content layout so it reaches the panels the usual way, with the later,
		// upper panel tried first.
		view(R.id.cameraContent).dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
	
	private static float[] values(ImageView v)
	{
		// The nine values of the 3x3 matrix, indexed by Matrix.MTRANS_X and the like.
		float[] values = new float[9];
		v.getImageMatrix().getValues(values);
		return values;
	}
	
	private File overlay;
	
	private void startWithPictures(String flags) throws Exception
	{
		// A 100x50 PNG overlay and an 800x600 JPEG background served with orientation 90. The
		// flags are appended to the overlay path as further params fields.
		overlay = picture(100, 50, Bitmap.CompressFormat.PNG);
		start(overlay.getPath() + flags, MediaStoreStandIn.serve(picture(800, 600, Bitmap.CompressFormat.JPEG), 90));
	}
	
	@Test
	public void backgroundComesFromTheContentUriTurned() throws Exception
	{
		startWithPictures("|1|0|0|1");
		Bitmap background = shownBitmap(panel(0));
		// An 800x600 picture with orientation 90 is shown 600 wide and 800 high.
		assertEquals(600, background.getWidth());
		assertEquals(800, background.getHeight());
		// After the turn, the red left half lies along the top, so (300,10) is red.
		assertTrue(reddish(background.getPixel(300, 10)));
		assertFalse(shown(R.id.btnCameraTake));
		assertTrue(shown(R.id.btnCameraDone));
		// A URI for which the store has no row gives -1.
		assertEquals(-1, dialog().getOrientation(activity, Uri.parse("content://media/external/images/media/2")));
	}
	
	@Test
	public void backgroundThatCannotBeQueriedOrOpenedStillOpensTheDialog() throws Exception
	{
		File file = picture(800, 600, Bitmap.CompressFormat.JPEG);
		start("missing.png", Uri.fromFile(file));
		// A file URI shows the picture at its own 800 width, not turned.
		assertEquals(800, shownBitmap(panel(0)).getWidth());
		file.delete();
		// The served file is gone, so it cannot be opened; the dialog still shows, with no bitmap
		// in the background panel.
		start("missing.png", MediaStoreStandIn.serve(file, 90));
		assertTrue(dialog().isShowing());
		assertNull(shownBitmap(panel(0)));
	}
	
	@Test
	public void enabledOverlayFollowsDragAndPinch() throws Exception
	{
		startWithPictures("|1|0|0|1");
		WJImageViewPanel background = panel(0), pop = panel(1);
		assertEquals(100, shownBitmap(pop).getWidth());
		assertEquals(ImageView.ScaleType.CENTER_CROP, background.getScaleType());
		assertEquals(ImageView.ScaleType.FIT_CENTER, pop.getScaleType());
		float[] before = values(pop), backgroundBefore = values(background);
		
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// DOWN alone changes no values: the panel keeps the matrix its scale type gave it.
		assertArrayEquals(before, values(pop), 0.001f);
		touch(MotionEvent.ACTION_MOVE, 150, 120);
		touch(MotionEvent.ACTION_UP, 150, 120);
		float[] moved = values(pop);
		// A move of 50,20 shifts the translation by exactly that.
		assertEquals(before[Matrix.MTRANS_X] + 50, moved[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.01);
		// The background lies below the enabled overlay and never gets the touch.
		assertArrayEquals(backgroundBefore, values(background), 0);
		
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger landing resets the panel's finger count, so the next two-finger move
		// only records the start.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		// The fingers go from 100 to 200 apart, so k = 2 and the scale doubles.
		assertEquals(moved[Matrix.MSCALE_X] * 2, values(pop)[Matrix.MSCALE_X], 0.01);
	}
	
	@Test
	public void disabledOverlayLetsTouchReachTheBackground() throws Exception
	{
		startWithPictures("|0|0|1|0");
		WJImageViewPanel background = panel(0), pop = panel(1);
		float[] before = values(background), popBefore = values(pop);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 160);
		// The 60-pixel drag moves the enabled background by 60.
		assertEquals(before[Matrix.MTRANS_Y] + 60, values(background)[Matrix.MTRANS_Y], 0.01);
		assertArrayEquals(popBefore, values(pop), 0);
	}
	
	@Test
	public void paramsSetTheFlagsAndShortParamsKeepTheDefaults() throws Exception
	{
		// As these tests read the params: the first flag enables the overlay, the second gives it
		// CENTER_CROP and the third enables the background.
		startWithPictures("|0|1|1|0|1");
		assertFalse(panel(1).isEnabled());
		assertEquals(ImageView.ScaleType.CENTER_CROP, panel(1).getScaleType());
		assertTrue(panel(0).isEnabled());
		
		// trailing empty fields are dropped: four values, so only the file name counts
		startWithPictures("|0|1|1|");
		// With the defaults, the overlay is enabled and FIT_CENTER and the background is disabled.
		assertEquals(100, shownBitmap(panel(1)).getWidth());
		assertTrue(panel(1).isEnabled());
		assertEquals(ImageView.ScaleType.FIT_CENTER, panel(1).getScaleType());
		assertFalse(panel(0).isEnabled());
	}
	
	@Test
	public void sampleSizeAndRotate() throws Exception
	{
		start("missing.png", null);
		WJARCameraDialog d = dialog();
		// 3 is expected for a 4000x3000 picture shown at 1280x720, and 1 when the picture is no
		// larger than the target.
		assertEquals(3, d.calculateInSampleSize(4000, 3000, 1280, 720));
		assertEquals(1, d.calculateInSampleSize(1280, 700, 1280, 720));
		Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		// Zero degrees returns the very same bitmap, while 90 swaps width and height.
		assertSame(b, d.rotate(b, 0));
		Bitmap turned = d.rotate(b, 90);
		assertEquals(2, turned.getWidth());
		assertEquals(4, turned.getHeight());
	}
}
