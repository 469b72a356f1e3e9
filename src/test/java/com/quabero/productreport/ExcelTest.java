/*
 * Tests spreadsheet import and report export from start to end. The sheet method writes a
 * temporary .xls file with jxl, open hands it to MainActivity in a VIEW intent, and names flattens
 * products so they can be compared. Import is checked for three things: it replaces the stored
 * products, it asks first once products are loaded, and it refuses a sheet that lacks the needed
 * columns. Export is checked by reading the sent report file back with ExcelHelper.
 */
package com.quabero.productreport;

import static com.quabero.productreport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.quabero.productreport.object.Product;
import com.quabero.productreport.utility.ExcelHelper;
import com.quabero.productreport.utility.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

@RunWith(RobolectricTestRunner.class)
public class ExcelTest {

	/** Writes a sheet whose rows are given as cells joined by "|"; an empty cell stays unwritten. */
	private static Uri sheet(String... rows) throws Exception {
		File file = File.createTempFile("products", ".xls");
		file.deleteOnExit();
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		WritableSheet sheet = workbook.createSheet("Products", 0);
		for (int row = 0; row < rows.length; row++) {
			// split drops trailing empty strings, so "|" gives no cells at all and writes an empty
			// row. "Pear||4000111" keeps its middle empty string, which the check below skips, so
			// column 1 stays blank.
			String[] cells = rows[row].split("\\|");
			for (int column = 0; column < cells.length; column++) {
				if (!cells[column].isEmpty()) {
					sheet.addCell(new Label(column, row, cells[column]));
				}
			}
		}
		workbook.write();
		workbook.close();
		return Uri.fromFile(file);
	}

	private static MainActivity open(Uri sheet, String type) {
		return main(new Intent(Intent.ACTION_VIEW).setDataAndType(sheet, type)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/**
	 * Each product becomes name/number/quantity/price, with the price in Double's own form, so 2.5
	 * stays 2.5 and 0 shows as 0.0; entries are joined by single spaces.
	 */
	private static String names(ArrayList<Product> products) {
		String names = "";
		for (Product p : products) {
			names += p.getName() + "/" + p.getNumber() + "/" + p.getQuantity() + "/" + p.getPrice() + " ";
		}
		return names.trim();
	}

	@Test
	public void sheetOpenedWithTheAppReplacesProducts() throws Exception {
		store("Old", "1", 1, 1);
		// The columns come in the order Name, Price, Number. The expected list shows 2,5 read as
		// 2.5, the empty row stored as product/0000, the blank price read as 0.0, quantity 0 in
		// every row, and Old gone.
		MainActivity main = open(sheet("Name|Price|Number", "Apple|2,5|5901234", "|", "Pear||4000111"),
				"application/vnd.ms-excel");
		assertEquals("Apple/5901234/0/2.5 product/0000/0/0.0 Pear/4000111/0/0.0", names(db().getAllProduct()));
		assertTrue(new PrefHelper(main).getProductIsLoaded());
		// After a first load, the activity starts WellcomeActivity and finishes itself.
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(WellcomeActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// loaded before: asks first, and No keeps the stored products
		Uri fourColumns = sheet("Name|Number|Quantity|Price", "Plum|77|3|1,5");
		// With products already loaded, opening a sheet asks first; No keeps all three rows, both
		// in the database and on the products page.
		main = open(fourColumns, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, db().getAllProduct().size());
		assertEquals(3, list(page(main, 0), R.id.list).getAdapter().getCount());
		main = open(fourColumns, "application/vnd.ms-excel");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Plum/77/3/1.5", names(db().getAllProduct()));
		assertTrue(main.isFinishing());
	}

	@Test
	public void sheetThatGivesNoProductsIsRefused() throws Exception {
		store("Old", "1", 1, 1);
		// A sheet with only Name and Number columns yields no products, so the toast shows and the
		// stored product stays listed.
		MainActivity main = open(sheet("Name|Number", "Apple|5901234"), "application/vnd.ms-excel");
		assertEquals("Wrong file template!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(page(main, 0), R.id.list).getAdapter().getCount());
		assertNull(ExcelHelper.readExcel(Uri.fromFile(new File("missing.xls"))));
	}

	@Test
	public void finishedReportIsSavedAndSent() {
		// store sets the new id on each product, so addReport copies both with their quantity and
		// price.
		db().addReport(store("Apple", "5901234", 2, 2.5));
		db().addReport(store("Pear", "4000111", 3, 1.25));
		new PrefHelper(RuntimeEnvironment.getApplication()).setProductStartDate("2026-12-01 08:00:00.000+0000");
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.action_finish_report);

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file is saved in the Product Report folder of external storage. The mail's subject
		// is built from the file name, and its text from the stored start date.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Product Report").getPath(),
				new File(file.getPath()).getParent());
		assertEquals("Report " + new File(file.getPath()).getName(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Report was created: 2026-12-01 08:00:00.000+0000\n Finished: "));
		assertEquals("Apple/5901234/2/2.5 Pear/4000111/3/1.25", names(ExcelHelper.readExcel(file)));
	}
}
