/*
 * Lists report entries, and each row shows name, number, quantity and sum and carries a minus
 * button. The minus button asks for confirmation in an AlertDialog; on yes, the entry is deleted
 * by id through SQLiteHelper and the context, cast to onTouchMinusListener, is told through
 * onReportDelete. ProductFilter searches filterList, a copy taken at construction, and replaces
 * objects, which getCount, getView and getFilteredList all read.
 */
package com.quabero.productreport.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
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

public class ReportAdapter extends ArrayAdapter<Product> {

	// variables
	ArrayList<Product> objects;
    ArrayList<Product> filterList;
    /**
     * Refers to the list passed in, not a copy, and is the source that notifyProductsSetChanged
     * copies into filterList.
     */
    ArrayList<Product> fullList;
	Context context;

    // Interface
    public interface onTouchMinusListener{
        /**
         * The adapter's context has to implement this, since the delete path casts getContext to
         * it.
         */
        public void onReportDelete();
    }

    public ReportAdapter(Context context, int textViewResourceId, ArrayList<Product> objects) {
        // The superclass receives no list, so the getCount and getView overrides supply the rows
        // from objects.
        super(context, textViewResourceId);
        this.context = context;
        this.objects = objects;
        fullList = objects;
        filterList = new ArrayList<Product>(objects);
    }

    @Override
    public int getCount() {
        // objects must be non-null here; once a filter has run, it holds the filter's matches.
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
        // Each call inflates a fresh row; convertView is never reused.
        View rowView = inflater.inflate(R.layout.item_row_report, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.textViewRowReport);
        ImageView minusButton = (ImageView)rowView.findViewById(R.id.imageButtonMinus);
        TextView textViewNumber = (TextView)rowView.findViewById(R.id.textViewRowReportNumber);
        // Bound to the quantity view, which shows quantity and sum together.
        TextView textViewPrice = (TextView)rowView.findViewById(R.id.textViewRowReportQuantity);

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask before delete
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which identifies the pressed button: only BUTTON_POSITIVE deletes, and
                        // BUTTON_NEGATIVE does nothing.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // delete report
                                SQLiteHelper db = new SQLiteHelper(context);
                                // The id comes from the entry at position in objects when Yes is
                                // pressed, which is the filtered list if a filter has run.
                                db.deleteReport(objects.get(position).getId());
                                ReportAdapter.onTouchMinusListener activity =
                                        (ReportAdapter.onTouchMinusListener) getContext();
                                activity.onReportDelete();
                                Toast.makeText(context, context.getString(R.string.toast_remove), Toast.LENGTH_SHORT).show();
                                Log.v("ReportAdapter","report item remove id:" + objects.get(position).getId());
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked do nothing
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog is not cancelable, so it closes only through Yes or No.
                builder.setTitle(context.getString(R.string.dialog_sure)).setCancelable(false)
                        .setMessage(context.getString(R.string.dialog_data_lost_item))
                        .setPositiveButton(context.getString(R.string.button_yes), dialogClickListener)
                        .setNegativeButton(context.getString(R.string.button_no), dialogClickListener).show();
            }
        });

        // The sum shows two decimals, so quantity 3 with sum 7.5 reads as the quantity hint, 3, a
        // slash, the sum hint and 7.50.
        if(position<objects.size()) {
            // product name
            textView.setText(objects.get(position).getName());

            // product quantity and sum
            textViewPrice.setText(context.getString(R.string.hint_quantity) + " " + objects.get(position).getQuantity()
                    + " / " + context.getString(R.string.hint_sum) + " "
                    + String.format("%.2f", objects.get(position).getSum()));

            // product number
            textViewNumber.setText(context.getString(R.string.hint_number) + " "
                    + objects.get(position).getNumber());
        }
        return rowView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new ProductFilter over the shared filterList and objects.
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
                        // Name matching is case-insensitive and number matching is case-sensitive;
                        // "bread" matches "Rye Bread", and "" matches every entry in the snapshot.
                        if (p.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                                || p.getNumber().toString().contains(constraint.toString()))
                            results.add(p);
                    }
                }
                oReturn.values = results;
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; afterwards positions point into the matches, which
            // ReportFragment reads back through getFilteredList on a click.
            objects = (ArrayList<Product>) results.values;
            notifyDataSetChanged();
        }
    }
}
