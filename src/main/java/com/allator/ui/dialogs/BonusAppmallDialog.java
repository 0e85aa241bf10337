/*
 * Shows a bonus offer with a caption, a description, a price and up to two buttons, all taken from
 * the fragment arguments. Both buttons dismiss the dialog by default. Listeners passed to
 * setOkListener and setCancelListener replace that default, but only if they are set before
 * onCreateView runs. onCreateDialog makes a dialog with no title and a transparent window, and
 * onResume sizes it to three quarters of the shorter screen side.
 */
package com.allator.ui.dialogs;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.allator.R;

public class BonusAppmallDialog extends DialogFragment {
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;
	private Button buttonCancel;
	private Button buttonOK;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appdialog_bonus, null, false);
		
		final View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BonusAppmallDialog.this.dismiss();				
			}
		};
		
		// Arguments must be set before the dialog is shown; the lookups below read them without a
		// null check.
		final Bundle args = getArguments();
		String caption = args.getString("caption");
		String description = args.getString("description");
		String ok = args.getString("okTitle");
		String cancel = args.getString("cancelTitle");
		// Bundle.getInt returns 0 when "price" is missing, so 0 is shown.
		final int price = args.getInt("price");
		// Without cancelTitle the cancel button is never looked up and buttonCancel stays null,
		// which the listener check below depends on.
		if( cancel != null ) {
			buttonCancel = (Button)view.findViewById(R.id.buttonCancel);
			buttonCancel.setText(cancel);
			buttonCancel.setOnClickListener(clickListener);
		}
		buttonOK = (Button)view.findViewById(R.id.buttonOK);
		// Removes " - " separators: "Buy - 100" becomes "Buy100"; a bare "-" without spaces is
		// left as it is.
		if( ok != null && ok.contains("-") ) {
			ok = ok.replace(" - ", "");
		}
		buttonOK.setText( (ok != null) ? ok : getString(R.string.ok) );
		buttonOK.setOnClickListener(clickListener);
		
		final TextView captionTextView = (TextView)view.findViewById(R.id.textViewCaption);
		captionTextView.setText(caption);
		final TextView descriptionTextView = (TextView)view.findViewById(R.id.textViewDescription);
		descriptionTextView.setText(description);
		final TextView priceTextView = (TextView)view.findViewById(R.id.textViewPrice);
		priceTextView.setText(String.valueOf(price));
		
		// A custom listener replaces the dismissing one, so it must dismiss the dialog itself if
		// that is wanted.
		if( okListener != null )
			buttonOK.setOnClickListener(okListener);
		if( cancelListener != null && buttonCancel != null )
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
		// For a 1080x1920 screen: min(1080, 1920) * 3 / 4 = 810 pixels.
		int width = Math.min(size.x, size.y)*3/4;  
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window so only the inflated layout's own background is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		return dialog;
	}

	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}
}
