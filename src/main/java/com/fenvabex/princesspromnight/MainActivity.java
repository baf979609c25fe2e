/*
 * Registers itself with WJUtils, then opens WJARCameraDialog with the launching intent's data URI
 * as the background and its "params" extra string.
 */
package com.fenvabex.princesspromnight;

import android.app.Activity;
import android.os.Bundle;

import wj.utils.WJARCameraDialog;
import wj.utils.WJUtils;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WJUtils.setActivity(this);
		WJARCameraDialog.show(this, getIntent().getData(), getIntent().getStringExtra("params"));
	}
}
