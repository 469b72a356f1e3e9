/*
 * Product list page. It fills its list either from a spreadsheet passed in the host activity's
 * Intent or from the database, filters the list as the user types or scans a barcode, and opens
 * the add and edit screens. After an edit, the list is reloaded from the database and the host
 * rebuilds its pager; after an add, the new product is appended to the list. Loading a spreadsheet
 * replaces the stored products and restarts the app from the splash screen, after a confirmation
 * if products were already loaded. Each time the adapter is recreated, the saved search text is
 * applied again.
 */
package com.quabero.productreport.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.quabero.productreport.AddProduct;
import com.quabero.productreport.EditProduct;
import com.quabero.productreport.MainActivity;
import com.quabero.productreport.R;
import com.quabero.productreport.WellcomeActivity;
import com.quabero.productreport.object.Product;
import com.quabero.productreport.utility.ExcelHelper;
import com.quabero.productreport.utility.PrefHelper;
import com.quabero.productreport.utility.ProductsAdapter;
import com.quabero.productreport.utility.SQLiteHelper;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.nullwire.trace.ExceptionHandler;

import java.util.ArrayList;

public class ProductsFragment extends Fragment implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener {
public static String TAG ="ProductsFragment";

	// vars
	private static final int REQUEST_SEARCH_BARCODE_ = 8643;
	private static final int CODE_EDIT = 8632;
	private static final int REQUEST_NEW_PRODUCT = 8659;
	/**
	 * MIME types accepted from the opening Intent, one for the older spreadsheet format and one
	 * for the newer one.
	 */
	private static final String INTENT_TYPE = "application/vnd.ms-excel";
	private static final String INTENT_TYPE_NEW = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	private ListView listView;
	private ImageButton buttonScan;
	private ProductsAdapter adapter;
	private ArrayList<Product> productsList;
	private EditText editTextSearch;
	/**
	 * Holds the latest search text, updated in afterTextChanged, so the filter can be applied
	 * again after the adapter is recreated.
	 */
	private String searchWord = "";
	private SQLiteHelper db;
	/**
	 * Stays null when the host activity does not implement the interface, because onAttach only
	 * prints the cast exception.
	 */
	private OnViewPagerListener mCallback;

	// Container Activity must implement this interface
	public interface OnViewPagerListener {
		public void resetViewPager(Integer page);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented the
		// callback interface. If not, the exception is only logged
		try {
			mCallback = (OnViewPagerListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Add the exception handler
		ExceptionHandler.register(getActivity(),
				MainActivity.TAG_ERROR_SERVER_URL);
		// Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_products, container, false);
		// db must be ready before loadList, which may read from it.
		db = new SQLiteHelper (getActivity());
		listView = (ListView) root.findViewById(R.id.list);
		editTextSearch = (EditText) root.findViewById(R.id.editTextProductScan);
		buttonScan = (ImageButton) root.findViewById(R.id.buttonProductsScan);
		buttonScan.setOnClickListener(this);
		// productsList must exist before loadList, because loadFromDatabase appends to it; the
		// adapter is still null at that point, so no change notice is sent.
		productsList = new ArrayList<Product>();
		loadList();
		adapter = new ProductsAdapter(getActivity(), android.R.layout.simple_list_item_1,
				productsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		editTextSearch.addTextChangedListener(this);
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Workaround for Android issue 19917
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem getNewProduct = menu.findItem(R.id.action_new_product);
		// Shows the new-product action, which onOptionsItemSelected handles.
		getNewProduct.setVisible(true);
	}

	// ActionBar method on click
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_new_product) {
			String search = editTextSearch.getText().toString();
			// The choice dialog appears only when there is search text and the filter shows no
			// products; for example, typing "123" with no match asks whether that text is a number
			// or a name.
			if (search.length()>0 && adapter.getCount()==0) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				      // Every button starts the add screen, including the negative one; only
				      // positive and neutral pass the search text, as "number" or "name"
				      // respectively.
				      Intent intentDetail = new Intent(getActivity(),AddProduct.class);
					  switch (which) {
					  case DialogInterface.BUTTON_NEGATIVE:
						   break;
					  case DialogInterface.BUTTON_POSITIVE:
						  intentDetail.putExtra("number", search);
						   break;
					case DialogInterface.BUTTON_NEUTRAL:
						intentDetail.putExtra("name", search);
						break;
					  default:
						   break;
						  }
					  startActivityForResult(intentDetail, REQUEST_NEW_PRODUCT);
						}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.action_new_product))
				.setMessage(getString(R.string.dialog_add_product_search))
				.setPositiveButton(getString(R.string.product_number), dialogClickListener)
				.setNeutralButton(getString(R.string.product_name), dialogClickListener)
				.setNegativeButton(getString(R.string.dialog_add_product_search_none), dialogClickListener)
				.show();
			}
			else {
				Intent intentDetail = new Intent(getActivity(),AddProduct.class);
				startActivityForResult(intentDetail, REQUEST_NEW_PRODUCT);
			}
		}
		return super.onOptionsItemSelected(item);
	}

