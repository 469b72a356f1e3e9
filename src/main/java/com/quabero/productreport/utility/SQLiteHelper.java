package com.quabero.productreport.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quabero.productreport.object.Product;

import java.util.ArrayList;

/**
 * Keeps the product list and the report. A report entry is a copy of a product, under the id of
 * the product it came from, with its own quantity and price.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "products.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_PRODUCTS = "products";
	private static final String TABLE_REPORT = "report";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_NUMBER = "number";
	private static final String KEY_QUANTITY = "quantity";
	private static final String KEY_PRICE = "price";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Product ids are never reused, so a report entry can't point at a later product.
		db.execSQL("CREATE TABLE " + TABLE_PRODUCTS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_NAME + " TEXT, " + KEY_NUMBER + " TEXT, " + KEY_QUANTITY + " INTEGER, " + KEY_PRICE + " REAL)");
		// The report's own rowid keeps the order in which entries were added.
		db.execSQL("CREATE TABLE " + TABLE_REPORT + " (" + KEY_ID + " INTEGER, "
				+ KEY_NAME + " TEXT, " + KEY_NUMBER + " TEXT, " + KEY_QUANTITY + " INTEGER, " + KEY_PRICE + " REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORT);
		onCreate(db);
	}

	private ContentValues values(Product product) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, product.getName());
		values.put(KEY_NUMBER, product.getNumber());
		values.put(KEY_QUANTITY, product.getQuantity());
		values.put(KEY_PRICE, product.getPrice());
		return values;
	}

	private ArrayList<Product> getAll(String table, String orderBy) {
		ArrayList<Product> list = new ArrayList<Product>();
		Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, orderBy);
		while (cursor.moveToNext()) {
			Product product = new Product();
			product.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			product.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
			product.setNumber(cursor.getString(cursor.getColumnIndex(KEY_NUMBER)));
			product.setQuantity(cursor.getInt(cursor.getColumnIndex(KEY_QUANTITY)));
			product.setPrice(cursor.getDouble(cursor.getColumnIndex(KEY_PRICE)));
			list.add(product);
		}
		cursor.close();
		return list;
	}

	private boolean exists(String table, String key, String value) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, key + " = ?", new String[] { value }) > 0;
	}

	//-------------------------------------------- products

	/**
	 * Stores the product and sets the new row's id on it; false, and nothing stored, when a
	 * product with the same number is stored already.
	 */
	public boolean addProduct(Product product) {
		if (exists(TABLE_PRODUCTS, KEY_NUMBER, product.getNumber())) {
			return false;
		}
		product.setId((int) getWritableDatabase().insert(TABLE_PRODUCTS, null, values(product)));
		return true;
	}

	/**
	 * Stores the products of an imported sheet as they come, each under a new id.
	 */
	public void addProducts(ArrayList<Product> products) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Product product : products) {
				db.insert(TABLE_PRODUCTS, null, values(product));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<Product> getAllProduct() {
		return getAll(TABLE_PRODUCTS, KEY_ID);
	}

	public void productUpdate(Product product) {
		getWritableDatabase().update(TABLE_PRODUCTS, values(product), KEY_ID + " = ?",
				new String[] { String.valueOf(product.getId()) });
	}

	public void deleteProduct(int id) {
		getWritableDatabase().delete(TABLE_PRODUCTS, KEY_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public void clear() {
		getWritableDatabase().delete(TABLE_PRODUCTS, null, null);
	}

	//-------------------------------------------- report

	/**
	 * Copies the product into the report; false when it is there already.
	 */
	public boolean addReport(Product product) {
		if (checkReportExist(product)) {
			return false;
		}
		ContentValues values = values(product);
		values.put(KEY_ID, product.getId());
		getWritableDatabase().insert(TABLE_REPORT, null, values);
		return true;
	}

	/**
	 * @return the report's entries in the order they were added
	 */
	public ArrayList<Product> getAllReports() {
		return getAll(TABLE_REPORT, "rowid");
	}

	public boolean checkReportExist(Product product) {
		return exists(TABLE_REPORT, KEY_ID, String.valueOf(product.getId()));
	}

	/**
	 * Writes an edited product's name, number, quantity and price into its report entry.
	 */
	public void reportProductUpdate(Product product) {
		getWritableDatabase().update(TABLE_REPORT, values(product), KEY_ID + " = ?",
				new String[] { String.valueOf(product.getId()) });
	}

	/**
	 * Saves a report entry's quantity and price.
	 */
	public void reportUpdate(Product product) {
		ContentValues values = new ContentValues();
		values.put(KEY_QUANTITY, product.getQuantity());
		values.put(KEY_PRICE, product.getPrice());
		getWritableDatabase().update(TABLE_REPORT, values, KEY_ID + " = ?",
				new String[] { String.valueOf(product.getId()) });
	}

	public void deleteReport(int id) {
		getWritableDatabase().delete(TABLE_REPORT, KEY_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public void clearReport() {
		getWritableDatabase().delete(TABLE_REPORT, null, null);
	}
}
