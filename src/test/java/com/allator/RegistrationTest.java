/*
 * Tests registration and sign-in by SMS code. type taps a field and then inserts characters one at
 * a time at the cursor. message reads the "description" argument of the fragment tagged "dialog".
 * requestCode enters a number, sends the request, leaves and returns through host.away, and waits
 * for the code recorded in Host.smsCodes. The test registers a guest through NoregActivity and
 * RegistrationActivity, checking the missing-phone, short-code and wrong-code messages on the way
 * to the profile. It then signs out and signs in again through LoginActivity with a new code. A
 * LoadUserAccount receiver records whether an auth key was already set when the account loaded.
 */
package com.allator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.beans.MenuRecordType;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.ui.activities.LoginActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.NoregActivity;
import com.allator.ui.activities.RegistrationActivity;
import com.allator.ui.activities.TransactProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/** Taps the field and types the text key by key at the cursor, as the keyboard does. */
	static void type(EditText field, String text) {
		// A single ACTION_DOWN with zero times at the field's origin stands for the tap that
		// starts typing.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Each character goes in at getSelectionStart. If a formatter moves the cursor, the next
		// character lands where the cursor now sits, not simply at the end.
		for (char c : text.toCharArray())
			field.getText().insert(field.getSelectionStart(), String.valueOf(c));
	}

	/** The text of the last message the screen shows. */
	static String message(FragmentActivity activity) {
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		// Returns null when no dialog fragment exists. Otherwise the text comes from the
		// fragment's "description" argument, not from its view.
		return dialog == null ? null : dialog.getArguments().getString("description");
	}

	/** Asks for a code on the registration's first step and waits for the second step and the SMS. */
	static String requestCode(Host host, RegistrationActivity reg, long msisdn) {
		// Removing any earlier code for this number makes the wait below end only on a code sent
		// for this request.
		Host.smsCodes.remove(msisdn);
		type(reg.findViewById(R.id.editTextPhone), String.valueOf(msisdn));
		// the user leaves the app while the request is on its way, and comes back to the second step
		reg.findViewById(R.id.buttonReg).performClick();
		host.away();
		// The wait also requires the password field, which exists only on the second step. Both
		// conditions must hold before the code is returned.
		assertTrue(host.until(() -> Host.smsCodes.containsKey(msisdn) && reg.findViewById(R.id.editTextPassword) != null));
		return Host.smsCodes.get(msisdn);
	}

	@Test
	public void aGuestRegistersWithTheSmsCodeSignsOutAndSignsInWithACode() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		// The anonymous receiver cannot assign a local variable, so the flag lives in a
		// one-element array.
		boolean[] account = new boolean[1];
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The flag is true only if the auth key is already set when the LoadUserAccount
				// broadcast arrives.
				account[0] = UserInfo.AUTH_KEY != null;
			}
		}, new IntentFilter(ActionsEnum.LoadUserAccount.name()));
		((ListView) main.findViewById(R.id.listViewMainMenu)).performItemClick(null, MenuRecordType.My.ordinal(), 0);
		((NoregActivity) host.waitFor(NoregActivity.class)).join(null);
		RegistrationActivity reg = host.waitFor(RegistrationActivity.class);
		// Pressing the button with an empty phone field must give the no_tel message.
		host.click(R.id.buttonReg);
		assertEquals(reg.getString(R.string.no_tel), message(reg));
		String code = requestCode(host, reg, 9000000077L);
		// The second step repeats the entered number with a +7 prefix.
		assertEquals("На номер +79000000077 отправлено SMS с кодом", ParkingTest.text(reg, R.id.textViewInputCode));

		host.click(R.id.cbConfirmEula);
		// The first four characters alone must draw please_enter_code.
		type(reg.findViewById(R.id.editTextPassword), code.substring(0, 4));
		host.click(R.id.buttonEnter);
		assertEquals(reg.getString(R.string.please_enter_code), message(reg));
		// A fifth digit differing from the code's own makes a full-length wrong code. For example,
		// for "12340" the field becomes "12341".
		type(reg.findViewById(R.id.editTextPassword), code.charAt(4) == '0' ? "1" : "0");
		host.click(R.id.buttonEnter);
		// The wrong-code message arrives asynchronously, so it is polled for, and the registration
		// screen must stay on top.
		assertTrue(host.until(() -> "Неверный код".equals(message(reg))));
		assertEquals(reg, host.top());
		((EditText) reg.findViewById(R.id.editTextPassword)).setText(code);
		host.click(R.id.buttonEnter);
		TransactProfileActivity profile = host.waitFor(TransactProfileActivity.class);
		assertEquals(9000000077L, UserInfo.MSISDN);
		assertTrue(host.until(() -> account[0]));
		// By this point the stored user info must show a positive balance.
		assertTrue(DaoUtils.getUserInfo(UserInfo.DEVICE_ID).getBalance() > 0);

		// Quitting returns to main and must clear the auth key both in UserInfo and in the stored
		// user info.
		profile.quit(null);
		assertEquals(main, host.waitFor(MainActivity.class));
		assertNull(UserInfo.AUTH_KEY);
		assertNull(DaoUtils.getUserInfo(UserInfo.DEVICE_ID).getAuthKey());

		// back with the code he has: "I have a code" on the first step opens LoginActivity
		account[0] = false;
		main.openProfile(null);
		((NoregActivity) host.waitFor(NoregActivity.class)).join(null);
		RegistrationActivity again = host.waitFor(RegistrationActivity.class);
		// A new code is requested before going back to the first step. There the phone is typed
		// again, and doEnter must open LoginActivity.
		code = requestCode(host, again, 9000000077L);
		again.back(null);
		host.run();
		type(again.findViewById(R.id.editTextPhone), "9000000077");
		again.doEnter(null);
		LoginActivity login = host.waitFor(LoginActivity.class);
		// the number alone is asked for its code
		login.doReg(null);
		host.run();
		// Calling doReg with an empty code must give the no_code message.
		assertEquals(login.getString(R.string.no_code), message(login));
		type(login.findViewById(R.id.editTextCode), code);
		login.doReg(null);
		assertEquals(main, host.waitFor(MainActivity.class));
		assertTrue(host.until(() -> account[0]));
		assertEquals(9000000077L, UserInfo.MSISDN);
		// After signing in, no dialog must be left on main.
		assertNull(message(main));
	}
}
