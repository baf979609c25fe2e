/*
 * Tests the camera side of the dialog, using Robolectric's camera shadow and CameraStandIn. The
 * tests cover which camera opens, how the preview attaches and turns, which buttons show,
 * switching, taking a photo, closing, and the helpers that choose sizes.
 */
package wj.utils;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.fenvabex.princesspromnight.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WJCameraPreviewTest extends AppTest
{
	@Test
	public void twoCamerasShowThePreviewOfCameraZero() throws Exception
	{
		cameras(2);
		start("missing.png", null);
		// With two cameras registered, the dialog opens camera 0, the back one.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		WJCameraPreview preview = (WJCameraPreview)((ViewGroup)view(R.id.cameraPreviewPanel)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// No real surface is created under Robolectric, so the test calls surfaceCreated on every
		// registered callback, WJCameraPreview among them.
		for(SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		assertTrue(shadowOf(camera()).isPreviewing());
		assertSame(holder, shadowOf(camera()).getPreviewDisplay());
		// In portrait with the back camera, the preview is expected to turn 90 degrees.
		assertEquals(90, shadowOf(camera()).getDisplayOrientation());
		// While previewing, Take and Switch show and Done is hidden.
		assertTrue(shown(R.id.btnCameraTake));
		assertFalse(shown(R.id.btnCameraDone));
		assertTrue(shown(R.id.btnCameraSwitch));
	}
	
	@Test
	public void oneCameraHasNoSwitch()
	{
		cameras(1);
		start("missing.png", null);
		assertTrue(shown(R.id.btnCameraTake));
		assertFalse(shown(R.id.btnCameraSwitch));
	}
	
	@Test
	public void switchTogglesCameraZeroAndOne() throws Exception
	{
		cameras(2);
		start("missing.png", null);
		Camera first = camera();
		tap(R.id.btnCameraSwitch);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// Switching releases the old camera and leaves a single preview in the panel, not one per
		// camera.
		assertTrue(shadowOf(first).isReleased());
		assertEquals(1, ((ViewGroup)view(R.id.cameraPreviewPanel)).getChildCount());
		tap(R.id.btnCameraSwitch);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}
	
	@Test
	public void takeShowsThePhotoCoveringTheScreen() throws Exception
	{
		cameraSeesPicture(2);
		start("missing.png", null);
		Camera camera = camera();
		tap(R.id.btnCameraTake);
		// portrait: 640x480 turns to 480x640, scaled by max(320/480, 470/640) to cover 320x470
		Bitmap photo = shownBitmap(panel(0));
		// Scale max(0.667, 0.734) = 0.734 gives 640 × 0.734 = 470 high and 480 × 0.734 ≈ 352.5
		// wide, hence the tolerance of 1.
		assertEquals(470, photo.getHeight());
		assertEquals(353, photo.getWidth(), 1);
		// Turned a quarter clockwise, the picture's red left half ends up along the top.
		assertTrue(reddish(photo.getPixel(photo.getWidth() / 2, 10)));
		assertTrue(shown(R.id.btnCameraDone));
		assertFalse(shown(R.id.btnCameraTake));
		assertFalse(shown(R.id.btnCameraSwitch));
		// Taking a photo releases the camera and clears the dialog's field.
		assertTrue(shadowOf(camera).isReleased());
		assertNull(camera());
	}
	
	@Test
	public void frontCameraMirrorsThePhoto() throws Exception
	{
		cameraSeesPicture(2);
		start("missing.png", null);
		tap(R.id.btnCameraSwitch);
		tap(R.id.btnCameraTake);
		Bitmap photo = shownBitmap(panel(0));
		// Mirrored from the front camera, the red half lands at the bottom instead of the top.
		assertFalse(reddish(photo.getPixel(photo.getWidth() / 2, 10)));
		assertTrue(reddish(photo.getPixel(photo.getWidth() / 2, photo.getHeight() - 10)));
	}
	
	@Test
	public void noCameraOrKindleModelOffersDoneOnly() throws Exception
	{
		// No cameras are registered yet, so only Done shows.
		start("missing.png", null);
		assertFalse(shown(R.id.btnCameraTake));
		assertTrue(shown(R.id.btnCameraDone));
		
		cameras(2);
		// Even with two cameras present, model KFOT gets no camera, no preview and only Done.
		ShadowBuild.setModel("KFOT");
		start("missing.png", null);
		assertFalse(shown(R.id.btnCameraTake));
		assertTrue(shown(R.id.btnCameraDone));
		assertNull(camera());
		assertEquals(0, ((ViewGroup)view(R.id.cameraPreviewPanel)).getChildCount());
	}
	
	@Test
	public void backCloseAndASecondShowDismiss() throws Exception
	{
		cameras(1);
		start("missing.png", null);
		WJARCameraDialog first = dialog();
		Camera camera = camera();
		tap(R.id.btnCameraBack);
		assertFalse(first.isShowing());
		assertTrue(shadowOf(camera).isReleased());
		
		// show returns true when params are given.
		assertTrue(WJARCameraDialog.show(activity, null, "missing.png"));
		WJARCameraDialog second = dialog();
		camera = camera();
		// A second show while a dialog is open dismisses that dialog and releases its camera
		// before the new one shows.
		assertTrue(WJARCameraDialog.show(activity, null, "missing.png"));
		assertFalse(second.isShowing());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(dialog().isShowing());
		// close dismisses the current dialog; getLatestDialog still returns it afterwards.
		WJARCameraDialog.close();
		assertFalse(dialog().isShowing());
	}
	
	@Test
	public void sizesPreferTheAspectRatioThenTheNearestHeight() throws Exception
	{
		cameras(1);
		start("missing.png", null);
		Camera c = camera();
		List<Camera.Size> sizes = Arrays.asList(c.new Size(640, 480), c.new Size(1920, 1080), c.new Size(960, 540));
		Method preview = WJARCameraDialog.class.getDeclaredMethod("getOptimalPreViewSize", List.class, int.class, int.class);
		Method picture = WJARCameraDialog.class.getDeclaredMethod("getOptimalPictureSize", List.class, Camera.Size.class);
		preview.setAccessible(true);
		picture.setAccessible(true);
		// The target 1280x720 is 16:9. Both 960x540 and 1920x1080 match it, and 540 is nearer to
		// 720 than 1080 is (180 against 360).
		assertEquals(c.new Size(960, 540), preview.invoke(dialog(), sizes, 1280, 720));
		// No size has the ratio 320:470, so the test expects the nearest height, 480.
		assertEquals(c.new Size(640, 480), preview.invoke(dialog(), sizes, 320, 470));
		// The same rule for pictures: for a 1280x720 preview the 16:9 sizes match, and height 540
		// is the nearest.
		assertEquals(c.new Size(960, 540), picture.invoke(dialog(), sizes, c.new Size(1280, 720)));
		// A square preview matches no ratio, and 1080 is the nearest height to 1000.
		assertEquals(c.new Size(1920, 1080), picture.invoke(dialog(), sizes, c.new Size(1000, 1000)));
	}
}
