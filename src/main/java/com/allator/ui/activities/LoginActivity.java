/*
 * Login screen that takes a phone number and a code, starts AppmallService with the Login action
 * and waits for a local broadcast of that action. The phone field may be prefilled from the
 * launching intent, uses the Russian phone mask and resets to "+7(" on first touch. A broadcast
 * without an error opens MainActivity, reports RESULT_OK and finishes; with an error, the error is
 * shown and the screen stays.
 */
package com.allator.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.ui.utils.RuPhoneTextWatcher;
import com.allator.ui.utils.Utils;

public class LoginActivity extends BaseActivity {

    private LoginReceiver loginReceiver;
    /**
     * Starts as the msisdn intent extra, 0 when absent, and is replaced in doReg when the typed
     * text yields digits.
     */
    private long msisdn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        GA.sendScreenEvent(ScreenName.LoginPage.name());

        ViewGroup rootLayout = (ViewGroup)findViewById(R.id.rootLayout);
        Utils.setWidth(this, rootLayout, 0.8f);

        msisdn = getIntent().getLongExtra("msisdn", 0);
        String msisdnString = getIntent().getStringExtra("msisdnString");
        EditText editTextPhone = (EditText)findViewById(R.id.editTextPhone);
        
        // msisdnString must be in the intent, since its length is read directly; an empty string
        // leaves the field's layout text as it is.
        if (msisdnString.length() > 0) {
            editTextPhone.setText(msisdnString);
        }

        // setSelection(3) needs at least three characters in the field.
        editTextPhone.setSelection(3);
        editTextPhone.setOnTouchListener(new View.OnTouchListener() {
            boolean first = true;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch resets the field to "+7(", dropping any prefilled number;
                // returning false keeps normal touch handling.
                if(event.getAction() == MotionEvent.ACTION_DOWN && first) {
                    editTextPhone.setText("+7(");
                    editTextPhone.setSelection(3);
                    first = false;
                    return false;
                }
                return false;
            }
        });
        
        editTextPhone.addTextChangedListener(new RuPhoneTextWatcher(editTextPhone));

        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.Login.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);

        // Focus starts on the code field rather than on the phone field.
        findViewById(R.id.editTextCode).requestFocus();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    @Override
    public void back(View view) {
        finish();
    }

    public void doReg(View view) {

        EditText editTextPhone = (EditText)findViewById(R.id.editTextPhone);
        EditText editTextCode = (EditText)findViewById(R.id.editTextCode);

        String msisdnString = editTextPhone.getText().toString();
        String code = editTextCode.getText().toString();

        // The phone text must be longer than three characters and a code must be entered. E.g.
        // "+7(912)345-67-89" loses its first three characters and every non-digit, giving
        // 9123456789.
        if (msisdnString.length() > 3 && code.length() > 0) {
            msisdnString = msisdnString.substring(3, msisdnString.length());
            msisdnString = msisdnString.replaceAll("[^0-9]", "");
            // When no digits remain, msisdn keeps its earlier value from the intent. The request
            // goes out only if that is above 0; otherwise nothing happens.
            if (msisdnString.length() > 0) {
                msisdn = Long.valueOf(msisdnString);
            }
            if (code.length() > 0 && msisdn > 0) {

                showProgress(true);
                Intent intent = new Intent(this, AppmallService.class);
                intent.setAction(ActionsEnum.Login.name());
                intent.putExtra("password", code);
                intent.putExtra("msisdn", msisdn);
                startService(intent);
            }
        } else {
            String message;
            // The message names what is missing: both fields, only the code, or otherwise the
            // phone, which then has three characters or fewer.
            if (msisdnString.length() <= 3 && code.length() == 0) {
                message = getString(R.string.no_telcode);
            } else if (code.length() == 0) {
                message = getString(R.string.no_code);
            } else {
                message = getString(R.string.no_tel);
            }

            showMessage(getString(R.string.attention), message);
        }

    }

    /**
     * Handles the Login broadcast after hiding the progress shown by doReg.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            hideProgress();

            String error = intent.getStringExtra("error");

            if (error != null) {
                showMessage(getString(R.string.error), error);
            } else {
                Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intentMain);
                // The result is set before finish, so a caller that started this screen for a
                // result receives RESULT_OK.
                LoginActivity.this.setResult(Activity.RESULT_OK);
                finish();

            }
            
        }
    }

}
