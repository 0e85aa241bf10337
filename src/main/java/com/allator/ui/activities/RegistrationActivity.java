/*
 * Runs a two-step registration flow inside one fragment container. It starts on GetRegCodeFragment
 * and switches to SendRegCodeFragment when a local broadcast for the Register action reports
 * success, first handing that fragment the stored msisdn. The msisdn field is shared state:
 * setMsisdn or doEnter fills it, and the success broadcast reads it, so it must be set before that
 * broadcast arrives. Both receivers are registered in onCreate and unregistered in onDestroy, so
 * they listen for the whole activity lifetime. Request code 57 ties the LoginActivity launch to
 * onActivityResult, which closes this screen when login returns RESULT_OK.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.loaders.ActionsEnum;
import com.allator.ui.fragments.GetRegCodeFragment;
import com.allator.ui.fragments.SendRegCodeFragment;
import com.allator.ui.utils.Utils;

public class RegistrationActivity extends BaseActivity {

    private GetRegCodeFragment getRegCodeFragment;
    private SendRegCodeFragment sendRegCodeFragment;

    /**
     * Tracks which step is shown, so back() can choose between leaving the activity and returning
     * to the first step.
     */
    private Fragment currentFragment;

    private RegLoadedReceiver getCodeReceiver;
    private RequestCodeReceiver requestCodeReceiver;

    /**
     * Stays 0 until setMsisdn or doEnter assigns it; the value is passed to the second step on a
     * successful Register broadcast.
     */
    private long msisdn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        GA.sendScreenEvent(ScreenName.RegPage.name());
        Utils.setWidth(this, (ViewGroup) findViewById(R.id.fragmentLayout), 0.8F);

        getRegCodeFragment = new GetRegCodeFragment();
        sendRegCodeFragment = new SendRegCodeFragment();

        // Both fragments are created once and reused, so going back shows the same
        // GetRegCodeFragment instance with its state.
        setFragment(getRegCodeFragment);

        getCodeReceiver = new RegLoadedReceiver();
        IntentFilter regLoadedFilter = new IntentFilter(ActionsEnum.Register.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(getCodeReceiver, regLoadedFilter);

        requestCodeReceiver = new RequestCodeReceiver();
        IntentFilter requestCodeFilter = new IntentFilter(ActionsEnum.RestorePassword.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(requestCodeReceiver, requestCodeFilter);
    }

    /**
     * replace() removes whichever fragment held the container, so only one step is ever visible.
     */
    private void setFragment(Fragment fragment) {
        currentFragment = fragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentLayout, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void doEnter(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        msisdn = getRegCodeFragment.getMsisdn();
        String msisdnString = getRegCodeFragment.getMsisdnString();
        intent.putExtra("msisdn", msisdn);
        intent.putExtra("msisdnString", msisdnString);

        // 57 must match the check in onActivityResult; only that pairing finishes this activity
        // after a successful login.
        startActivityForResult(intent, 57);
    }

    public void passReg(View view) {
        Utils.removeKey(this, "tabAfterLogin");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getCodeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestCodeReceiver);
    }

    private class RegLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            // A missing "success" extra counts as failure and shows the registration error.
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                sendRegCodeFragment.setMsisdn(msisdn);
                setFragment(sendRegCodeFragment);
            } else
                showMessage(getString(R.string.error), getString(R.string.reg_error));
        }
    }

    private class RequestCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only stops the progress indicator; a RestorePassword broadcast changes no screen
            // state here.
            hideProgress();

        }
    }

    @Override
    public void back(View v) {
        // Back from the first step closes the activity; back from the second step returns to the
        // first.
        if (currentFragment instanceof GetRegCodeFragment) finish();
        else
            setFragment(getRegCodeFragment);
    }

    public void setMsisdn(long msisdn) {
        this.msisdn = msisdn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 57 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
