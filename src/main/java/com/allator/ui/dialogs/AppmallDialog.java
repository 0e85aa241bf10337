/*
 * Shows a title-less, borderless message dialog built from string arguments: a caption, a
 * description and optional button titles. onCreateDialog supplies a window with no title and a
 * transparent background. onCreateView reads the arguments and wires the buttons. onResume sizes
 * the window to three quarters of the smaller screen side. Each button runs its listener, if one
 * is set, and then dismisses the dialog. The listeners are read at click time, so the setters also
 * work after the view has been created.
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

/**
 * Диалог сообщения: заголовок "caption", текст "description", необязательные
 * подписи кнопок "okTitle" и "cancelTitle". После обработчика кнопки диалог закрывается.
 */
public class AppmallDialog extends DialogFragment {
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appdialog_bonus, null, false);

		// Arguments must be set before the dialog is shown; if there are none, the getString calls
		// below throw a NullPointerException.
		final Bundle args = getArguments();
		String caption = args.getString("caption");
		String description = args.getString("description");
		String ok = args.getString("okTitle");
		String cancel = args.getString("cancelTitle");

		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
		// Without a cancel title the cancel button is removed from the layout entirely, which
		// leaves a single OK button.
		if (cancel != null) {
			buttonCancel.setText(cancel);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cancelListener != null)
						cancelListener.onClick(v);
					dismiss();
				}
			});
		} else {
			buttonCancel.setVisibility(View.GONE);
		}

		Button buttonOK = (Button) view.findViewById(R.id.buttonOK);
		// The OK button is always shown, and it falls back to the app's ok string when no title is
		// given.
		buttonOK.setText((ok != null) ? ok : getString(R.string.ok));
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null)
					okListener.onClick(v);
				dismiss();
			}
		});

		((TextView) view.findViewById(R.id.textViewCaption)).setText(caption);
		((TextView) view.findViewById(R.id.textViewDescription)).setText(description);
		// The price field in this layout is never filled by this dialog, so it is hidden.
		view.findViewById(R.id.textViewPrice).setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Multiplying before dividing keeps integer precision; a 1080x1920 display gives min 1080,
		// then 1080 * 3 / 4 = 810 px wide.
		int width = Math.min(size.x, size.y) * 3 / 4;
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The fully transparent background leaves only the inflated layout visible, with no
		// default window frame color.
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
