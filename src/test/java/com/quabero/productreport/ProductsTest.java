/*
 * Tests the products page and the add and edit screens. This covers listing and search, and the
 * refusal of a bad name, quantity or price or of a number already stored. It also covers
 * confirmation before a change that touches the report, removal, and the plus button that copies a
 * product into the report. Screens are built with Robolectric from the intents that MainActivity
 * starts. Results go back through receiveResult so the list refreshes.
 */
package com.quabero.productreport;

import static com.quabero.productreport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quabero.productreport.fragment.ProductsFragment;
import com.quabero.productreport.object.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Overwrites all four fields of the add or edit form, so each check below starts from a whole
	 * new set of input.
	 */
	private static void fill(Activity screen, String name, String number, String quantity, String price) {
		type(screen, R.id.editTextAddName, name);
		type(screen, R.id.editTextAddNum, number);
		type(screen, R.id.editTextAddQuantity, quantity);
		type(screen, R.id.editTextAddPrice, price);
	}

	@Test
	public void listShowsProductsAndSearchFiltersByNameOrNumber() {
		store("Apple", "5901234", 1, 2.5);
		store("Pear", "4000111", 1, 1);
		MainActivity main = main();
		ProductsFragment page = page(main, 0);
		ListView list = list(page, R.id.list);
		// Prices show with two decimals, so 2.5 appears as 2.50 and 1 as 1.00, and rows come in
		// the order the products were stored.
		assertEquals(Arrays.asList("Apple | Number: 5901234 | Price: 2.50", "Pear | Number: 4000111 | Price: 1.00"), rows(list));

		// The search ignores case, so aPP finds Apple; flush runs the filter's queued work before
		// the rows are read.
		type(main, R.id.editTextProductScan, "aPP");
		flush();
		assertEquals(Arrays.asList("Apple | Number: 5901234 | Price: 2.50"), rows(list));
		// 0111 sits inside 4000111, not at its start, and still matches.
		type(main, R.id.editTextProductScan, "0111");
		flush();
		assertEquals(Arrays.asList("Pear | Number: 4000111 | Price: 1.00"), rows(list));
	}

	@Test
	public void newProductIsCheckedStoredAndListed() {
		store("Apple", "5901234", 1, 2.5);
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.action_new_product);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AddProduct.class.getName(), started.getComponent().getClassName());

		AddProduct add = Robolectric.buildActivity(AddProduct.class, started).setup().get();
		fill(add, "", "", "1", "0.0");
		shadowOf(add).clickMenuItem(R.id.action_done);
		assertEquals("Incorrect value @ Name", ShadowToast.getTextOfLatestToast());
		fill(add, "Plum", "77", "-1", "0.0");
		shadowOf(add).clickMenuItem(R.id.action_done);
		assertEquals("Incorrect value @ Quantity", ShadowToast.getTextOfLatestToast());
		// 99999999999 is beyond the int range, so Integer.valueOf throws, parseQuantity gives -1,
		// and the quantity is refused just like a negative one.
		fill(add, "Plum", "77", "99999999999", "0.0");
		shadowOf(add).clickMenuItem(R.id.action_done);
		assertEquals("Incorrect value @ Quantity", ShadowToast.getTextOfLatestToast());
		// Double.valueOf(".") throws, so parsePrice gives -1 and the price is refused.
		fill(add, "Plum", "77", "3", ".");
		shadowOf(add).clickMenuItem(R.id.action_done);
		assertEquals("Incorrect value @ Price", ShadowToast.getTextOfLatestToast());
		// 5901234 is Apple's number, so addProduct refuses it; the toast names the new product,
		// and the screen stays open.
		fill(add, "Plum", "5901234", "3", "1.5");
		shadowOf(add).clickMenuItem(R.id.action_done);
		assertEquals("Plum already exists", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		fill(add, "Plum", "77", "3", "1.5");
		shadowOf(add).clickMenuItem(R.id.action_done);
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(2, db().getAllProduct().size());

		// The new row shows second only after the main screen receives the result.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals("Plum | Number: 77 | Price: 1.50", rows(list(page(main, 0), R.id.list)).get(1));
	}

	@Test
	public void searchThatMatchesNothingIsOfferedAsTheNewNumber() {
		MainActivity main = main();
		// When a search matches nothing, New product offers that text through a dialog; Yes opens
		// AddProduct with the number already filled in.
		type(main, R.id.editTextProductScan, "123456");
		flush();
		shadowOf(main).clickMenuItem(R.id.action_new_product);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent started = shadowOf(main).getNextStartedActivity();
		AddProduct add = Robolectric.buildActivity(AddProduct.class, started).setup().get();
		assertEquals("123456", ((EditText) add.findViewById(R.id.editTextAddNum)).getText().toString());
	}

	@Test
	public void editSavesUpdatesTheReportAfterConfirmingAndRemoves() {
		Product apple = store("Apple", "5901234", 1, 2.5);
		store("Pear", "4000111", 1, 1);
		MainActivity main = main();
		ListView list = list(page(main, 0), R.id.list);
		// Position 1 is Pear, and the started intent carries the Product itself under TAG_EDIT.
		list.performItemClick(null, 1, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("Pear", ((Product) started.getSerializableExtra(EditProduct.TAG_EDIT)).getName());

		// not in the report: saved at once
		EditProduct edit = Robolectric.buildActivity(EditProduct.class, started).setup().get();
		// The edit form applies the same quantity range as the add form.
		type(edit, R.id.editTextAddQuantity, "99999999999");
		shadowOf(edit).clickMenuItem(R.id.action_done);
		assertEquals("Incorrect value @ Quantity", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.editTextAddQuantity, "1");
		type(edit, R.id.editTextAddPrice, "1.25");
		shadowOf(edit).clickMenuItem(R.id.action_done);
		assertTrue(edit.isFinishing());
		assertEquals(1.25, db().getAllProduct().get(1).getPrice(), 0);
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("Pear | Number: 4000111 | Price: 1.25", rows(list(page(main, 0), R.id.list)).get(1));

		// in the report: asks first, then the report entry changes too
		db().addReport(apple);
		// apple carries the id that store set, so its report entry is found under that id.
		edit = Robolectric.buildActivity(EditProduct.class,
				new Intent().putExtra(EditProduct.TAG_EDIT, apple)).setup().get();
		type(edit, R.id.editTextAddName, "Green apple");
		shadowOf(edit).clickMenuItem(R.id.action_done);
		// A product that has a report entry isn't saved until the dialog is answered; Yes then
		// renames both the product and its entry.
		assertFalse(edit.isFinishing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals("Green apple", db().getAllProduct().get(0).getName());
		assertEquals("Green apple", db().getAllReports().get(0).getName());

		// remove, after confirming
		shadowOf(edit).clickMenuItem(R.id.action_remove);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, db().getAllProduct().size());
		assertEquals("Pear", db().getAllProduct().get(0).getName());
	}

	@Test
	public void plusAddsToReportAndOpensItOnceOnly() {
		store("Apple", "5901234", 2, 2.5);
		MainActivity main = main();
		ListView list = list(page(main, 0), R.id.list);
		// Plus copies the product into the report, moves to the report page at navigation index 1,
		// and opens EditReport on the copy.
		tapRowButton(list, 0, R.id.imageButtonPlus);
		assertEquals(1, db().getAllReports().size());
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(EditReport.class.getName(), started.getComponent().getClassName());
		assertEquals("Apple", ((Product) started.getSerializableExtra(EditReport.TAG_EDIT)).getName());

		// A second plus finds the product's id already in the report, so addReport returns false
		// and the toast says it exists.
		tapRowButton(list, 0, R.id.imageButtonPlus);
		assertEquals("Apple already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db().getAllReports().size());
	}
}
