/*
 * Asks the user to enter a code to confirm a paid bonus and hands the code back through a
 * ResultReceiver taken from the fragment arguments. The arguments also decide whether the
 * info-desk text and the price row are shown. OK sends the code only when the field is not empty;
 * cancel dismisses the dialog unless a cancel listener was set before the view was created.
 * Cancelling by back press or an outside touch is forwarded to the reject listener, and onResume
 * sizes the window to five sixths of the shorter screen side.
 */
package com.allator.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.allator.R;

public class BonusConfirmAppmallDialog extends DialogFragment {
	private View.OnClickListener cancelListener;
	private DialogInterface.OnCancelListener rejectListener;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appdialog_bonus_paid, null, false);
		
		final View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BonusConfirmAppmallDialog.this.dismiss();				
			}
		};
		
		final Bundle args = getArguments();
		// getBoolean returns false when the key is missing, keeping the layout's default
		// description.
		final boolean infoDeskRequired = args.getBoolean("fromInfoDesk");
		final int price = args.getInt("price");
		// Must be non-null when OK is pressed with a code, since send is called on it without a
		// check.
		final ResultReceiver resultReceiver = (ResultReceiver)args.getParcelable("receiver");
		
		if(infoDeskRequired) {
			final TextView descriptionTextView = (TextView)view.findViewById(R.id.textViewDescription);
			descriptionTextView.setText(getString(R.string.infoDeskText));
		}
		final Button buttonCancel = (Button)view.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(clickListener);
		final Button buttonOK = (Button)view.findViewById(R.id.buttonOK);
		// A price of 0, which is also what a missing key gives, hides the whole titleLayout.
		if(price != 0) {
			final TextView priceTextView = (TextView)view.findViewById(R.id.textViewPrice);
			priceTextView.setText(String.valueOf(price));
		}
		else {
			view.findViewById(R.id.titleLayout).setVisibility(View.GONE);
		}
		final EditText editTextCode = (EditText)view.findViewById(R.id.editTextCode);
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String code1C = editTextCode.getText().toString();
				// With an empty field the click does nothing and the dialog stays open.
				if( code1C.length() > 0 ) {
					final Bundle bundle = new Bundle();
					bundle.putString("code", code1C );
    				// Result code 0, with the entered text under the key "code".
    				resultReceiver.send(0, bundle);					
					BonusConfirmAppmallDialog.this.dismiss();
				}
			}
		});
				
		if( cancelListener != null )
			buttonCancel.setOnClickListener(cancelListener);
				
		return view;
	}

	@Override
	public void onResume () {
		super.onResume();
		Dialog dialog = getDialog();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// For a 1080x1920 screen: min(1080, 1920) * 5 / 6 = 900 pixels.
		final int width = Math.min(size.x, size.y)*5/6;  
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (rejectListener != null)
			rejectListener.onCancel(dialog);
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	
	public void setRejectListener(DialogInterface.OnCancelListener listener) {
		this.rejectListener = listener;
	}
}
