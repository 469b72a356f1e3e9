/*
 * Opens a dialog from a menu item of MainActivity and checks the text shown in its textView1 view.
 * It then presses the dialog's one button and checks that the dialog has closed. The import
 * instructions and the about text each go through these same steps.
 */
package com.quabero.productreport;

import static com.quabero.productreport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private static void opensWithTextAndOkCloses(int item, int text) {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(item);
		flush();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(text), ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
		// OK is the negative button, because QuaberoDialog adds it with setNegativeButton, so
		// BUTTON_NEGATIVE is what presses it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		flush();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void importInstructions() {
		opensWithTextAndOkCloses(R.id.action_import, R.string.dialog_import_text);
	}

	@Test
	public void about() {
		opensWithTextAndOkCloses(R.id.action_about, R.string.dialog_about_text);
	}
}
