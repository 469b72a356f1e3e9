/*
 * Collects a new product's name, number, quantity and price from a form, with the number
 * optionally filled by a ZBar barcode scan, and saves it through SQLiteHelper. Callers can prefill
 * the name and number through intent extras. Pressing done checks the four fields in order, builds
 * a Product, and on a successful insert returns it to the caller under TAG_ADDPRODUCT with
 * RESULT_OK. Any failed check or insert shows a toast and keeps the screen open. The scan leaves
 * through startActivityForResult and comes back in onActivityResult, which writes the code into
 * the number field.
 */
package com.quabero.productreport;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quabero.productreport.object.Product;
import com.quabero.productreport.utility.SQLiteHelper;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.nullwire.trace.ExceptionHandler;

public class AddProduct extends ActionBarActivity 
{
	/**
	 * Extra key for the saved Product in the result intent; the caller must read it back with this
	 * same key.
	 */
	public static final String TAG_ADDPRODUCT = "addProduct";
	/**
	 * Optional extra keys a caller can set to prefill the name and number fields when the screen
	 * opens.
	 */
	public static final String TAG_PRODUCT_NAME = "name";
	public static final String TAG_PRODUCT_NUMBER = "number";
	
	/**
	 * Request code given to the scanner activity; onActivityResult only acts on results that carry
	 * it back, so other request codes fall through untouched.
	 */
	public static final int REQUEST_SEARCH_BARCODE = 8645;
	