//--------------------------------------------
	
	// methods for implementing listeners
	
	// onclick for buttonScan
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonProductsScan:
			// Scanning needs a camera, either rear or front, and autofocus; each failed check
			// shows its own toast.
			if (isCameraAvailable()) {
				if (getActivity().getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
					Intent intent = new Intent(getActivity(),
							ZBarScannerActivity.class);
					startActivityForResult(intent, REQUEST_SEARCH_BARCODE_);
				}
				else {
					Toast.makeText(getActivity(),getString(R.string.toast_camera_focus), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(),getString(R.string.toast_camera_error), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// onclick for items in listView
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions refer to the filtered list that is on screen, not to productsList.
		ArrayList<Product> products = adapter.getFilteredList();
		Intent intentDetail = new Intent(getActivity(),EditProduct.class);
		intentDetail.putExtra("editProduct", products.get(position));
		startActivityForResult(intentDetail, CODE_EDIT);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// on activityForResult method for different Intents
		switch (requestCode) {
		case CODE_EDIT:
			if (resultCode == Activity.RESULT_OK) {
				// Passing 0 rebuilds the host's pages without changing the selected tab, then the
				// list is reloaded from the database.
				mCallback.resetViewPager(0);
				productsList = db.getAllProduct();
				adapter = new ProductsAdapter(getActivity(),
						android.R.layout.simple_list_item_1, productsList);
				listView.setAdapter(adapter);
				if (searchWord.length()>0){
					adapter.getFilter().filter(searchWord);
					}
			}
			break;
		case REQUEST_SEARCH_BARCODE_:
			if (resultCode == Activity.RESULT_OK) {
				// get String created from scanned QRcode
				String resultScan = result.getStringExtra("SCAN_RESULT");
				onBarcodeScanResult(resultScan);
			} else if (resultCode == Activity.RESULT_CANCELED && result != null) {
				String error = result.getStringExtra("ERROR_INFO");
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case REQUEST_NEW_PRODUCT:
			if (resultCode == Activity.RESULT_OK) {
				// The new product is appended to the list in memory; the database is not read
				// again here.
				Product product = (Product)result.getSerializableExtra("addProduct");
				productsList.add(product);
				adapter = new ProductsAdapter(getActivity(),
						android.R.layout.simple_list_item_1, productsList);
				listView.setAdapter(adapter);
				if (searchWord.length()>0){
					adapter.getFilter().filter(searchWord);
					}
			}
			
		}
		super.onActivityResult(requestCode, resultCode, result);
	}
	
	
	
	// here we get scanne result
	public void onBarcodeScanResult(String result) {
		// simle set scan result in search field
		editTextSearch.setText(result);
		// setText has already triggered afterTextChanged, which stored the scan as searchWord and
		// started filtering; this line moves the cursor to the end.
		editTextSearch.setSelection(editTextSearch.getText().length());
		adapter.getFilter().filter(result);
		adapter.notifyProductsSetChanged();
	}
	

	@Override
	public void afterTextChanged(Editable s) {
		searchWord = s.toString();
		// Filter.filter runs asynchronously and publishes its results to the adapter afterwards.
		adapter.getFilter().filter(s);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

//-------------------------------------------------
	
	// methods for work with different input parameters and different DataBase
	// in Intent
	private void loadList() {
		// Uses the host activity's Intent, so opening a spreadsheet with the app reaches this
		// method.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			 Log.d("DEBUG INTENT TYPE",""+intent.getType() );
			// if we found data in intente proceed 
			if (uri != null && (INTENT_TYPE.equals(intent.getType()) | INTENT_TYPE_NEW.equals(intent.getType()))) {
				ArrayList<Product> products = ExcelHelper.readExcel(uri);
				// A null or empty read is treated as a wrong template, and the database contents
				// are shown instead.
				if (products!=null && products.size()>0) {
					PrefHelper ph = new PrefHelper(getActivity());
					// If products were already loaded, the user must confirm the overwrite;
					// otherwise the file is loaded straight away.
					if (ph.getProductIsLoaded()) {
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									Log.d("DEBUG NEW FILE DIALOG","POSITIVE");
									loadOpenedExcelFile(products);
									getActivity().getIntent().setData(null);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									Log.d("DEBUG NEW FILE DIALOG","NEGATIVE");
									loadFromDatabase();
									// Removing the data stops a later loadList from asking about
									// the same file again.
									getActivity().getIntent().setData(null);
									break;
								default:
									break;
								}
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.dialog_sure))
						.setCancelable(false)
						.setMessage(getString(R.string.dialog_data_lost))
						.setPositiveButton(getString(R.string.button_yes), dialogClickListener)
						.setNegativeButton(getString(R.string.button_no), dialogClickListener)
						.show();
					}
					else {
						loadOpenedExcelFile(products);
					}
				}
				else {
					Toast.makeText(getActivity(), "Wrong file template!", Toast.LENGTH_LONG).show();
					loadFromDatabase();
				}
			} else {
				loadFromDatabase();
			}
		} else {
			loadFromDatabase();
		}
	}

	private void loadFromDatabase() {
		// Appends to productsList without clearing it first.
		ArrayList<Product> products = new ArrayList<Product>(db.getAllProduct());
		productsList.addAll(products);
		if (adapter != null) {
			adapter.notifyProductsSetChanged();
		}
	}

	@SuppressLint("InlinedApi")
	private void loadOpenedExcelFile(ArrayList<Product> products) {
		PrefHelper ph = new PrefHelper(getActivity());
		// Clearing and then adding replaces all stored products; after that the loaded flag is set
		// and the start date is reset.
		db.clear();
		db.addProducts(products);
		ph.setProductIsLoaded(true);
		ph.setProductStartDate();
		Intent i = new Intent(getActivity(), WellcomeActivity.class);
		// CLEAR_TASK with NEW_TASK starts a fresh task at the splash screen, so the main screen is
		// rebuilt from the new database contents.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		getActivity().finish();
		Log.d("DEBUG LIST", "Size:"+productsList.size());
	} 
	
	@TargetApi(9)
	private boolean isCameraAvailable() {
		PackageManager pm = getActivity().getPackageManager();
		return pm
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}
}
