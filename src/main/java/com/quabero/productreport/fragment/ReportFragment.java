/*
 * Shows the saved report entries as a searchable list with a running total. loadList reads every
 * report through SQLiteHelper, builds a fresh ReportAdapter, clears the search box and sums the
 * entries. It runs when the view is created, from onReportAdd and onReportDelete, and when the
 * editor returns RESULT_OK. Typing or scanning feeds the adapter's filter, and a list click opens
 * EditReport on the filtered entry.
 */
package com.quabero.productreport.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabero.productreport.EditReport;
import com.quabero.productreport.R;
import com.quabero.productreport.object.Product;
import com.quabero.productreport.utility.ReportAdapter;
import com.quabero.productreport.utility.SQLiteHelper;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.nullwire.trace.ExceptionHandler;

import java.util.ArrayList;

public class ReportFragment extends ListFragment implements TextWatcher,View.OnClickListener {
    public static String TAG = "ReportFragment";

    // variables
    private static final int REQUEST_SEARCH_BARCODE = 8613;
    /**
     * The two request codes differ so onActivityResult can tell a scanner return from an editor
     * return.
     */
    private static final int REQUEST_UPDATE_LIST = 8626;
    /**
     * Replaced on every loadList call together with the list adapter, so it matches what the list
     * shows.
     */
    private ReportAdapter adapter;

    // lists
    private ArrayList<Product> listReport;

    // widgets
    private TextView textTotal;
    private EditText editTextSearch;
    private ImageButton buttonScan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExceptionHandler.register(getActivity(),
                "http://reports.example/salesapp/mobile/reporterror.php");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_report, container, false);

        textTotal = (TextView) root.findViewById(R.id.textViewTotal);
        editTextSearch = (EditText) root.findViewById(R.id.editTextReportScan);
        buttonScan = (ImageButton) root.findViewById(R.id.buttonReportScan);
        buttonScan.setOnClickListener(this);

        listReport = new ArrayList<Product>();
        // loadList runs before the text listener is attached below, so clearing the search box
        // here starts no filter; the next lines then build a second adapter over the same loaded
        // list.
        loadList();

        adapter = new ReportAdapter(getActivity(), android.R.layout.simple_list_item_1, listReport);
        setListAdapter(adapter);
        editTextSearch.addTextChangedListener(this);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // WORKAROUND FOR BUG 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions refer to the rows as shown, so the filtered list is taken from the adapter
        // before indexing; listReport refers to it until the next loadList.
        listReport = adapter.getFilteredList();
        Intent intentDetail = new Intent(getActivity(), EditReport.class);
        intentDetail.putExtra("editReport", listReport.get(position));
        startActivityForResult(intentDetail, REQUEST_UPDATE_LIST);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change reruns the filter, which works off the UI thread and publishes later;
        // an empty string matches every entry because contains("") is true.
        adapter.getFilter().filter(s);
    }

    public void onReportAdd(){
        loadList();

        Intent intentDetail = new Intent(getActivity(), EditReport.class);
        // The reloaded list is indexed at size - 1, so with five entries the editor opens on index
        // 4.
        intentDetail.putExtra("editReport", listReport.get(listReport.size() - 1));
        startActivityForResult(intentDetail, REQUEST_UPDATE_LIST);
    }

    public void onReportDelete(){
        loadList();
    }

    private void loadList(){
        SQLiteHelper db = new SQLiteHelper(getActivity());
        listReport = db.getAllReports();

        adapter = new ReportAdapter(getActivity(), android.R.layout.simple_list_item_1, listReport);
        setListAdapter(adapter);
        // Once the text listener is attached, this clearing also reaches onTextChanged and filters
        // the new adapter with an empty string.
        editTextSearch.setText("");

        Double total = 0.0;
        // Adds each entry's getSum; sums 2.5 and 1.25 give a label of the total hint followed by
        // 3.75, formatted to two decimals.
        for(int i = 0; i < listReport.size(); i++){
            total = total + listReport.get(i).getSum();
        }
        textTotal.setText(getString(R.string.hint_total) + " " +  (String.format("%.2f", total)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonReportScan:
                boolean isCameraAvailable = isCameraAvailable();
                // With no camera, or a camera without autofocus, only a toast is shown and no
                // scanner starts.
                if (!isCameraAvailable) {
                    Toast.makeText(getActivity(), getString(R.string.toast_camera_error), Toast.LENGTH_SHORT).show();
                } else {
                    // support only autofocus
                    if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                        // zBar scanner
                        Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
                        // The scanner's answer comes back through onActivityResult under
                        // REQUEST_SEARCH_BARCODE.
                        startActivityForResult(intent, REQUEST_SEARCH_BARCODE);

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_camera_focus), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == REQUEST_SEARCH_BARCODE) {
            if (resultCode == Activity.RESULT_OK) {
                String resultScan = result.getStringExtra("SCAN_RESULT");
                onBarcodeScanResult(resultScan);
            } else if (resultCode == Activity.RESULT_CANCELED && result != null) {
                // A cancelled scan that carries data shows ERROR_INFO only when it is non-empty; a
                // cancel without data is ignored.
                String error = result.getStringExtra("ERROR_INFO");
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            }
        }else if (requestCode == REQUEST_UPDATE_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK from EditReport reloads the list and total; other results leave
                // both as they were.
                loadList();
            }
        }
    }

    public void onBarcodeScanResult(String result) {
        // Setting the text already filters through onTextChanged; the call below filters again
        // with the same string, and notifyProductsSetChanged renews the adapter's snapshot from
        // its full list.
        editTextSearch.setText(result);
        //filter in adapter
        adapter.getFilter().filter(result);
        adapter.notifyProductsSetChanged();
    }

    @TargetApi(9)
    private boolean isCameraAvailable() {
        PackageManager pm = getActivity().getPackageManager();
        // Either a back or a front camera counts; TargetApi(9) covers the front-camera feature
        // constant.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
}
