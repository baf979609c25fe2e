/*
 * Shows a full-screen dialog that layers a movable image over a live camera preview or a chosen
 * background photo. It lets the user take a picture, then saves a JPEG of the composed content
 * area and passes its path to WJUtils.ardialogCallback. The static field holds one instance at a
 * time: show closes any earlier one before creating the next, and dismiss clears it. onCreate
 * wires the buttons, then either shows the background from the Uri or opens camera 0. When no
 * camera can be used, loadCamera falls back to the background image path. Optional frame
 * thumbnails from assets place a frame image over the content.
 */
package wj.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvabex.princesspromnight.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WJARCameraDialog extends Dialog
{
	/**
	 * The single live dialog; show replaces it, and close and dismiss set it back to null.
	 */
	private static WJARCameraDialog dialog = null; 
	private WJCameraPreview cameraPreview;
	private Camera camera;
	/**
	 * openedCameraNo decides the mirroring and the target of the switch button; the screen sizes
	 * are zero until onCreate fills them in.
	 */
	private int openedCameraNo,screenWidth,screenHeight;
	private String popImageFileName; 
	private WJImageViewPanel bgImagePanel,popImagePanel;
	/**
	 * Defaults used when params has fewer than five fields: the pop image is touchable, and
	 * everything else is off.
	 */
	private boolean popImageTouchAble = true,popImageFullscreen = false,
					bgImageTouchAble = false,bgImageFullscreen = false;
	private boolean haveFrame = false;
	private Uri backgroundImageUri;
	private Context mainContext;     
	
	/**
	 * close runs first, so a call with empty params still removes any dialog already shown and
	 * then returns false.
	 */
	public static boolean show(Context context,Uri bgImageUri,String params)
	{ 
		close();
		
		if(params == null || params.length() == 0)
		{	
			WJLog.LOGD("show arcamera: params is null.");
			return false;
		}
		
		dialog = new WJARCameraDialog(context,bgImageUri,params);
		dialog.show();
		return true;
	}	
	
	public static void close()
	{
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	// params: popImageFile|popTouchable|popFullscreen|bgTouchable|bgFullscreen[|haveFrame]
	public WJARCameraDialog(Context context,Uri bgImageUri,String params) 
	{
		super(context,R.style.my_camera_dialog_style);
		mainContext = context;
		backgroundImageUri = bgImageUri;
		
		// The pipe is escaped because split takes a regex; for example "a.png|1|0|0|1" gives pop
		// file a.png, pop touchable, pop not fullscreen, background not touchable, background
		// fullscreen, and haveFrame stays false.
		String[] values	= params.split("\\|");
		if(values.length >= 5)
		{
			popImageFileName = values[0];
			// Only the exact string "1" turns a flag on; any other value reads as false.
			popImageTouchAble = "1".equals(values[1]);
			popImageFullscreen = "1".equals(values[2]);
			bgImageTouchAble = "1".equals(values[3]);
			bgImageFullscreen = "1".equals(values[4]);
			if(values.length >= 6) {
				haveFrame = "1".equals(values[5]);
			}
		}
		else
		{
			// With fewer than five fields, only the file name is taken and the flags keep their
			// field defaults.
			popImageFileName = values[0];
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState); 
        Window window = getWindow();  
        
        setContentView(R.layout.wjcamera_layout); 
        WindowManager.LayoutParams lp = window.getAttributes();
        
       
        // The window is stretched to the full screen size, and those sizes are kept for the
        // preview layout and for sampling decoded bitmaps.
        Point size = WJUtils.getScreenSize();
        lp.width = size.x;
        lp.height = size.y;
        window.setAttributes(lp);
        
        screenWidth = size.x;
        screenHeight = size.y;
 
        setCanceledOnTouchOutside(false);
        
        ImageButton imageButton = (ImageButton)findViewById(R.id.btnCameraBack);
        imageButton.setOnClickListener(new View.OnClickListener() 
	 		{  
	            public void onClick(View v) 
	            {  
	            	WJARCameraDialog.this.dismiss();  
	            }  
	        });
        
        imageButton = (ImageButton)findViewById(R.id.btnCameraTake);  
	    imageButton.setOnClickListener(new View.OnClickListener() 
	    { 
			@Override
			public void onClick(View v)
			{ 
				// Disabled at once so a second tap cannot call takePicture again before the
				// callback arrives.
				findViewById(R.id.btnCameraTake).setEnabled(false);
				
				camera.takePicture(null, null, 
						new Camera.PictureCallback()
						{	
					        @Override  
					        public void onPictureTaken(byte[] data,Camera camera) 
					        { 
					        	findViewById(R.id.btnCameraTake).setVisibility(View.INVISIBLE);
					        	
					        	// Decodes at roughly screen resolution rather than full sensor
					        	// size.
					        	Bitmap b = decodeSampledBitmapFromByteArray(data, screenWidth, screenHeight);

					        	boolean isLandscape = WJUtils.isLandscape();
					        	float bw,bh;
					        	// In portrait the captured image is sideways, so its sides are
					        	// swapped before they are compared with the screen.
					        	if(!isLandscape)
					        	{
					        		bw = b.getHeight();
					        		bh = b.getWidth();
					        	}
					        	else
					        	{
					        		bw = b.getWidth();
					        		bh = b.getHeight();
					        	}	  
	 
					        	float kws = screenWidth/bw;
					        	float khs = screenHeight/bh; 
					        	// The larger factor makes the image cover the screen in both
					        	// directions; for example, screen 1080x1920 and picture 1600x1200
					        	// in portrait give bw=1200, bh=1600, kws=0.9, khs=1.2, so k=1.2.
					        	float k = Math.max(kws,khs);  

					    		Matrix matrix = new Matrix();
					    		Camera.CameraInfo caminfo = new Camera.CameraInfo();
					    		Camera.getCameraInfo(openedCameraNo, caminfo);
					    		boolean fire89 = WJUtils.isFire89();
					        	// degree*180 is either -180 or 180, which is the same half turn.
					        	int degree = (fire89)?-1:1;
					    		// The front camera gets a negative x scale so the photo matches
					    		// the mirrored preview; its portrait turn follows the 270 or 90
					    		// display orientation set in loadCamera.
					    		if(caminfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					    		{
					    			// front camera: mirror horizontally
					    			matrix.setScale(-k,k);
					    			if (!isLandscape) {
					    				if(WJUtils.isFireKFJWI()) {
					    					matrix.postRotate(-90);
					    				} else {
					    					matrix.postRotate(90);
					    				}
					    			} else if(fire89) {
					    				matrix.postRotate(degree*180);
					    			}
					    		}
					    		else
					    		{
					    			matrix.setScale(k,k);
					    			if (!isLandscape) {
					    				matrix.postRotate(90);	
					    			}					    			
					    		}
					        	
					    		try
					    		{	
					    			Bitmap b2 = Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(), matrix, true);
					    			// The source is recycled only after the transformed copy
					    			// exists, and only when it is a new bitmap: a scale of 1 with no
					    			// rotation gives back the same one. If createBitmap throws
					    			// OutOfMemoryError, the photo is not shown, but the camera is
					    			// still released.
					    			if (b2 != b)
					    				b.recycle();
					    			bgImagePanel.setImageBitmap(b2);  					    			
						    		bgImagePanel.setVisibility(View.VISIBLE);   								
					    		}
					    		catch(OutOfMemoryError e)
					    		{  
					    		}  

					    		// The camera is always released; the stopped preview view is
					    		// removed only when the background panel is touchable.
					    		releaseCamera(bgImageTouchAble);
					    		
					    		// After a capture, Done replaces Take as the way to finish.
					    		findViewById(R.id.btnCameraDone).setVisibility(View.VISIBLE);
					        }
				});
			}
		});
	    
	    imageButton = (ImageButton)findViewById(R.id.btnCameraDone);
	    imageButton.setOnClickListener(new View.OnClickListener() 
	    {  
            public void onClick(View v)
            {
            	// Disabled so the save and callback cannot run twice.
            	findViewById(R.id.btnCameraDone).setEnabled(false);
            	
            	// The toolbar and gesture hint are hidden before the drawing cache is built, so
            	// they stay out of the saved image.
            	findViewById(R.id.toolbarCameraBottom).setVisibility(View.INVISIBLE);
            	
            	findViewById(R.id.imageViewCameraGesture).setVisibility(View.INVISIBLE);
            	
            	// The drawing cache of cameraContent is the composed picture of the background
            	// panel, the pop image and any frame image.
            	RelativeLayout rl = (RelativeLayout)findViewById(R.id.cameraContent);
            	rl.setDrawingCacheEnabled(true);
            	rl.buildDrawingCache();
            	Bitmap b = rl.getDrawingCache();	
            	// The same file name is used on every run, so each save overwrites the last one.
            	String filepath = WJUtils.getWriteablePath() + "screenshot2cpp.jpg";
            	try (FileOutputStream fos = new FileOutputStream(filepath))
				{   
            		b.compress(Bitmap.CompressFormat.JPEG, 90, fos);      
            		fos.flush();
            		b.recycle();
                	
				} catch (Exception e)
				{ 
					// On any failure the callback receives null instead of a path.
					filepath = null;					
					WJLog.LOGD("save screenshot error:" + e.getMessage() );
				}  
            	
            	rl.destroyDrawingCache();
            	rl.setDrawingCacheEnabled(false);

            	// dismiss runs before the callback, so the camera is released and the static
            	// instance is cleared by the time the caller gets the path.
            	WJARCameraDialog.this.dismiss();
            	
            	WJUtils.ardialogCallback(filepath);
            }  
        });
	    
	    // Toggles between cameras 0 and 1; loadCamera falls back to 0 if the index is out of
	    // range.
	    imageButton = (ImageButton)findViewById(R.id.btnCameraSwitch);   
	    imageButton.bringToFront();
	    imageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{ 
				if(openedCameraNo == 0)
				{
					loadCamera(1);
				}
				else
				{
					loadCamera(0);
				}
			}
		});  
	    
	    // Inserting at childCount-2 keeps the last two children of the layout stacked above each
	    // added panel.
	    RelativeLayout panel = (RelativeLayout)findViewById(R.id.cameraContent);
	    bgImagePanel = new WJImageViewPanel(getContext());
	    bgImagePanel.setVisibility(View.INVISIBLE);
	    panel.addView(bgImagePanel,panel.getChildCount()-2);
	    
        // With a background Uri the camera is never opened; the chosen photo is shown and Done is
        // offered straight away.
        if(backgroundImageUri != null)
        {
        	loadBackgroundImage();
        	getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
	    else
	    {
	    	loadCamera(0);
	    }
        
        if(popImageFileName != null)
        {
        	popImagePanel = new WJImageViewPanel(getContext());  
    		Bitmap bmp = BitmapFactory.decodeFile(popImageFileName);
	    	popImagePanel.setImageBitmap(bmp);
	    	panel.addView(popImagePanel,panel.getChildCount()-2);
        }
        
        // Brought to front so the gesture hint sits above the pop image panel added just before.
        ImageView iv = (ImageView)findViewById(R.id.imageViewCameraGesture);
	    iv.bringToFront();
	    
	    // setEnabled on each panel controls whether it responds to touch, as parsed from params.
	    bgImagePanel.setEnabled(bgImageTouchAble);
	    popImagePanel.setEnabled(popImageTouchAble);
  
	    // CENTER_CROP fills the panel, cropping whatever overflows.
	    if(bgImageFullscreen)
	    	bgImagePanel.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    
	    if(popImageFullscreen)
	    	popImagePanel.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    
	    // The frame button toggles the thumbnail strip between 70dp tall and zero height.
	    if(haveFrame){
	    	ImageButton btnCameraFrame = (ImageButton)findViewById(R.id.btnCameraFrame);
	    	btnCameraFrame.setVisibility(View.VISIBLE);
	    	btnCameraFrame.setOnClickListener(new View.OnClickListener() 
	    	{  
	            public void onClick(View v)
	            {
	            	HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.camera_frame_scrollview);
	            	int height = 0;
	            	if (scrollView.getVisibility() == View.INVISIBLE) {
	            		scrollView.setVisibility(View.VISIBLE);
	            		height = 70;
	            	} else {
	            		scrollView.setVisibility(View.INVISIBLE);
	            	}
			    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WJUtils.dip2px(getContext(), height));
			    	scrollView.setLayoutParams(llp);
	            }  
	        });
	    	// Starts empty so that a failed asset listing adds no thumbnails.
	    	String[] files = new String[0];
	    	LinearLayout fl = (LinearLayout) findViewById(R.id.camera_frame_layout);
	    	AssetManager assetManager = getContext().getAssets();
	    	try {
				files = assetManager.list("frame/icons");
			} catch (IOException e1) {
			}
	    	
	    	// One 90x60dp layout params object is shared by every thumbnail.
	    	ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(
                    WJUtils.dip2px(getContext(), 90),
                    WJUtils.dip2px(getContext(), 60));
	    	for (int i = 0; i < files.length; i++) {
	    		ImageView fm = new ImageView(getContext());
	    		// Each icon in frame/icons has a tag naming the file of the same name in
	    		// frame/frames, which is loaded on click.
	    		try (InputStream in = assetManager.open("frame/icons/"+files[i])) {
	    			Bitmap bitMap = BitmapFactory.decodeStream(in);
	    			fm.setImageBitmap(bitMap);
		    	} catch (IOException e) {
		    		// An icon that cannot be opened is skipped and no view is added for it.
		    		continue;
		    	} 
	    		fm.setTag("frame/frames/"+files[i]);
	    		fm.setLayoutParams(iconParams);
	    		fm.setOnClickListener(new View.OnClickListener() 
		    	{  
		            public void onClick(View v)
		            {
		            	// Loads the full frame named by the tag into camera_frame_image, which
		            	// sits over the content and is kept in the saved snapshot.
		            	String filename = (String) v.getTag();
		            	AssetManager assetManager = getContext().getAssets();
	    	    		ImageView frame_image = (ImageView) findViewById(R.id.camera_frame_image);
	    	    		frame_image.setVisibility(View.VISIBLE);
	    	    		try (InputStream in = assetManager.open(filename)) {
	    	    			Drawable dd = Drawable.createFromStream(in, filename);
	    	    			frame_image.setImageDrawable(dd);
	    	    		} catch(IOException e) {
	    	    				
	    	    		} 
	    	    		
		            }  
		        });
	    		fl.addView(fm);
	    	}
	    }
    }
 
	/**
	 * Hides the switch button first, since no camera is open afterwards.
	 */
	private void releaseCamera(boolean releasePreview)
	{ 
		findViewById(R.id.btnCameraSwitch).setVisibility(View.INVISIBLE);
		
		if(camera != null)
        {
			camera.stopPreview();
			camera.release();
			camera = null;
			// The preview view is stopped only when a camera was actually open.
			cameraPreview.stopPreview();
        }
    	   
		// Only a true flag removes the preview view from its panel and drops the reference.
		if(cameraPreview != null && releasePreview)
        {
    		RelativeLayout panel = (RelativeLayout)findViewById(R.id.cameraPreviewPanel);
        	panel.removeView(cameraPreview);
        	cameraPreview = null;
        }
	} 
	
	private void loadCamera(int cameraNo)
	{  
		ImageButton btnTake = (ImageButton)findViewById(R.id.btnCameraTake);
		ImageButton btnDone = (ImageButton)findViewById(R.id.btnCameraDone);
		
		// The previous camera and preview view are released first, so only one camera is open at a
		// time.
		releaseCamera(true);
		
		int num = Camera.getNumberOfCameras(); 
		// With no camera, the dialog falls back to the background image and Done.
		if (num == 0)
		{
			btnTake.setVisibility(View.INVISIBLE);
        	btnDone.setVisibility(View.VISIBLE);
        	loadBackgroundImage(null);
        	return;
		}
		// An out-of-range index, such as 1 on a device with one camera, becomes 0.
		if(cameraNo >= num)
        	cameraNo = 0;
        
        openedCameraNo = cameraNo;
        
        //only choose photo on kindle fire
        String deviceModel = WJUtils.getDeviceModel();
        // These two model strings always take the photo-only path without opening a camera.
        if("Kindle Fire".equals(deviceModel) || "KFOT".equals(deviceModel)) {
        	btnTake.setVisibility(View.INVISIBLE);
        	btnDone.setVisibility(View.VISIBLE);
        	loadBackgroundImage(null);
        	return;
        }
        
        try
        {    
        	camera = Camera.open(cameraNo);   
        
	        Camera.Parameters parameters = camera.getParameters();     
	        // The preview size is matched to the screen size, and the picture size is matched to
	        // the preview's aspect ratio.
	        Camera.Size previewSize = getOptimalPreViewSize(parameters.getSupportedPreviewSizes(), screenWidth, screenHeight);
	        Camera.Size pictureSize = getOptimalPictureSize(parameters.getSupportedPictureSizes(),previewSize);
	        parameters.setPreviewSize(previewSize.width, previewSize.height);
	        parameters.setPictureSize(pictureSize.width, pictureSize.height);  
	        camera.setParameters(parameters); 
	
	        
	        int pw,ph;
	    	boolean isLandscape = WJUtils.isLandscape();
	    	// In portrait the display is turned 90 degrees (270 when isFireKFJWI), so the
	    	// preview's width and height are swapped for the layout below.
	    	if(!isLandscape)
	    	{
	    		if(WJUtils.isFireKFJWI()) {
	    			camera.setDisplayOrientation(270);
	    		} else {
	    			camera.setDisplayOrientation(90);
	    		}
	    		pw = previewSize.height;
	    		ph = previewSize.width;
	    	}
	    	else
	    	{
	    		if(WJUtils.isFire89()) {
	    			camera.setDisplayOrientation(180);
	    		}
	    		pw = previewSize.width;
	    		ph = previewSize.height;
	    	}
	    	// Scales the preview to cover the screen; for example, screen 1080x1920 and preview
	    	// 640x480 in portrait give pw=480, ph=640, kw=2.25 and kh=3.0, so w=1440 and h=1920.
	    	double kw = screenWidth/(double)pw;
	    	double kh = screenHeight/(double)ph;
	    	int w,h;
	    	if(kw > kh)
	    	{
	    		w = screenWidth;
	    		h = (int)(ph*kw); 
	    	}
	    	else
	    	{
	    		w = (int)(pw*kh);
	    		h = screenHeight; 
	    	}
	        cameraPreview = new WJCameraPreview(getContext(),camera);
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Negative margins, such as -180 on each side in that example, let the view spill
			// equally past both screen edges so that it stays centred.
			lp.setMargins((screenWidth - w)/2, (screenHeight-h)/2, (screenWidth - w)/2, (screenHeight-h)/2);
			cameraPreview.setLayoutParams(lp);
			
	        RelativeLayout rl = (RelativeLayout)findViewById(R.id.cameraPreviewPanel);
	        rl.addView(cameraPreview);
	    	
	    	btnTake.setVisibility(View.VISIBLE);
	    	btnDone.setVisibility(View.INVISIBLE);
	    	
	    	// The switch button appears only when more than one camera exists.
	    	if(num > 1) 
	    		findViewById(R.id.btnCameraSwitch).setVisibility(View.VISIBLE);
        }
        catch(Exception ex)
        {
        	//no camera support
        	WJLog.LOGD("open camera:" + ex.getMessage());
        	// Any exception from opening or configuring the camera falls back to the background
        	// image path.
        	btnTake.setVisibility(View.INVISIBLE);
        	btnDone.setVisibility(View.VISIBLE);
        	loadBackgroundImage(null);
        }
    }  
	
	private void loadBackgroundImage()
	{
		loadBackgroundImage(null);
	}
	
	/**
	 * The Take button is always hidden and Done is always shown; with a null fileName and no Uri,
	 * the background panel is left unchanged.
	 */
	private void loadBackgroundImage(String fileName)
	{
		ImageButton btnTake = (ImageButton)findViewById(R.id.btnCameraTake);
		ImageButton btnDone = (ImageButton)findViewById(R.id.btnCameraDone);
		btnTake.setVisibility(View.INVISIBLE);
    	btnDone.setVisibility(View.VISIBLE);
    	if(fileName != null)
    	{
    		Drawable bgDrawable = Drawable.createFromPath(fileName);
        	bgImagePanel.setImageDrawable(bgDrawable); 
        	bgImagePanel.setVisibility(View.VISIBLE);
    	}
    	else if(backgroundImageUri != null)
    	{
    		// Decodes at about screen size, then turns the bitmap by the orientation recorded for
    		// the Uri.
    		Bitmap b = decodeSampledBitmapFromUri(backgroundImageUri, screenWidth, screenHeight);
    		b = rotate(b,getOrientation(mainContext,backgroundImageUri));
        	bgImagePanel.setImageBitmap(b);  
        	bgImagePanel.setVisibility(View.VISIBLE);
    	}
	} 

	
	@Override
	public void dismiss()
	{ 
		// Passing false keeps the preview view in place while the dialog closes; the camera itself
		// is still released.
		releaseCamera(false);  
		 
		bgImagePanel = null;
		
		if(popImagePanel != null)
			popImagePanel = null;
		
		super.dismiss();
		// Cleared so that a later show or close does not act on this closed dialog.
		dialog = null;
		
        System.gc(); 
	} 
    
	/**
	 * First pass looks only at sizes whose aspect ratio is within 0.1 of the preview's and keeps
	 * the closest height, where ties keep the earliest size; if none match, the second pass takes
	 * the closest height overall. For example, with preview 1280x720 and sizes 1920x1080,
	 * 1600x1200 and 1280x720, 1600x1200 is skipped for its ratio and 1280x720 wins with a
	 * difference of 0.
	 */
	private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, Camera.Size paramSize) 
	{
		double targetR = (double)paramSize.width/paramSize.height;
	    if (sizes != null)
	    {
	      Camera.Size optimalSize = null;
	      double minDiff = Double.MAX_VALUE;
	      int targetHeight = paramSize.height;
	      // prefer sizes with a matching aspect ratio
	      for (Camera.Size size : sizes)
	      {
	        double r = (double)size.width/size.height;
	        if (Math.abs(r - targetR) > 0.1D)
	        	continue;
	        if (Math.abs(size.height - targetHeight) >= minDiff)
	          continue;
	        optimalSize = size;
	        minDiff = Math.abs(size.height - targetHeight);
	      }
	      if (optimalSize == null)
	      {
	        minDiff = Double.MAX_VALUE;
	        for (Camera.Size size : sizes)
	        {
	          if (Math.abs(size.height - targetHeight) >= minDiff)
	            continue;
	          optimalSize = size;
	          minDiff = Math.abs(size.height - targetHeight);
	        }
	      }
	      return optimalSize;
	    }
	    return null;
  	}
	
	/**
	 * Same two-pass choice as getOptimalPictureSize, with the screen's ratio and height as
	 * targets; a null list gives null.
	 */
	private Camera.Size getOptimalPreViewSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) 
	{ 
		double targetR = (double)targetWidth/targetHeight;
	    if (sizes != null)
	    {
	      Camera.Size optimalSize = null;
	      double minDiff = Double.MAX_VALUE;
	      // prefer sizes with a matching aspect ratio
	      for (Camera.Size size : sizes)
	      {
	        double r = (double)size.width/size.height;
	        if (Math.abs(r - targetR) > 0.1D)
	        	continue;
	        if (Math.abs(size.height - targetHeight) >= minDiff)
	          continue;
	        optimalSize = size;
	        minDiff = Math.abs(size.height - targetHeight);
	      }
	      if (optimalSize == null)
	      {
	        minDiff = Double.MAX_VALUE;
	        for (Camera.Size size : sizes)
	        {
	          if (Math.abs(size.height - targetHeight) >= minDiff)
	            continue;
	          optimalSize = size;
	          minDiff = Math.abs(size.height - targetHeight);
	        }
	      }
	      return optimalSize;
	    }
	    return null;
  	}
	
	/**
	 * Takes the smaller of the two rounded ratios so the image stays near the requested size on at
	 * least one side; for example, 4000x3000 against 1920x1080 gives widthRatio 2 and heightRatio
	 * 3, so the result is 2. An image within bounds gives 1.
	 */
	public int calculateInSampleSize(int width,int height,int reqWidth, int reqHeight) 
	{ 
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth); 
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }

	    return inSampleSize;
	}
	
	/**
	 * Reads the sizes that a bounds-only decode left in outWidth and outHeight.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{ 
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth); 
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }

	    return inSampleSize;
	}
	
	public Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) 
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills in the image size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // In portrait the width and height are passed swapped, matching the sideways sensor image
        // against the upright screen.
        if(WJUtils.isLandscape())
        	options.inSampleSize = calculateInSampleSize(options.outWidth,options.outHeight, reqWidth, reqHeight);
        else
        	options.inSampleSize = calculateInSampleSize(options.outHeight,options.outWidth, reqWidth, reqHeight);
        
        options.inJustDecodeBounds = false; 

        // The second pass decodes the pixels at the chosen sample size.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
	
	public  Bitmap decodeSampledBitmapFromUri (Uri uri,int reqWidth, int reqHeight)
    {
        Bitmap bm = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try
        {
        		// The stream is opened twice because the bounds pass consumes the first one.
        		try (InputStream in = mainContext.getContentResolver().openInputStream(uri))
        		{
        			BitmapFactory.decodeStream(in, null, options);
        		}
        
	            // Calculate inSampleSize
	            options.inSampleSize = calculateInSampleSize (options, reqWidth, reqHeight);
	
	            // Decode bitmap with inSampleSize set
	            options.inPreferredConfig = Bitmap.Config.RGB_565;
	            options.inPurgeable = true;
	            options.inInputShareable = true;
	            options.inJustDecodeBounds = false;
	        
       
            try (InputStream in = mainContext.getContentResolver().openInputStream(uri))
            {
            	bm = BitmapFactory.decodeStream(in, null, options);
            }
        }
        catch (IOException e)
        {
        	// On IOException the method returns null.
        	System.out.println("decodeSampledBitmapFromUri failed");
        }

        return bm;    
    
    }
	
	public int getOrientation(Context context, Uri photoUri) 
	{    
	    Cursor cursor = context.getContentResolver().query(photoUri,new String[] { MediaStore.Images.ImageColumns.ORIENTATION },null, null, null);
	    // No cursor, or any row count other than exactly one, gives -1.
	    if(cursor == null)
	    	return -1;
	    if(cursor.getCount() != 1) {      
	        cursor.close();
	        return -1;
	    }

	    cursor.moveToFirst();
	    // The orientation column holds a rotation in degrees.
	    int orientation = cursor.getInt(0);
	    cursor.close();
	    return orientation;
	}	
	
	public Bitmap rotate(Bitmap bm,int orientation)
	{
		// No bitmap, and -1 (an unknown orientation), are left as they are.
		if (bm != null && orientation > 0)
        {
            Matrix m = new Matrix();
            m.setRotate(orientation, bm.getWidth(), bm.getHeight());
            try
            {
            		// If createBitmap runs out of memory, the original bitmap is returned
            		// unrotated; the source is recycled only when a new bitmap was produced.
            		Bitmap bm1 = Bitmap.createBitmap(bm,0,0,bm.getWidth(),bm.getHeight(),m, true);
            		if (bm != bm1)
            		{
            			bm.recycle();
            			bm = bm1;
            		}
            }
            catch (OutOfMemoryError ex)
            {
            	System.out.println("rotate failed");
            }
        } 
        return bm;
		
	}
}
