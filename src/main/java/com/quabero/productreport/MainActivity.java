/*
 * Hosts a two-page ViewPager of products and report pages and keeps the ActionBar tabs and the
 * pages in step: choosing a tab moves the pager, and swiping selects the tab. The options menu
 * opens two info dialogs, clears the report after a confirmation, or writes the report rows to a
 * spreadsheet through ExcelHelper and hands the file to a send chooser. Fragment callbacks for
 * adding to or deleting from the report, or for rebuilding the pager, arrive through the
 * implemented listener interfaces. Adds and deletes are passed on to the report fragment, which is
 * looked up in the fragment manager. The selected tab index is saved and restored when the
 * activity is recreated.
 */
package com.quabero.productreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quabero.productreport.dialog.QuaberoDialog;
import com.quabero.productreport.dialog.ImportQuaberoDialog;
import com.quabero.productreport.fragment.ProductsFragment;
import com.quabero.productreport.fragment.ReportFragment;
import com.quabero.productreport.object.Product;
import com.quabero.productreport.utility.ExcelHelper;
import com.quabero.productreport.utility.PagerAdapter;
import com.quabero.productreport.utility.PrefHelper;
import com.quabero.productreport.utility.ProductsAdapter;
import com.quabero.productreport.utility.ReportAdapter;
import com.quabero.productreport.utility.SQLiteHelper;
import com.nullwire.trace.ExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener, ProductsAdapter.onTouchPlusListener,ReportAdapter.onTouchMinusListener,ProductsFragment.OnViewPagerListener {
	
	/**
	 * Bundle key under which onSaveInstanceState stores the selected tab index and onCreate reads
	 * it back.
	 */
	private static final String TAG_CURRENT_TAB = "curentTab";
	/**
	 * Endpoint given to the crash handler registration here, in the splash screen and in the
	 * products fragment.
	 */
	public static final String TAG_ERROR_SERVER_URL ="http://reports.example/salesapp/mobile/reporterror.php" ;

	private ViewPager viewPager;
	private FragmentManager fragmentMenager; 
	/**
	 * Replaced by resetViewPager, so lookups always go through the adapter that is currently
	 * attached.
	 */
	private PagerAdapter pagerAdapter;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Add the exception handler
		ExceptionHandler.register(this, TAG_ERROR_SERVER_URL);
		

		// get the action bar
		fragmentMenager = getSupportFragmentManager();
		actionBar = getSupportActionBar();

		//ViewPager
		pagerAdapter = new PagerAdapter(fragmentMenager);
		// With this listener set, onPageSelected copies each swipe back to the tab selection.
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);

		// add tabs for ActionBar
		addTabs();
		
		// restore state after rotation
		if (savedInstanceState != null) {
			// This must run after addTabs because the tabs have to exist first; addTabs selects
			// tab 0, and this call then overrides it with the saved index.
			actionBar.setSelectedNavigationItem(savedInstanceState.getInt(TAG_CURRENT_TAB));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save tab number on activity life cycle
		outState.putInt(TAG_CURRENT_TAB, actionBar.getSelectedNavigationIndex());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBar items listeners
		if (item.getItemId() == R.id.action_about) {
			// creates and shows Dialog with about info
			QuaberoDialog dialog = new QuaberoDialog();
			dialog.show(getSupportFragmentManager(), "About");
		} 
		else if (item.getItemId() == R.id.action_import){
			// creates and shows Dialog with import instructions
			ImportQuaberoDialog importDialog = new ImportQuaberoDialog();
			importDialog.show(getSupportFragmentManager(), "Import Dialog");
		}
		else if (item.getItemId() == R.id.action_new_report){
			// creates and shows Dialog with new report confirm
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons share this listener; only the positive button clears the
					// report, and every other button just closes the dialog.
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						SQLiteHelper db = new SQLiteHelper(getApplication());
						// The report table is emptied first, then onReportDelete refreshes the
						// report page and resets the stored start date.
						db.clearReport();
						onReportDelete();
						break;
					default:
						break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_sure))
			.setCancelable(false)
			.setMessage(getString(R.string.dialog_data_lost))
			.setPositiveButton(getString(R.string.button_yes), dialogClickListener)
			.setNegativeButton(getString(R.string.button_no), dialogClickListener)
			.show();
		}
		
		else if (item.getItemId() == R.id.action_finish_report){
			// loads current fillled report to excel  
			// and sends it by email
			SQLiteHelper db = new SQLiteHelper(this);
			// Copies all report rows into the list that is written to the spreadsheet.
			ArrayList<Product> reportList = new ArrayList<Product>(db.getAllReports());
			ExcelHelper exel = new ExcelHelper(this);
			// If saving fails, the trace is printed, a toast says so and no mail is built.
			try {
				// The attachment URI built below uses the same exel.directory and exel.fileName
				// that this call works with.
				exel.saveExel(reportList);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.toast_save_error), Toast.LENGTH_SHORT).show();
				return true;
			}
			
			PrefHelper ph = new PrefHelper(this);
			String startDate = ph.getProductStartDate();
			// The pattern includes milliseconds and a numeric zone offset; the English locale
			// fixes the text of the result regardless of the device language.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.ENGLISH);  
			final String endDate = format.format(Calendar.getInstance().getTime());
			
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("application/vnd.ms-excel");
			// The subject uses the generated file name, and the body adds the stored start time
			// and the current time as the finish time.
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report " + exel.fileName );
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					"This is autogenerated message from "+getString(R.string.app_name)+"\n"
							+ "Report was created: " + startDate +"\n"
							+" Finished: " + endDate );
			// The URI is built as "file:" + directory path + "/" + file name; for example,
			// directory "/x" and name "r.xls" give "file:/x/r.xls".
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + exel.directory.getPath() + "/" + exel.fileName));
			startActivity(Intent.createChooser(intent, "Send Email"));
			
		}
		// Every branch reaches this line except a failed save, which has already returned true.
		return super.onOptionsItemSelected(item);
	}

	// methods for creating ActionBar tabs
	private void addTabs() {
		// Removing the existing tabs first means a repeated call does not add duplicates; the
		// products tab is added as selected and the report tab is not.
		actionBar.removeAllTabs();
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_products).setTabListener(this), true);
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_report).setTabListener(this));
		// The navigation mode is switched only when tabs are not already the mode.
		if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// A tab's position equals its page index, because tabs are added in the same order as the
		// pages: products, then report.
		viewPager.setCurrentItem(tab.getPosition());
		// Hides a keyboard left open by the product search field when the user changes tabs.
		hideKeyboard(this);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab calls onTabSelected, which sets the pager to this same position, so
		// the tabs and pages stay matched.
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onReportAdd() {
		//method for adding object to Report 
		FragmentManager fm = pagerAdapter.getFragmentManager();
		// Finds the fragment registered under "android:switcher:<pager id>:1", which is the report
		// page; if it does not exist yet, nothing is added and the tab stays the same.
		ReportFragment fragment = (ReportFragment) fm
				.findFragmentByTag("android:switcher:" + viewPager.getId()+ ":1");
		if (fragment != null) {
			fragment.onReportAdd();
			// Switches to the report tab so the user sees the item that was just added.
			actionBar.setSelectedNavigationItem(1);
		}
	}

	@Override
	public void onReportDelete() {
		FragmentManager fm = pagerAdapter.getFragmentManager();
		ReportFragment fragment = (ReportFragment) fm
				.findFragmentByTag("android:switcher:" + viewPager.getId()+ ":1");
		if (fragment != null) {
			fragment.onReportDelete();
		}
		// The start date is reset even when the report fragment is not found.
		PrefHelper ph = new PrefHelper(this);
		ph.setProductStartDate();
	}
	
	@Override
	public void resetViewPager(Integer page) {
		//method for reseting and creating again view pager
		//and its fragments
		pagerAdapter = new PagerAdapter(fragmentMenager);
		// A fresh adapter makes the pager create its page fragments again.
		viewPager.setAdapter(pagerAdapter);
		// page is 1-based; for example, with two pages, page 2 selects index 1, while 0 or an
		// out-of-range value only rebuilds the pager and leaves the selection alone.
		if (page>0 && page <=pagerAdapter.getCount()) {
			actionBar.setSelectedNavigationItem(page-1);
			viewPager.setCurrentItem(page-1);
		}
	}

	public static void hideKeyboard(Activity context) {
		//method for hiding keyboard
		try {
			// With no focused view, getCurrentFocus returns null; the resulting exception is
			// caught below and only printed.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(
				      INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(context.getCurrentFocus()
				        .getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

}
