/*
 * Tests opening. Non-empty params show the dialog with Back and Done but, with no camera, no Take.
 * Empty params, or a direct show with null params, open nothing, and show returns false.
 */
package wj.utils;

import com.fenvabex.princesspromnight.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class StartTest extends AppTest
{
	@Test
	public void paramsOpenTheDialogWithItsButtons()
	{
		start("missing.png|1|0|0|1", null);
		assertTrue(dialog().isShowing());
		assertTrue(shown(R.id.btnCameraBack));
		assertTrue(shown(R.id.btnCameraDone));
		assertFalse(shown(R.id.btnCameraTake));
	}
	
	@Test
	public void emptyParamsOpenNothing()
	{
		start("", null);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(WJARCameraDialog.show(activity, null, null));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
