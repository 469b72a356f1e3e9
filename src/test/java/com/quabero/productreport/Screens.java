/*
 * Every helper opens a new SQLiteHelper on the test application, so whatever is stored before a
 * screen starts is what that screen reads. main, tapRowButton and answer each end with flush, so
 * the work their step queued has run before a test reads the screen.
 */
package com.quabero.productreport;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quabero.productreport.object.Product;
import com.quabero.productreport.utility.SQLiteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Test helpers: stores products, starts MainActivity as the launcher does, finds its pages and
 * answers dialogs.
 */
class Screens {

	static SQLiteHelper db() {
		return new SQLiteHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * addProduct sets the new row's id on the product, so the returned object can go to addReport
	 * or to an edit screen. If the number is stored already, nothing is stored and the id stays 0.
	 */
	static Product store(String name, String number, int quantity, double price) {
		Product product = new Product(0, name, price, number);
		product.setQuantity(quantity);
		db().addProduct(product);
		return product;
	}

	static MainActivity main() {
		return main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	static MainActivity main(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		flush();
		return main;
	}

	static <T extends Fragment> T page(MainActivity main, int position) {
		// Pages are found by the tag form android:switcher:<pager id>:<position>, the form
		// FragmentPagerAdapter uses. The cast is unchecked, so the caller's type must match the
		// page.
		return (T) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager1 + ":" + position);
	}

	static ListView list(Fragment page, int id) {
		return (ListView) page.getView().findViewById(id);
	}

	/** The rows that a list shows now, each as its texts joined by " | ". */
	static ArrayList<String> rows(ListView list) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter builds each row afresh, and the row's first child is taken as the group
			// that holds its texts.
			ViewGroup texts = (ViewGroup) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(0);
			String row = "";
			for (int j = 0; j < texts.getChildCount(); j++) {
				row += (j > 0 ? " | " : "") + ((TextView) texts.getChildAt(j)).getText();
			}
			rows.add(row);
		}
		return rows;
	}

	/** Taps the plus or minus on a list's row. */
	static void tapRowButton(ListView list, int position, int id) {
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
		flush();
	}

	/** Runs what the search filters' threads and the main thread have queued. */
	static void flush() {
		// Three rounds let work that one looper posts to another also run, such as filter results
		// posted to the main thread; loopers whose threads have ended are skipped.
		for (int i = 0; i < 3; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
			ShadowLooper.idleMainLooper();
		}
	}

	static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		flush();
	}
}
