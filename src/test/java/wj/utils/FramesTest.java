/*
 * Tests the frame feature. The frame button shows only when the params have a sixth field. It
 * toggles a strip holding one icon per file in the assets' frame/icons folder. Tapping an icon
 * shows its frame over the picture, and the frame also appears in the saved screenshot.
 */
package wj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvabex.princesspromnight.R;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FramesTest extends AppTest
{
	@Test
	public void frameButtonNeedsTheSixthField()
	{
		// Params are split on '|'. Five fields leave the frame button hidden, and a sixth shows
		// it.
		start("missing.png|1|0|0|1", null);
		assertFalse(shown(R.id.btnCameraFrame));
		start("missing.png|1|0|0|1|1", null);
		assertTrue(shown(R.id.btnCameraFrame));
	}
	
	@Test
	public void stripTogglesAndAnIconShowsItsFrameInTheSavedPicture() throws Exception
	{
		start("missing.png|1|0|0|1|1", null);
		View strip = view(R.id.camera_frame_scrollview);
		ViewGroup icons = (ViewGroup)view(R.id.camera_frame_layout);
		tap(R.id.btnCameraFrame);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// When open, the strip is 70 dp high; when closed, it is INVISIBLE with height 0.
		assertEquals(WJUtils.dip2px(activity, 70), strip.getLayoutParams().height);
		assertEquals(activity.getAssets().list("frame/icons").length, icons.getChildCount());
		tap(R.id.btnCameraFrame);
		assertEquals(View.INVISIBLE, strip.getVisibility());
		assertEquals(0, strip.getLayoutParams().height);
		
		// Each icon's tag names the frame picture it shows. The second icon shows the red one.
		View red = icons.getChildAt(1);
		assertEquals("frame/frames/red.png", red.getTag());
		red.performClick();
		ImageView frame = (ImageView)view(R.id.camera_frame_image);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertTrue(reddish(((BitmapDrawable)frame.getDrawable()).getBitmap().getPixel(5, 5)));
		
		tap(R.id.btnCameraDone);
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("path"));
		assertTrue(reddish(saved.getPixel(5, 5)));
		// Pixel (5,5) lies under the frame's red edge, while the centre shows no red.
		assertFalse(reddish(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
	}
}
