/*
 * Tests the report page. Each row shows the quantity and the quantity times the price, the total
 * adds up the rows, and the search filters them. A tap opens EditReport, whose checks, save and
 * remove act on the entry alone. The minus button and New report both ask first. New report
 * empties the report and restarts its start date, while the products stay.
 */
package com.quabero.productreport;

import static com.quabero.productreport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabero.productreport.fragment.ReportFragment;
import com.quabero.productreport.object.Product;
import com.quabero.productreport.utility.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Reads the total text from the report page, which is the pager's position 1.
	 */
	private static String total(MainActivity main) {
		return ((TextView) page(main, 1).getView().findViewById(R.id.textViewTotal)).getText().toString();
	}

	@Test
	public void reportShowsSumsAndTotalAndEditsAndRemovesEntries() {
		db().addReport(store("Apple", "5901234", 2, 2.5));
		db().addReport(store("Pear", "4000111", 3, 1.25));
		MainActivity main = main();
		ReportFragment page = page(main, 1);
		ListView list = list(page, android.R.id.list);
		// Each sum is quantity times price: 2 × 2.5 = 5.00 and 3 × 1.25 = 3.75, so the total is
		// 8.75.
		assertEquals(Arrays.asList("Apple | Number: 5901234 | Quantity: 2 / Sum: 5.00",
				"Pear | Number: 4000111 | Quantity: 3 / Sum: 3.75"), rows(list));
		assertEquals("Total: 8.75", total(main));

		((EditText) page.getView().findViewById(R.id.editTextReportScan)).setText("pea");
		flush();
		assertEquals(1, rows(list).size());

		// a tap opens the entry that the filtered row shows
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		EditReport edit = Robolectric.buildActivity(EditReport.class, started).setup().get();
		// Position 0 of the filtered list is Pear, not Apple, even though Apple is the report's
		// first entry.
		assertEquals("Pear", ((TextView) edit.findViewById(R.id.textViewEditName)).getText().toString());
		((EditText) edit.findViewById(R.id.editTextEditQuantity)).setText("99999999999");
		shadowOf(edit).clickMenuItem(R.id.action_done);
		assertEquals("Incorrect value @ Quantity", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.editTextEditQuantity)).setText("4");
		((EditText) edit.findViewById(R.id.editTextEditPrice)).setText(".");
		shadowOf(edit).clickMenuItem(R.id.action_done);
		assertEquals("Incorrect value @ Price", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.editTextEditPrice)).setText("1.25");
		// Pear now has 4 × 1.25 = 5.00, so once the result arrives the total becomes 5.00 + 5.00 =
		// 10.00.
		shadowOf(edit).clickMenuItem(R.id.action_done);
		assertTrue(edit.isFinishing());
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals("Total: 10.00", total(main));

		// The same intent reopens Pear's entry. Removing it leaves one report entry, while both
		// products stay.
		edit = Robolectric.buildActivity(EditReport.class, started).setup().get();
		shadowOf(edit).clickMenuItem(R.id.action_remove);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, db().getAllReports().size());
		assertEquals(2, db().getAllProduct().size());

		// the minus asks first
		list = list(page, android.R.id.list);
		// No keeps the entry; Yes removes the last one, which leaves an empty list and a total of
		// 0.00.
		tapRowButton(list, 0, R.id.imageButtonMinus);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, db().getAllReports().size());
		tapRowButton(list, 0, R.id.imageButtonMinus);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, db().getAllReports().size());
		assertEquals(0, list(page, android.R.id.list).getAdapter().getCount());
		assertEquals("Total: 0.00", total(main));
	}

	@Test
	public void newReportEmptiesItAndRestartsItsDate() {
		Product apple = store("Apple", "5901234", 2, 2.5);
		db().addReport(apple);
		PrefHelper ph = new PrefHelper(RuntimeEnvironment.getApplication());
		ph.setProductStartDate("2026-01-01 00:00:00.000+0000");
		MainActivity main = main();
		// Yes on New report empties the report and gives it a new start date, while the product
		// list keeps Apple.
		shadowOf(main).clickMenuItem(R.id.action_new_report);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, db().getAllReports().size());
		assertEquals(0, list(page(main, 1), android.R.id.list).getAdapter().getCount());
		assertNotEquals("2026-01-01 00:00:00.000+0000", ph.getProductStartDate());
		assertEquals(1, db().getAllProduct().size());
	}
}
