/*
 * Stand-in for the zxing QR scanner screen, a device that can't be had here: it closes at once
 * with no result. A run or a test plays the camera by handing the scan result back to the caller.
 */
package com.karics.library.zxing.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
