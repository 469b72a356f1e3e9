/*
 * Edits an existing product that the caller passes as a serialized Product under TAG_EDIT, reusing
 * the add-product form layout. onCreate copies the product into the fields. Done checks them the
 * same way as adding, writes the values back into that same Product object and saves it; remove
 * deletes it by id after confirmation. Saving asks first when db.checkReportExist is true for the
 * product, because that path also rewrites report rows through reportProductUpdate. Each completed
 * save or delete returns RESULT_OK with an empty intent, so the caller learns only that something
 * changed.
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
import android.widget.Toast;

import com.quabero.productreport.object.Product;
import com.quabero.productreport.utility.SQLiteHelper;
import com.nullwire.trace.ExceptionHandler;

public class EditProduct extends ActionBarActivity 
{
	/**
	 * Extra key the caller must use for the Product to edit.
	 */
	public static final String TAG_EDIT = "editProduct";
	
	private EditText name, number, quantity, price;
	private SQLiteHelper db;
	/**
	 * Received from the intent in onCreate; the done branch changes this object through its
	 * setters, and the database calls are given it or its id.
	 */
	private Product product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Same layout as adding, so the same view ids are bound below.
		setContentView(R.layout.add_product);
		
		ExceptionHandler.register(this,"http://errors.example/app/reporterror.php");
		
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.title_edit));
		}
		
		db = new SQLiteHelper(this);
		name = (EditText)findViewById(R.id.editTextAddName);
		number = (EditText)findViewById(R.id.editTextAddNum);
		quantity = (EditText)findViewById(R.id.editTextAddQuantity);
		price = (EditText)findViewById(R.id.editTextAddPrice);
		
		product = (Product)getIntent().getSerializableExtra(TAG_EDIT);
		// Without a product only the error toast shows; the fields stay empty and the screen stays
		// open.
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
		
		// Same shared menu as adding, with remove also made visible for deleting this product.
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
				// Same checks in the same order as adding: name, number, quantity from 0 to below
				// Integer.MAX_VALUE, price from 0 to below Double.MAX_VALUE; the first failure
				// names its field in a toast.
				if (name.getText().toString().length() > 0)
				{
					if (number.getText().toString().length() > 0)
					{
						if ((quantity.getText().toString().length() > 0) && 
								(Product.parseQuantity(quantity.getText().toString()) >= 0) &&
								(Product.parseQuantity(quantity.getText().toString()) < Integer.MAX_VALUE))
						{
							if ((price.getText().toString().length() > 0) && 
									(Product.parsePrice(price.getText().toString()) >= 0) &&
									(Product.parsePrice(price.getText().toString()) < Double.MAX_VALUE))
							{
								// Values go into product before any dialog, so answering no leaves
								// the edits in this object but not in the database, and pressing
								// done again asks again.
								product.setName(name.getText().toString());
								product.setNumber(number.getText().toString());
								product.setQuantity(Integer.valueOf(quantity.getText().toString()));
								product.setPrice(Double.valueOf(price.getText().toString()));
								
								// When checkReportExist is true the user must confirm, since
								// saving then updates both the product row and the report entries;
								// otherwise only productUpdate runs, with no dialog.
								if (db.checkReportExist(product))
								{
									DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
									{
								        @Override
								        public void onClick(DialogInterface dialog, int which) 
								        {
								            switch (which)
								            {
								                case DialogInterface.BUTTON_POSITIVE:
								                	// Product row first, then the report rows, both from
								                	// the same edited object.
								                	db.productUpdate(product);
								                	db.reportProductUpdate(product);
								                	Intent dataIntent = new Intent();
													setResult(RESULT_OK, dataIntent);
								                	finish();
								                	// Uses EditProduct.this because inside the listener
								                	// this refers to the listener, not the activity.
								                	Toast.makeText(EditProduct.this, getString(R.string.toast_edit), Toast.LENGTH_SHORT).show();
								                    break;
								                    
								                // No only closes the dialog; the screen stays open
								                // with the edited fields.
								                case DialogInterface.BUTTON_NEGATIVE:
								                	//Nothing
								                    break;
								            }
								        }
								    };
								    
								    AlertDialog.Builder builder = new AlertDialog.Builder(this);
								    builder.setTitle(getString(R.string.dialog_sure))
									    .setMessage(getString(R.string.dialog_data_update))
									    .setPositiveButton(getString(R.string.button_yes), dialogClickListener)
									    .setNegativeButton(getString(R.string.button_no), dialogClickListener)
										.show();
									
								}
								else
								{
									db.productUpdate(product);
									Intent dataIntent = new Intent();
									// The intent carries no data, only the OK code; the caller
									// gets no product back from an edit.
									setResult(RESULT_OK, dataIntent);
									finish();
							    	Toast.makeText(this, getString(R.string.toast_edit), Toast.LENGTH_SHORT).show();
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
			    
			// Deletion is by product.getId() and needs confirmation through a dialog warning that
			// data will be lost; no closes the dialog and keeps the screen open.
			case R.id.action_remove:
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{
			        @Override
			        public void onClick(DialogInterface dialog, int which) 
			        {
			            switch (which)
			            {
			                case DialogInterface.BUTTON_POSITIVE:
			                	// The delete runs before setResult and finish, so RESULT_OK is set
			                	// only after the delete call returns.
			                	db.deleteProduct(product.getId());
			                	Intent dataIntent = new Intent();
								setResult(RESULT_OK, dataIntent);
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
		// Name and number are filled only when non-empty; setSelection moves the cursor to the end
		// so typing appends, e.g. name "Milk" puts the cursor at 4.
		if (product.getName().length() > 0)
		{
			name.setText(product.getName());
			name.setSelection(product.getName().length());
		}
		if (product.getNumber().length() > 0)
		{
			number.setText(product.getNumber());
			number.setSelection(product.getNumber().length());
		}
		// String.valueOf turns the stored quantity and price into text such as "2" or "1.5"; the
		// cursor position is taken from the field's own text length.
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
