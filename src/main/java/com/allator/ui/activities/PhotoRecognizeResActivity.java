/*
 * Shows the sum, place and date recognized from a receipt photo and lets the user tick which
 * values are correct. On confirm, the unticked values are blanked and the receipt goes to
 * ReceiptLoader.confirm. The ConfirmReceipt broadcast then brings up a message dialog whose OK
 * button closes the screen. The conf array links the check box clicks handled by confirmData to
 * the blanking done in confirm.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allator.R;
import com.allator.beans.RecWrapper;
import com.allator.beans.ReceiptValidateRes;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.ReceiptLoader;
import com.allator.ui.dialogs.AppmallDialog;

import java.util.ArrayList;

public class PhotoRecognizeResActivity extends BaseActivity {

    @BindView(R.id.textViewSum)TextView textViewSum;
    @BindView(R.id.textViewPlace)TextView textViewPlace;
    @BindView(R.id.textViewDate)TextView textViewDate;
    @BindView(R.id.viewSum)View viewSum;
    @BindView(R.id.viewPlace)View viewPlace;
    @BindView(R.id.viewDate)View viewDate;

    /**
     * Read from the intent's "data" extra in onCreate; confirm changes it in place before sending.
     */
    private RecWrapper recdata;

    private ConfirmReceiver confirmReceiver;

    // confirmation flags: 0 = sum, 1 = place, 2 = date
    private boolean[] conf = new boolean[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognize_res);

        ButterKnife.bind(this);

        recdata = getIntent().getParcelableExtra("data");

        // The sum gets a fixed currency suffix, and date and time are joined by the R.string.in
        // text.
        textViewSum.setText(recdata.getData().getSumm() + " руб");
        textViewDate.setText(recdata.getData().getDate() + getString(R.string.in) + recdata.getData().getTime());


        // Only the first recognized shop's title is shown.
        if(recdata.getData().getShop() != null && recdata.getData().getShop().size() > 0){
            textViewPlace.setText(recdata.getData().getShop().get(0).getTitle());
        }

        // A row hides when its value is null or empty; its flag stays false, so confirm clears
        // that value anyway.
        if(recdata.getData().getDate() == null || recdata.getData().getDate().length() == 0) viewDate.setVisibility(View.GONE);
        if(recdata.getData().getSumm() == null || recdata.getData().getSumm().length() == 0) viewSum.setVisibility(View.GONE);
        if(recdata.getData().getShop() == null || recdata.getData().getShop().size() == 0) viewPlace.setVisibility(View.GONE);

        confirmReceiver = new ConfirmReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.ConfirmReceipt.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(confirmReceiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(confirmReceiver);
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        finish();
    }

    /**
     * Walks conf by index (0 sum, 1 place, 2 date) and clears each unticked value. For example,
     * with only the sum ticked, {true,false,false} sends the sum with an empty shop list and empty
     * date and time. Values stay cleared in recdata if confirm is pressed again.
     */
    public void confirm(View view){
        ReceiptLoader loader = new ReceiptLoader(this);

        int i = 0;
        for(boolean b : conf){
            if(!b){
                if(i == 0) recdata.getData().setSumm("");
                else if(i == 1) recdata.getData().setShop(new ArrayList<ReceiptValidateRes.ShortPlace>());
                else if(i == 2){
                    recdata.getData().setDate("");
                    recdata.getData().setTime("");
                }
            }
            i++;
        }

        loader.confirm(recdata.getReceiptId(), recdata);
    }

    @OnClick({R.id.checkBoxSum, R.id.checkBoxDate, R.id.checkBoxPlace})
    public void confirmData(View view){
        // Each click flips one flag, so two clicks on the same box restore its previous value.
        switch (view.getId()){
            case R.id.checkBoxSum:
                conf[0] = !conf[0];
                break;
            case R.id.checkBoxPlace:
                conf[1] = !conf[1];
                break;
            case R.id.checkBoxDate:
                conf[2] = !conf[2];
                break;
        }
    }

    private class ConfirmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog's OK listener finishes the activity, so the screen closes only after the
            // user acknowledges the sent message.
            hideProgress();
            AppmallDialog dialog = new AppmallDialog();
            Bundle args = new Bundle();
            args.putString("caption", getString(R.string.message));
            args.putString("description", getString(R.string.bill_sent_message));
            dialog.setArguments(args);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        }
    }
}
