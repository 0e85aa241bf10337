/*
 * Collects a phone number for registration. The field is reset to a "+7(" prefix on the first
 * touch and formatted by RuPhoneTextWatcher as the user types. doReg and getMsisdn both drop the
 * first three characters and keep only digits. For example, "+7(912) 345-67-89" becomes
 * 9123456789. doReg passes the number to the activity and starts AppmallService with the Register
 * action.
 */
package com.allator.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.allator.R;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.ui.activities.RegistrationActivity;
import com.allator.ui.utils.RuPhoneTextWatcher;

public class GetRegCodeFragment extends Fragment {
    private RegistrationActivity parentActivity;
    private View view;
    private long msisdn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reg_getcode, container, false);
        parentActivity = (RegistrationActivity) getActivity();
        ((Button) view.findViewById(R.id.buttonReg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReg();
            }
        });
        final EditText editTextPhone = (EditText) view.findViewById(R.id.editTextPhone);
        // Puts the cursor after the first three characters, where the prefix ends.
        editTextPhone.setSelection(3);
        editTextPhone.setOnTouchListener(new View.OnTouchListener() {
            boolean first = true;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first flag makes only the first press reset the text, which clears anything
                // already typed.
                if(event.getAction() == MotionEvent.ACTION_DOWN && first){
                    editTextPhone.setText("+7(");
                    editTextPhone.setSelection(3);
                    first = false;
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        editTextPhone.addTextChangedListener(new RuPhoneTextWatcher(editTextPhone));
        editTextPhone.requestFocus();
        return view;
    }

    private void doReg(){
        String msisdnText = ((EditText) view.findViewById(R.id.editTextPhone)).getText().toString();
        if(msisdnText.length() > 3) {
            msisdnText = msisdnText.substring(3, msisdnText.length());
            msisdnText = msisdnText.replaceAll("[^0-9]","");
            // If no digits remain after the prefix, nothing is sent and no message is shown.
            if(msisdnText.length() > 0) {
                msisdn = Long.valueOf(msisdnText);
                parentActivity.setMsisdn(msisdn);

                parentActivity.showProgress(true);
                Intent serviceIntenet = new Intent(parentActivity, AppmallService.class);
                serviceIntenet.setAction(ActionsEnum.Register.name());
                serviceIntenet.putExtra("msisdn", msisdn);
                parentActivity.startService(serviceIntenet);
            }
        } else {
            parentActivity.showMessage(getString(R.string.attention), getString(R.string.no_tel));
        }
    }

    public long getMsisdn(){
        String msisdnText = ((EditText) view.findViewById(R.id.editTextPhone)).getText().toString();
        if(msisdnText.length() > 3){
            msisdnText = msisdnText.substring(3, msisdnText.length());
            msisdnText = msisdnText.replaceAll("[^0-9]","");

            // Text with no digits after the prefix makes Long.valueOf throw, so the method returns
            // 0.
            try {
                return Long.valueOf(msisdnText);
            } catch (Exception e){
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns the raw text, prefix and formatting included.
     */
    public String getMsisdnString(){
        return ((EditText) view.findViewById(R.id.editTextPhone)).getText().toString();
    }
}
