/*
 * Builds the about dialog: it inflates the dialog layout, puts the about text into its text view,
 * and wraps the layout in an alert with a title, an icon and one button that cancels it.
 */
package com.quabero.productreport.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.quabero.productreport.R;

/**
 * Shows the about text in a one-button dialog.
 */
public class QuaberoDialog extends DialogFragment {

	private View root;
	private TextView text;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// method for creating and returning dialog
		root = getActivity().getLayoutInflater().inflate(R.layout.dialog, null);
		// The text view is found in the freshly inflated root, before the layout is handed to the
		// builder.
		text = (TextView) root.findViewById(R.id.textView1);
		text.setText(getString(R.string.dialog_about_text));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(root)
		       .setTitle(R.string.action_about)
			   .setIcon(getResources().getDrawable(R.drawable.quabero))
		       .setNegativeButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   // Cancels the dialog this fragment created, which closes it.
				   getDialog().cancel();
			   }
		});
		return builder.create();
	}

}
