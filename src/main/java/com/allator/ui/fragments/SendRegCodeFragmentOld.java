/*
 * Registration step shown after a code has been sent by SMS. It shows the phone number, lets the
 * user resend the code, toggles an agreement control whose label links to the rules page, and
 * listens for Login broadcasts. The hosting RegistrationActivity owns the progress indicator and
 * the message dialogs. The receiver registered in onCreateView hides the progress, then either
 * shows an error or opens MainActivity and finishes registration. setMsisdn must be called before
 * the view is created, because the number is formatted into the text only then.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.allator.R;
import com.allator.beans.ServiceData;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.UserRegLoginLoader;
import com.allator.ui.InterchangeListener;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.RegistrationActivity;

public class SendRegCodeFragmentOld extends Fragment {

	@BindView(R.id.cbConfirmEula)
	View cbConfirmEula;
	@BindView(R.id.textViewEula)
	TextView textViewEula;

	/**
	 * Phone number used in the sent-code text and in the resend request; it stays 0 unless
	 * setMsisdn runs first.
	 */
	private long msisdn;
	private RegistrationActivity parentActivity;

	private View view;
	private Unbinder unbinder;

	private String pass;

	private LoginReceiver loginReceiver;

	public SendRegCodeFragmentOld() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_reg_sendcode, container, false);
		unbinder = ButterKnife.bind(this, view);
		
		// The cast means only a RegistrationActivity can host this fragment; any other host throws
		// ClassCastException here.
		parentActivity = (RegistrationActivity) getActivity();

		((TextView) view.findViewById(R.id.textViewInputCode)).setText(String.format(getString(R.string.sms_sent_text), msisdn));

		Button buttonEnter = (Button) view.findViewById(R.id.buttonEnter);

		buttonEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		view.findViewById(R.id.buttonResendSms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The progress stays on until LoginReceiver gets a Login broadcast and hides it.
				parentActivity.showProgress(true);
				new UserRegLoginLoader(parentActivity).restorePassword(msisdn);
			}
		});

		// Registered for each created view and unregistered in onDestroyView, so Login results are
		// handled only while the view exists.
		loginReceiver = new LoginReceiver();
		IntentFilter intentFilter = new IntentFilter(ActionsEnum.Login.name());
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginReceiver, intentFilter);

		ServiceData serviceData = DaoUtils.readServiceData();
		String link = serviceData == null ? "" : serviceData.getRulesLink();
		if (link != null && !link.startsWith("http")) {
			link = "http://" + link;
		}
		String text = "<a href=\"" + link + "\">Согласен с правилами</a>";
		textViewEula.setText(Html.fromHtml(text));
		// LinkMovementMethod is what makes the anchor in the label respond to taps.
		textViewEula.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
		// Pairs with the registration in onCreateView; the unbind call just before it nulls the
		// ButterKnife fields.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginReceiver);
	}

	public void setMsisdn(long msisdn) {
		this.msisdn = msisdn;
	}

	private class NumEditActionListener implements TextWatcher {

		View nextView;
		View thisView;

		public NumEditActionListener(View nextView, View thisView) {
			this.nextView = nextView;
			this.thisView = thisView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Moves focus to nextView after every text change, whatever was typed.
			thisView.clearFocus();

			nextView.requestFocus();

		}
	}

	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			parentActivity.hideProgress();
			// A non-null error extra means the login failed; only its absence counts as success.
			String error = intent.getStringExtra("error");
			if (error != null) {
				parentActivity.showMessage(getString(R.string.error), error);
			} else {
				Intent launchActivity = new Intent(parentActivity, MainActivity.class);
				startActivity(launchActivity);
				// Finishing RegistrationActivity removes it from the back stack once MainActivity
				// is started.
				parentActivity.finish();

			}
		}
	}

	@OnClick(R.id.cbConfirmEula)
	public void onClickEula() {
		// The view's selected state serves as the agreement flag and flips on each click.
		cbConfirmEula.setSelected(!cbConfirmEula.isSelected());
	}

	private class KeyListener implements InterchangeListener<Integer> {
		View nextView;
		EditText prevView;
		EditText thisView;

		public KeyListener(View nextView, EditText prevView, EditText thisView) {
			this.nextView = nextView;
			this.prevView = prevView;
			this.thisView = thisView;
		}

		@Override
		public void dataChanged(Integer keyCode) {
			thisView.clearFocus();
			// Integer.MIN_VALUE moves focus forward to nextView. Any other key code moves it back
			// to prevView, and leaves no view focused when prevView is null.
			if (keyCode.intValue() == Integer.MIN_VALUE) {
				nextView.requestFocus();
			} else {
				if (prevView != null) {
					prevView.requestFocus();
				}
			}
		}
	}
}
