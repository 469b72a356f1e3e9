/*
 * Edits one report entry for a product: the caller passes a serialized Product under TAG_EDIT, its
 * name and number are shown read-only, and only quantity and price can change. Done checks those
 * two fields and saves through db.reportUpdate. Remove deletes the entry by the product's id
 * through db.deleteReport after a confirmation dialog. Both finish with RESULT_OK, while up and
 * discard close without setting a result.
 */
package com.quabero.productreport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quabero.productreport.object.Product;
import com.quabero.productreport.utility.SQLiteHelper;
import com.nullwire.trace.ExceptionHandler;

public class EditReport extends ActionBarActivity 
{
	public static final String TAG_EDIT = "editReport";

	/**
	 * Name and number are TextViews, so they are display-only here; edits reach only quantity and
	 * price.
	 */
	private TextView name, number;
	private EditText quantity, price;
	private SQLiteHelper db;
	/**
	 * Received in onCreate and changed in the done branch before being passed to reportUpdate; its
	 * id selects the entry to delete.
	 */
	private Product product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_report);
		
		ExceptionHandler.register(this,"http://errors.example/app/reporterror.php");
		
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.title_edit));
		}
		
		db = new SQLiteHelper(this);
		name = (TextView)findViewById(R.id.textViewEditName);
		number = (TextView)findViewById(R.id.textViewEditNumber);
		quantity = (EditText)findViewById(R.id.editTextEditQuantity);
		price = (EditText)findViewById(R.id.editTextEditPrice);
		
		product = (Product)getIntent().getSerializableExtra(TAG_EDIT);
		// Without a product only the error toast shows and the screen stays open with empty views.
		if (product == null)
       	{
			Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
       	}
       	else
       	{
       		setViewProduct();
       	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		// Shared main menu with only done, discard and remove visible.
		getMenuInflater().inflate(R.menu.main, menu);
		
		menu.findItem(R.id.action_about).setVisible(false);
		menu.findItem(R.id.action_finish_report).setVisible(false);
		menu.findItem(R.id.action_new_product).setVisible(false);
		menu.findItem(R.id.action_new_report).setVisible(false);
		menu.findItem(R.id.action_import).setVisible(false);
		
		menu.findItem(R.id.action_done).setVisible(true);
		menu.findItem(R.id.action_discard).setVisible(true);
		menu.findItem(R.id.action_remove).setVisible(true);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean value_return = true;
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
				
			case R.id.action_done:
				// Quantity is checked first, then price: each must be non-empty and its parsed
				// value at least 0 and below its type's MAX_VALUE; e.g. quantity "-1" fails with a
				// quantity toast and price is not checked.
				if ((quantity.getText().toString().length() > 0) && 
						(Product.parseQuantity(quantity.getText().toString()) >= 0) &&
						(Product.parseQuantity(quantity.getText().toString()) < Integer.MAX_VALUE))
				{
					if ((price.getText().toString().length() > 0) && 
							(Product.parsePrice(price.getText().toString()) >= 0) &&
							(Product.parsePrice(price.getText().toString()) < Double.MAX_VALUE))
					{
						// Name and number are not read back from the views, so the Product keeps
						// the values it arrived with.
						product.setQuantity(Integer.valueOf(quantity.getText().toString()));
						product.setPrice(Double.valueOf(price.getText().toString()));
						// Only the report entry is saved here; the product row is not updated.
						db.reportUpdate(product);
						Toast.makeText(this, getString(R.string.toast_edit) + ": " + product.getName(), Toast.LENGTH_SHORT).show();
						// setResult without an intent: only the OK code reaches the caller.
						setResult(RESULT_OK);
						finish();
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
				break;
				
			case R.id.action_discard:
			    finish();
			    break;
			    
			case R.id.action_remove:
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{
			        @Override
			        public void onClick(DialogInterface dialog, int which) 
			        {
			            switch (which)
			            {
			                case DialogInterface.BUTTON_POSITIVE:
			                	// setResult comes before deleteReport and finish; it only has to
			                	// precede finish for the caller to get RESULT_OK.
			                	Intent dataIntent = new Intent();
								setResult(RESULT_OK, dataIntent);
					    	   	db.deleteReport(product.getId());
					    	   	finish();
			                    break;
			                    
			                case DialogInterface.BUTTON_NEGATIVE:
			                	//Cancel
			                    break;
			            }
			        }
			    };
			    
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(getString(R.string.dialog_sure))
				    .setMessage(getString(R.string.dialog_data_lost_item))
				    .setPositiveButton(getString(R.string.button_yes), dialogClickListener)
				    .setNegativeButton(getString(R.string.button_no), dialogClickListener)
					.show();
				break;
				
			default:
				value_return = super.onOptionsItemSelected(item);
		}
		return value_return;
	}
	
	/**
	 * Show selected item detail
	 */
	private void setViewProduct()
    {
    	// Non-empty name and number are shown as they are; quantity and price are filled and their
    	// cursor moved to the end of the text, e.g. price 2.5 shows "2.5" with the cursor at 3.
    	if (product.getName().length() > 0)
		{
    		name.setText(product.getName());
		}
    	if (product.getNumber().length() > 0)
		{
    		number.setText(product.getNumber());
		}
    	if (String.valueOf(product.getQuantity()).length() > 0)
		{
    		quantity.setText(String.valueOf(product.getQuantity()));
    		quantity.setSelection(quantity.getText().length());
		}
    	if (String.valueOf(product.getPrice()).length() > 0)
		{
    		price.setText(String.valueOf(product.getPrice()));
    		price.setSelection(price.getText().length());
		}
    }
}
