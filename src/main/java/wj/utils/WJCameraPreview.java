/*
 * A SurfaceView that, once its surface is created, hands that surface to the camera it was given
 * and starts the preview. stopPreview only drops the reference, so a surface created later leaves
 * the camera alone. An IOException from setting the display is logged and the preview is not
 * started.
 */
package wj.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview once its surface exists.
 */
public class WJCameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private Camera camera;
	
	public WJCameraPreview(Context context, Camera camera)
	{
		super(context);
		this.camera = camera;
		// Registering itself as the holder's callback is what makes surfaceCreated run; the tests
		// reach it through the holder's callback list.
		getHolder().addCallback(this);
	}
	
	/** Drops the camera, which the dialog has released, so later callbacks leave it alone. */
	public void stopPreview()
	{
		camera = null;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Null after stopPreview or when built with no camera.
		if(camera == null)
			return;
		try
		{
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch(IOException e)
		{
			WJLog.LOGD("camera preview:" + e.getMessage());
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
