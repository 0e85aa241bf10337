/*
 * Lets the user choose a friend's phone number, either typed into a masked field or picked from
 * contacts, and has InviteLoader check it and then send an invitation. Two inner receivers listen
 * for local broadcasts named ActionsEnum.CheckInvite and SendInvite and hide the progress
 * indicator. friendMsisdn is the shared state: setNumber fills it, check and invite send it, and a
 * failed check or "invite again" resets it to 0. Both receivers are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.allator.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.beans.ServiceData;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.InviteLoader;
import com.allator.ui.dialogs.AppmallDialog;
import com.allator.ui.utils.RuPhoneTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends BaseActivity {

    @BindView(R.id.editTextPhone) EditText editTextPhone;
    @BindView(R.id.textViewRules) TextView textViewRules;

    private RuPhoneTextWatcher watcher;
    /**
     * Friend's number as parsed by setNumber, 0 when none is chosen. The text watcher compares
     * against it so the same number is not checked twice in a row.
     */
    private long friendMsisdn;

    private InviteReceiver inviteReceiver;
    private CheckReceiver checkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);

        GA.sendScreenEvent(ScreenName.InvitationPage.name());

        // Registration happens in onCreate, and onDestroy unregisters both receivers.
        inviteReceiver = new InviteReceiver();
        IntentFilter inviteFilter = new IntentFilter(ActionsEnum.SendInvite.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(inviteReceiver, inviteFilter);

        checkReceiver = new CheckReceiver();
        IntentFilter checkFilter = new IntentFilter(ActionsEnum.CheckInvite.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(checkReceiver, checkFilter);

        // setSelection(3) needs the field to already hold at least three characters.
        editTextPhone.setSelection(3);
        editTextPhone.setOnTouchListener(new View.OnTouchListener() {
            boolean first = true;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch resets the field to "+7(" with the cursor after it,
                // discarding earlier text; returning false lets the EditText still handle the
                // touch.
                if(event.getAction() == MotionEvent.ACTION_DOWN && first) {
                    editTextPhone.setText("+7(");
                    editTextPhone.setSelection(3);
                    first = false;
                    return false;
                }
                return false;
            }
        });

        // The Russian phone mask runs first through super; after that, a complete number triggers
        // a check automatically.
        watcher = new RuPhoneTextWatcher(editTextPhone) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                // 16 characters is taken as a complete masked number. The first three characters
                // are dropped and the rest reduced to digits, e.g. "+7(912)345-67-89" becomes
                // "9123456789".
                if (s.length() == 16) {
                    String msisdn = editTextPhone.getText().toString();
                    if (msisdn.length() > 3) {
                        msisdn = msisdn.substring(3, msisdn.length());
                        msisdn = msisdn.replaceAll("[^0-9]", "");
                        // A number equal to the one already held is skipped. setNumber returns
                        // false, after showing a message, when the digits do not parse.
                        if (!msisdn.equals(String.valueOf(friendMsisdn)) && setNumber(msisdn)) {
                            check();
                        }
                    }
                }
            }

        };

        editTextPhone.addTextChangedListener(watcher);
        editTextPhone.requestFocus();

        ServiceData data = DaoUtils.readServiceData();

        String rulesLink = data == null ? "" : data.getRulesLink();

        if (rulesLink != null && !rulesLink.startsWith("http")) {
            rulesLink = "http://" + rulesLink;
        }

        // The rules string has one format placeholder that receives the HTML anchor. Html.fromHtml
        // makes the anchor a link span, and LinkMovementMethod makes it respond to taps.
        Spanned ruleText = Html.fromHtml(String.format(getString(R.string.invite_friends_rules), "<a href=\"" + rulesLink + "\">здесь</a>"));
        textViewRules.setText(ruleText);
        textViewRules.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are removed, so broadcasts no longer reach this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inviteReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkReceiver);
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // 57 is the request code chooseFriend uses for the contact picker; a cancelled pick does
        // nothing.
        if (reqCode == 57 && resCode == Activity.RESULT_OK) {

            final List<String> phonesList = new ArrayList<>();
            Uri contactData = data.getData();
            // Reads the picked contact's id and has-phone flag, then queries every phone number
            // stored under that id. A contact without numbers leaves the list empty.
            Cursor c =  getContentResolver().query(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER ));
                if (hasPhone.equalsIgnoreCase("1")) {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (phones.moveToNext()) {
                        phonesList.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }
                    phones.close();
                }
            }
            c.close();

            // With several numbers, they are shown in a popup anchored to the field and as wide as
            // it. The tapped number is used, and the popup closes whether or not it parsed.
            if (phonesList.size() > 1) {

                final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
                listPopupWindow.setAnchorView(editTextPhone);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item_contact, phonesList);
                listPopupWindow.setAdapter(adapter);
                listPopupWindow.setContentWidth(editTextPhone.getWidth());
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (setNumber(phonesList.get(i))) {
                            handleFromBook();
                        }
                        listPopupWindow.dismiss();
                    }
                });
                listPopupWindow.show();

            } else if (phonesList.size() == 1) {
                if (setNumber(phonesList.get(0))) {
                    handleFromBook();
                }
            } else {
                showMessage(getString(R.string.attention), getString(R.string.no_number));
            }
        }

    }

    /**
     * The watcher is detached while the raw digits are written. Otherwise the mask would reformat
     * them and afterTextChanged could start a second check. It is reattached for later typing.
     */
    private void handleFromBook() {
        editTextPhone.removeTextChangedListener(watcher);
        editTextPhone.setText(String.valueOf(friendMsisdn));
        check();
        editTextPhone.addTextChangedListener(watcher);
    }

    /**
     * Shows progress and asks InviteLoader to check friendMsisdn; CheckReceiver hides the progress
     * when the answer broadcast arrives.
     */
    private void check() {
        showProgress(true);
        new InviteLoader(this).check(friendMsisdn);
    }

    /**
     * Keeps only digits. An 11-digit number starting with 7 or 8 loses that first digit, e.g. "8
     * (912) 345-67-89" → 89123456789 → 9123456789; other lengths are parsed unchanged. Empty or
     * over-long digit strings fail Long parsing, which shows a wrong-number message, returns false
     * and leaves friendMsisdn unchanged.
     */
    private boolean setNumber(String num){
        num = num.replaceAll("[^0-9]", "");
        try {
            friendMsisdn = Long.valueOf(num.length() == 11 && (num.startsWith("7") || num.startsWith("8")) ? num.substring(1, num.length()) : num);
            return true;
        } catch (Exception ex) {
            showMessage(getString(R.string.attention), getString(R.string.wrong_number));
        }
        return false;
    }

    /**
     * Opens the system contact picker, first requesting READ_CONTACTS if it is not granted.
     * onRequestPermissionsResult calls back here with a null view after the grant.
     */
    public void chooseFriend(View view) {
        String[] permissions = {Manifest.permission.READ_CONTACTS};

        boolean denied = false;
        for(String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                break;
            }
        }

        if (denied) {
            // 10111 is the code onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, permissions, 10111);
        } else {
            Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactIntent, 57);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        boolean granted = false;
        // Counts as granted only for request 10111 with a non-empty result in which every entry is
        // granted; an empty result counts as denied.
        if((requestCode == 10111) && (grantResults.length > 0)) {
            granted = true;
            for(int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }

        if(!granted){
            showMessage(getString(R.string.message), getString(R.string.perm_error));
        } else {
            chooseFriend(null);
        }

    }

    /**
     * Sends an invitation for the current friendMsisdn with the text shown in textViewMessage,
     * which CheckReceiver fills after a successful check.
     */
    public void invite(View view) {
        showProgress(true);
        TextView textViewMessage = (TextView)findViewById(R.id.textViewMessage);
        new InviteLoader(this).invite(friendMsisdn, textViewMessage.getText().toString());
    }

    /**
     * Handles SendInvite. It shows a thank-you dialog: OK clears the chosen number so another
     * friend can be invited, and cancel closes this screen.
     */
    private class InviteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            final AppmallDialog dialog = new AppmallDialog();
            Bundle args = new Bundle();
            args.putString("caption", getString(R.string.thanks));
            args.putString("description", getString(R.string.invite_sent));
            args.putString("okTitle", getString(R.string.invite_again));
            args.putString("cancelTitle", getString(R.string.done));
            dialog.setArguments(args);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendMsisdn = 0;
                    dialog.dismiss();
                }
            });

            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            // commitAllowingStateLoss lets the dialog be added even when the broadcast arrives
            // after the activity state was saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        }
    }

    /**
     * Handles CheckInvite. A message extra is shown as HTML with clickable links in
     * textViewMessage. Otherwise an error extra clears friendMsisdn, so re-entering the same
     * number passes the watcher's equality test again, and the error is shown.
     */
    private class CheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            String message = intent.getStringExtra("message");
            String error = intent.getStringExtra("error");
            if (message != null) {
                TextView textViewMessage = (TextView)findViewById(R.id.textViewMessage);
                textViewMessage.setText(Html.fromHtml(message));
                textViewMessage.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (error != null) {
                friendMsisdn = 0;
                showMessage(getString(R.string.error), error);
            }
        }
    }

}