	/**
	 * Form fields bound in onCreate; onOptionsItemSelected reads their text when done is pressed.
	 */
	private EditText name, number, quantity, price;
	private SQLiteHelper db;
	/**
	 * Built fresh on each done press that passes every check, then stored and sent back to the
	 * caller.
	 */
	private Product product;
	private ImageButton buttonScane;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_product);
		
		ExceptionHandler.register(this,"http://errors.example/app/reporterror.php");
		
		// The support action bar can be absent, so it is checked before enabling the up arrow,
		// which arrives in onOptionsItemSelected as android.R.id.home.
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.title_new));
		}
		
		db = new SQLiteHelper(this);
		name = (EditText)findViewById(R.id.editTextAddName);
		number = (EditText)findViewById(R.id.editTextAddNum);
		quantity = (EditText)findViewById(R.id.editTextAddQuantity);
		price = (EditText)findViewById(R.id.editTextAddPrice);
		
		buttonScane = (ImageButton)findViewById(R.id.buttonAddProductScan);
		buttonScane.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Scanning needs a back or front camera and, beyond that, autofocus; each missing
				// capability gets its own toast and the scanner is not started.
				if (isCameraAvailable())
    			{
    				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS))
    				{
    					//ZBar
    					Intent zBarActivity = new Intent(AddProduct.this, ZBarScannerActivity.class);
    					// The scanned code comes back in onActivityResult under
    					// REQUEST_SEARCH_BARCODE.
    					startActivityForResult(zBarActivity, REQUEST_SEARCH_BARCODE);
    				}
    				else
    				{
    					Toast.makeText(getApplication(), getString(R.string.toast_camera_focus), Toast.LENGTH_SHORT).show();
    				}
    			}
    			else
    			{
    				Toast.makeText(getApplication(), getString(R.string.toast_camera_error), Toast.LENGTH_SHORT).show();
    			}
			}
		});
		// Defaults that already pass the done checks: a quantity of 1, and a price of 0.0, which
		// is allowed because the price only has to be at least zero.
		quantity.setText("1");
		price.setText("0.0");
		
		try 
		{
			// Prefill from the caller; when the extra is absent getStringExtra returns null and
			// the field shows no text.
			String setNumber = getIntent().getStringExtra(TAG_PRODUCT_NUMBER);
			number.setText(setNumber);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			String setName = getIntent().getStringExtra(TAG_PRODUCT_NAME);
			name.setText(setName);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		// Reuses the shared main menu and hides the entries meant for other screens, so only done
		// and discard show here; returning true makes the menu display.
		getMenuInflater().inflate(R.menu.main, menu);
		
		menu.findItem(R.id.action_about).setVisible(false);
		menu.findItem(R.id.action_finish_report).setVisible(false);
		menu.findItem(R.id.action_new_product).setVisible(false);
		menu.findItem(R.id.action_new_report).setVisible(false);
		menu.findItem(R.id.action_import).setVisible(false);
		
		menu.findItem(R.id.action_done).setVisible(true);
		menu.findItem(R.id.action_discard).setVisible(true);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Stays true for the items handled here so the framework treats them as consumed; any
		// other item is passed to the superclass.
		boolean value_return = true;
		switch (item.getItemId())
		{
			// Up and discard both close without calling setResult, so the caller gets the default
			// cancelled result.
			case android.R.id.home:
				finish();
				break;
				
			case R.id.action_done:
				// Fields are checked in the order name, number, quantity, price, and the first one
				// that fails names itself in the toast; e.g. a filled name and number with an
				// empty quantity gives the incorrect-value toast for quantity and leaves price
				// unchecked.
				if (name.getText().toString().length() > 0)
				{
					if (number.getText().toString().length() > 0)
					{
						// Quantity must be non-empty and Product.parseQuantity of its text must be
						// at least 0 and below Integer.MAX_VALUE; price below follows the same
						// rule with parsePrice and Double.MAX_VALUE.
						if ((quantity.getText().toString().length() > 0) && 
								(Product.parseQuantity(quantity.getText().toString()) >= 0) &&
								(Product.parseQuantity(quantity.getText().toString()) < Integer.MAX_VALUE))
						{
							if ((price.getText().toString().length() > 0) && 
									(Product.parsePrice(price.getText().toString()) >= 0) &&
									(Product.parsePrice(price.getText().toString()) < Double.MAX_VALUE))
							{
								product = new Product();
								product.setName(name.getText().toString());
								product.setNumber(number.getText().toString());
								// The stored numbers come from Integer.valueOf and Double.valueOf
								// of the raw text, not from the values the checks parsed; for "3"
								// and "2.5" they give 3 and 2.5.
								product.setQuantity(Integer.valueOf(quantity.getText().toString()));
								product.setPrice(Double.valueOf(price.getText().toString()));
								
								// When addProduct returns false nothing is returned to the caller;
								// the name is shown with the toast_exist message and the screen
								// stays open so the user can edit and retry.
								if (db.addProduct(product))
								{
									Toast.makeText(this, getString(R.string.toast_add) + ": " + product.getName(), Toast.LENGTH_SHORT).show();
									Intent dataIntent = new Intent();
									// setResult must come before finish for the caller to receive
									// RESULT_OK together with this product.
									dataIntent.putExtra(TAG_ADDPRODUCT, product);
									setResult(RESULT_OK, dataIntent);
									finish();
								}
								else
								{
									Toast.makeText(this, product.getName() + " " + getString(R.string.toast_exist), Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(this, getString(R.string.toast_incorrect_value) + " @ " + getString(R.string.product_price), Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(this, getString(R.string.toast_incorrect_value) + " @ " + getString(R.string.product_quantity), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(this, getString(R.string.toast_incorrect_value) + " @ " + getString(R.string.product_number), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(this, getString(R.string.toast_incorrect_value) + " @ " + getString(R.string.product_name), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.action_discard:
			    finish();
			    break;
			    
			default:
				value_return = super.onOptionsItemSelected(item);
		}
		return value_return;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) 
	{
		super.onActivityResult(requestCode, resultCode, result);
		
		// Only scanner results are handled: RESULT_OK reads SCAN_RESULT, while a cancel can arrive
		// with no intent, hence the null check, and shows ERROR_INFO only when the scanner
		// supplied a non-empty message.
		if (requestCode == REQUEST_SEARCH_BARCODE)
		{
			if (resultCode == RESULT_OK)
			{
				String resultScan = result.getStringExtra("SCAN_RESULT");  
				onBarcodeScanResult(resultScan);
			} 
			else if (resultCode == RESULT_CANCELED && result != null) 
			{
				String error = result.getStringExtra("ERROR_INFO");
		        if(!TextUtils.isEmpty(error)) 
		        {
		        	Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		        }
			}
		}
	}

	/**
	 * Process returned barcode scan from ZBar library
	 */
	public void onBarcodeScanResult(String scanResult)
	{
		// Overwrites whatever number was typed or prefilled; name, quantity and price are left as
		// they are.
		number.setText(scanResult);
	}
		
	/**
	 * FEATURE_CAMERA_FRONT exists from API level 9, hence the annotation; a device with only a
	 * front camera still counts as having a camera.
	 */
	@TargetApi(9)
	private boolean isCameraAvailable() 
	{
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}
}
