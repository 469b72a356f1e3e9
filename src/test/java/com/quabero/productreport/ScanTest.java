/*
 * Tests the scan buttons of both list pages and of AddProduct. Without a camera, or without
 * autofocus, a toast shows. Otherwise ZBarScannerActivity is started, and the code it returns
 * under SCAN_RESULT fills the button's field. features sets the camera flags on the shadow package
 * manager, and scan presses a button and feeds the chosen answer back.
 */
package com.quabero.productreport;

import static com.quabero.productreport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private static void features(boolean camera, boolean autofocus) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		// The front camera flag is set off in every call, so only the camera argument decides
		// whether a camera is present.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, autofocus);
	}

	/** Taps a scan button and answers as the scanner would; returns the intent that started it. */
	private static Intent scan(Activity screen, int button, int resultCode, Intent answer) {
		screen.findViewById(button).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(ZBarScannerActivity.class.getName(), started.getComponent().getClassName());
		shadowOf(screen).receiveResult(started, resultCode, answer);
		// flush lets the search filters run on the field that the result filled.
		flush();
		return started;
	}

	private static void search(MainActivity main, String text) {
		((EditText) main.findViewById(R.id.editTextProductScan)).setText(text);
		((EditText) main.findViewById(R.id.editTextReportScan)).setText(text);
		flush();
	}

	@Test
	public void scanButtonsNeedCameraAndAutofocusAndFillTheirFields() {
		store("Apple", "5901234", 2, 2.5);
		store("Pear", "4000111", 1, 1);
		db().addReport(db().getAllProduct().get(0));
		db().addReport(db().getAllProduct().get(1));
		MainActivity main = main();

		features(false, false);
		main.findViewById(R.id.buttonProductsScan).performClick();
		assertEquals("No camera found", ShadowToast.getTextOfLatestToast());
		features(true, false);
		// The report page's button goes through the same checks; here the camera exists but
		// autofocus does not.
		main.findViewById(R.id.buttonReportScan).performClick();
		assertEquals("The camera has no autofocus", ShadowToast.getTextOfLatestToast());

		features(true, true);
		search(main, "Apple");
		Intent scanned = new Intent().putExtra("SCAN_RESULT", "4000111");
		// The scan replaces the earlier search for Apple, so only Pear stays listed.
		scan(main, R.id.buttonProductsScan, Activity.RESULT_OK, scanned);
		assertEquals("4000111", ((EditText) main.findViewById(R.id.editTextProductScan)).getText().toString());
		assertEquals(1, list(page(main, 0), R.id.list).getAdapter().getCount());
		// The report page's scan filters its own list in the same way.
		scan(main, R.id.buttonReportScan, Activity.RESULT_OK, scanned);
		assertEquals(1, list(page(main, 1), android.R.id.list).getAdapter().getCount());
		// a scan over an earlier search still lets a cleared search show every row
		search(main, "");
		assertEquals(2, list(page(main, 0), R.id.list).getAdapter().getCount());
		assertEquals(2, list(page(main, 1), android.R.id.list).getAdapter().getCount());

		AddProduct add = Robolectric.setupActivity(AddProduct.class);
		// On AddProduct, the scanned code fills the number field.
		scan(add, R.id.buttonAddProductScan, Activity.RESULT_OK, scanned);
		assertEquals("4000111", ((EditText) add.findViewById(R.id.editTextAddNum)).getText().toString());

		// the scanner's own cancel, as the stand-in gives it
		ZBarScannerActivity scanner = Robolectric.setupActivity(ZBarScannerActivity.class);
		// The result that ZBarScannerActivity sets for itself, returned with RESULT_CANCELED,
		// leads to the toast about there being no scanner.
		scan(add, R.id.buttonAddProductScan, Activity.RESULT_CANCELED, shadowOf(scanner).getResultIntent());
		assertEquals("No camera scanner is present", ShadowToast.getTextOfLatestToast());
	}
}
