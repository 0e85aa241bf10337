/*
 * Verification-code step of registration. It shows the number that the code was sent to, checks
 * the typed code and the agreement toggle, then asks the background service to log in. A broadcast
 * with the Login action carries the result back. A resend button requests a new code, and a link
 * opens the rules page from stored service data.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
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
import com.allator.loaders.AppmallService;
import com.allator.loaders.UserRegLoginLoader;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.RegistrationActivity;

public class SendRegCodeFragment extends Fragment {
    private RegistrationActivity parentActivity;
    private View view;
    /**
     * Must be set through setMsisdn before the view is created, because onCreateView formats it
     * into the prompt text.
     */
    private long msisdn;
    private String pass;
    private LoginReceiver loginReceiver;
    private Unbinder unbinder;
    @BindView(R.id.editTextPassword) EditText editTextPassword;
    @BindView(R.id.cbConfirmEula) View cbConfirmEula;
    @BindView(R.id.textViewEula) TextView textViewEula;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reg_sendcode,
                container,
                false);
        unbinder = ButterKnife.bind(this, view);
        parentActivity = (RegistrationActivity) getActivity();
        TextView textViewCode = view.findViewById(R.id.textViewInputCode);
        String formatted = String.format(getString(R.string.sms_sent_text), msisdn);
        textViewCode.setText(formatted);
        Button buttonEnter = view.findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editTextPassword.getText().toString();
                // The code must have at least 5 characters, and the agreement toggle must be
                // selected. Only then is the login request sent.
                if (password.length() < 5) {
                    parentActivity.showMessage(getString(R.string.notify),
                            getString(R.string.please_enter_code));
                }
                else if (!cbConfirmEula.isSelected()) {
                    parentActivity.showMessage(getString(R.string.notify),
                            getString(R.string.please_get_agreement));
                }
                else {
                    pass = password;
                    parentActivity.showProgress(true);
                    Intent intent = new Intent(getActivity(), AppmallService.class);
                    intent.setAction(ActionsEnum.Login.name());
                    intent.putExtra("password", pass);
                    intent.putExtra("msisdn", msisdn);
                    // The service reply arrives as a Login broadcast, which LoginReceiver handles.
                    // The progress indicator stays on until then.
                    parentActivity.startService(intent);
                }
            }
        });

        TextView textViewResend = view.findViewById(R.id.buttonResendSms);
        textViewResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.showProgress(true);
                UserRegLoginLoader userRegLoginLoader = new UserRegLoginLoader(parentActivity);
                // Progress shown here is not hidden by this fragment; LoginReceiver only reacts to
                // Login broadcasts.
                userRegLoginLoader.restorePassword(msisdn);
            }
        });
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.Login.name());
        // Registered here and unregistered in onDestroyView, so a reply that arrives after the
        // view is destroyed is not delivered.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginReceiver, filter);

        ServiceData serviceData = DaoUtils.readServiceData();
        String link = serviceData == null ? "" : serviceData.getRulesLink();
        if (link != null && !link.startsWith("http")) link = "http://" + link;
        String html = "<a href=\"" + link + "\">Согласен с правилами</a>";
        textViewEula.setText(Html.fromHtml(html));
        // Without a movement method, the anchor in the text would not respond to taps.
        textViewEula.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginReceiver);
    }

    public void setMsisdn(long msisdn) {
        this.msisdn = msisdn;
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            parentActivity.hideProgress();
            String error = intent.getStringExtra("error");
            if (error != null) {
                parentActivity.showMessage(getString(R.string.error), error);
            }
            else {
                Intent intentMain = new Intent(parentActivity, MainActivity.class);
                startActivity(intentMain);
                parentActivity.finish();
            }
        }
    }

    /**
     * The agreement control keeps its checked state in the view's selected flag. Each tap flips
     * it, and the enter button reads it.
     */
    @OnClick(R.id.cbConfirmEula)
    public void onClickEula() {
        cbConfirmEula.setSelected(!cbConfirmEula.isSelected());
    }
}
