/*
 * Stand-in for the camera barcode scanner com.dm.zbar.android.scanner, which no registry here
 * serves and which needs a camera device: it finishes at once with RESULT_CANCELED and an
 * ERROR_INFO extra saying that no camera scanner is present.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("ERROR_INFO", "No camera scanner is present"));
		finish();
	}
}
