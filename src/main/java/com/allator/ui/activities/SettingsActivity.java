/*
 * Shows the user's email, SMS and push subscription choices as three checkable rows and saves them
 * back. onCreate registers two local broadcast receivers, shows progress and asks
 * UserSubscriptionsLoader to load. The load receiver copies the three booleans into the fields and
 * the rows, tapping a row toggles its field, and doSave sends all three through the same loader.
 * The update receiver reports the outcome, and the resumed and shown flags hold back the success
 * dialog until the activity is resumed.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.UserSubscriptionsLoader;
import com.allator.ui.dialogs.AppmallDialog;
import com.allator.ui.utils.Utils;

public class SettingsActivity extends BaseActivity {
    /**
     * resumed is true between onResumeFragments and onPause; shown is false only while a success
     * dialog is owed but not yet displayed.
     */
    private boolean resumed = false;
    private boolean shown = true;

    /**
     * The current choices that doSave sends; they stay false until the load broadcast arrives, so
     * a save made before that sends all three as false.
     */
    private boolean email, sms, push;

    private SettingsLoadedReceiver settingsLoadedReceiver;
    private SettingsUpdatedReceiver updateSettingsReceiver;

    private CheckedTextView checkedTextViewEmail;
    private CheckedTextView checkedTextViewSms;
    private CheckedTextView checkedTextViewPush;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        GA.sendScreenEvent(ScreenName.SubscriptionPage.name());

        Utils.setWidth(this, findViewById(R.id.buttonSave));

        settingsLoadedReceiver= new SettingsLoadedReceiver();
        updateSettingsReceiver=new SettingsUpdatedReceiver();
        // Both receivers stay registered until onDestroy, so results that arrive while the
        // activity is paused still update the fields.
        IntentFilter filter= new IntentFilter(ActionsEnum.LoadUserSubscriptions.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsLoadedReceiver,filter);
        filter= new IntentFilter(ActionsEnum.UpdateUserSubscriptions.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(updateSettingsReceiver,filter);

        checkedTextViewEmail=findViewById(R.id.checkedTextViewEmail);
        checkedTextViewSms=findViewById(R.id.checkedTextViewSMS);
        checkedTextViewPush=findViewById(R.id.checkedTextViewPush);

        showProgress(true);
        new UserSubscriptionsLoader().load(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsLoadedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateSettingsReceiver);
    }

    @Override
    public void back(View view) {
        finish();
    }

    public void doSave(View view) {
        showProgress(true);
        new UserSubscriptionsLoader().save(this,email,sms,push);
    }

    /**
     * Shared click handler of the three rows: it toggles the tapped row first, then copies its new
     * checked state into the matching flag; a view with any other id is toggled without changing a
     * flag.
     */
    public void changeSettings(View view) {
        CheckedTextView checkedTextView=(CheckedTextView) view;
        checkedTextView.toggle();
        switch (view.getId()){
            case R.id.checkedTextViewEmail:
                email=checkedTextView.isChecked();
                break;
            case R.id.checkedTextViewSMS:
                sms=checkedTextView.isChecked();
                break;
            case R.id.checkedTextViewPush:
                push=checkedTextView.isChecked();
                break;
        }
    }


    private class SettingsLoadedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as unsubscribed.
            email=intent.getBooleanExtra("email",false);
            sms=intent.getBooleanExtra("sms",false);
            push=intent.getBooleanExtra("push",false);
            checkedTextViewEmail.setChecked(email);
            checkedTextViewSms.setChecked(sms);
            checkedTextViewPush.setChecked(push);

            hideProgress();
        }
    }

    private class SettingsUpdatedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            boolean success = intent.getBooleanExtra("success", false);

            // A success that arrives while paused leaves the dialog pending (shown false) for
            // onResumeFragments, since showing a dialog fragment after the state is saved can
            // throw.
            if (success) {
                shown = false;
                if (resumed) {
                    showMessage();
                }
            } else {
                showMessage(getString(R.string.error),getString(R.string.settings_not_stored));
            }
        }
    }

    /**
     * Shows a success dialog that arrived while the activity was not resumed.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        resumed = true;
        if(!shown){
            showMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Builds the thanks dialog, whose OK button dismisses it and closes the activity; shown is set
     * back to true so onResumeFragments does not show it again.
     */
    private void showMessage() {
        final AppmallDialog dialog = new AppmallDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        bundle.putString("caption",getString(R.string.thanks));
        bundle.putString("description",getString(R.string.settings_stored));
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");

        shown = true;
    }
}
