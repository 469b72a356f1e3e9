/*
 * Lists products with a plus button per row that copies the product into the report table through
 * SQLiteHelper.addReport and then calls onReportAdd on the adapter's context. ArrayAdapter
 * receives no list, so getCount and getView read objects directly. The filter searches the
 * filterList snapshot and replaces objects with the matches, and notifyProductsSetChanged renews
 * that snapshot from fullList.
 */
package com.quabero.productreport.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabero.productreport.R;
import com.quabero.productreport.object.Product;

import java.util.ArrayList;

/**
 * objects is the list currently shown, and positions refer to it. filterList is the snapshot the
 * filter searches, taken from fullList, the list handed in.
 */
public class ProductsAdapter extends ArrayAdapter<Product> {

	// variables
	private ArrayList<Product> objects;
	private Context context;
    private ArrayList<Product> filterList;
    /**
     * Same list object as the caller's, so notifyProductsSetChanged sees entries the caller added
     * after construction.
     */
    private ArrayList<Product> fullList;

    // Interface
    public interface onTouchPlusListener{
        /**
         * The adapter's context must implement this; the plus click casts it, so any other context
         * fails with ClassCastException at that moment.
         */
        public void onReportAdd();
    }

    public ProductsAdapter(Context context, int textViewResourceId, ArrayList<Product> objects) {
        // No list goes to the superclass, so its own storage stays empty and the overrides here
        // stand in for it.
        super(context, textViewResourceId);
        this.context = context;
        this.objects = objects;
        fullList = objects;
        // A copy, so filtering never alters the caller's list.
        filterList = new ArrayList<Product>(objects);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    public ArrayList<Product> getFilteredList(){
        return objects;
    }

    public void notifyProductsSetChanged(){
        // Takes a new filter snapshot from the list handed in, whatever the filter shows now.
        filterList = new ArrayList<Product>(fullList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.item_row_product, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.textViewRowProduct);
        ImageView plusButton = (ImageView)rowView.findViewById(R.id.imageButtonPlus);
        TextView textViewNumber = (TextView)rowView.findViewById(R.id.textViewRowProductNumber);
        TextView textViewPrice = (TextView)rowView.findViewById(R.id.textViewRowProductPrice);

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add product to report
                SQLiteHelper db = new SQLiteHelper(context);
                // The product is read from objects when the button is pressed; a false result from
                // addReport shows the product name with the toast_exist text instead.
                boolean isadded = db.addReport(objects.get(position));
                if(isadded){
                    ProductsAdapter.onTouchPlusListener activity =
                            (ProductsAdapter.onTouchPlusListener) getContext();
                    activity.onReportAdd();
                    Toast.makeText(context, context.getString(R.string.toast_add), Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(context, objects.get(position).getName() + " "
                            + context.getString(R.string.toast_exist), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The price shows two decimals, so 3.5 is displayed as 3.50.
        if(position<objects.size()) {
            // product name
            textView.setText(objects.get(position).getName());

            // product number
            textViewNumber.setText(context.getString(R.string.hint_number) + " "
                    + objects.get(position).getNumber());

            // product price
            textViewPrice.setText(context.getString(R.string.hint_price) + " "
                    + String.format("%.2f", objects.get(position).getPrice()));
        }
        return rowView;
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new filter, and every one of them reads the shared filterList and
        // writes objects.
        return new ProductFilter();
    }

	 /**
     * This class is helper. For filter in adapter
     * can search by name and number product
     */
    private class ProductFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            ArrayList<Product> results = new ArrayList<Product>();
            if (constraint != null) {
                if (filterList != null && filterList.size() > 0) {
                    for (Product p : filterList) {
                        // Name matching ignores case, but number matching does not; the constraint
                        // "12" matches the number 401234, and an empty constraint matches every
                        // product.
                        if (p.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                                || p.getNumber().toString().contains(constraint.toString()))
                            results.add(p);
                    }
                }
                // With a null constraint, values stays null and is published as null.
                oReturn.values = results;
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; objects then holds only the matches,
            // so positions in getView and getFilteredList refer to them.
            objects = (ArrayList<Product>) results.values;
            notifyDataSetChanged();
        }
    }
}
