/*
 * Reads and writes two values in the private preferences file "products": a flag for whether
 * products have been loaded and a start-date string. Each setter writes with commit, which stores
 * the value synchronously before returning.
 */
package com.quabero.productreport.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PrefHelper {
    // variables
    public static String TAG_PREF_FILE_PRODUCTS = "products";
    public static String TAG_PREF_KEY_PRODUCTS_LOADED = "loaded";
    public static String TAG_PREF_KEY_PRODUCTS_START_DATE = "date";

    // context
    private Context context;

    // sharedPreference instances
    private SharedPreferences sp;

    public PrefHelper(Context context){
        this.context = context;

        // init sharedPref
        sp = this.context.getSharedPreferences(TAG_PREF_FILE_PRODUCTS, Context.MODE_PRIVATE);
    }

    public boolean getProductIsLoaded(){
        // Returns false until setProductIsLoaded has stored a value.
        return sp.getBoolean(TAG_PREF_KEY_PRODUCTS_LOADED,false);
    }

    public void setProductIsLoaded(boolean isLoaded){
        sp.edit().putBoolean(TAG_PREF_KEY_PRODUCTS_LOADED,isLoaded).commit();
    }

    public String getProductStartDate(){
        // An empty string means no start date has been stored.
        return sp.getString(TAG_PREF_KEY_PRODUCTS_START_DATE, "");
    }

    public void setProductStartDate(String startDate){
        sp.edit().putString(TAG_PREF_KEY_PRODUCTS_START_DATE, startDate).commit();
    }

    public void setProductStartDate(){

        // The English locale keeps digits and layout fixed; the pattern holds the date, the time
        // to milliseconds and a numeric zone offset such as +0100.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.ENGLISH);
        String startDate = fmt.format(Calendar.getInstance().getTime());

        sp.edit().putString(TAG_PREF_KEY_PRODUCTS_START_DATE, startDate).commit();
    }
}
