package wj.stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's camera, for the tests and the start: Robolectric's camera shadow, whose
 * takePicture hands the JPEG callback the bytes of the picture loaded with load() (what the camera
 * sees) instead of an empty array. Registered in robolectric.properties.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera
{
	private static byte[] picture;
	@RealObject
	private Camera camera;
	
	public static void load(byte[] jpeg)
	{
		picture = jpeg;
	}
	
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
	{
		// Unlike Android's camera, this never calls raw and needs no running preview.
		if(shutter != null)
			shutter.onShutter();
		if(jpeg != null)
			jpeg.onPictureTaken(picture, camera);
	}
}
