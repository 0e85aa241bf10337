/*
 * Tests service bookings. An intent to MainActivity with a "data" Bundle carrying action
 * ShowServiceOrders opens the orders list, and the first order opens ServiceOrderDetailsActivity.
 * There the test dials the description's phone number, checks the missing-phone refusal, books,
 * cancels, checks the phone mask, and books again. It then checks row reuse in the list, and lists
 * and cancels the booking from the profile menu. lastMessage and bookings read the dialog's
 * arguments and UserServiceOrdersActivity's titles. The helpers come from ParkingTest,
 * InviteFeedbackTest and ProfileTest.
 */
package com.allator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.allator.beans.ServiceOrder;
import com.allator.beans.TransactRecordType;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.ServiceOrderDetailsActivity;
import com.allator.ui.activities.UserServiceOrdersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrdersTest {

	static Bundle lastMessage(FragmentActivity screen) {
		// Throws NullPointerException if no dialog fragment is showing, unlike
		// RegistrationTest.message, which returns null.
		return screen.getSupportFragmentManager().findFragmentByTag("dialog").getArguments();
	}

	/** The titles UserServiceOrdersActivity lists as the user's bookings. */
	static List<String> bookings(Host host) {
		ListView list = host.waitFor(UserServiceOrdersActivity.class).findViewById(R.id.listViewOrders);
		// The result of until is not asserted, so a list that never loads fails on the next
		// getAdapter call.
		host.until(() -> list.getAdapter() != null);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((ServiceOrder) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	@Test
	public void aBookingForTodayIsCancelledAndBookedAgainListedAndCancelledAndOneWithoutAPhoneIsRefused() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		host.signIn(9000000003L);
		// the push that opens the service orders
		Bundle push = new Bundle();
		push.putString("action", "ShowServiceOrders");
		// The push's Bundle travels under the "data" extra of an intent addressed to MainActivity
		// itself.
		main.startActivity(new Intent(main, MainActivity.class).putExtra("data", push));
		host.run();
		assertEquals(main.getString(R.string.service_orders), ParkingTest.text(main, R.id.textViewMainTitle));
		ParkingTest.pickItem(host, R.id.listViewOrders, 0);
		ServiceOrderDetailsActivity details = host.waitFor(ServiceOrderDetailsActivity.class);
		assertTrue(host.until(() -> details.findViewById(R.id.serviceEditRoot).getVisibility() == View.VISIBLE));
		// the description's number, written with a leading 8, is dialled with +7
		host.click(R.id.textViewServiceDescriptionEdit);
		// Pressing OK on the latest dialog starts the call. The started intent's data must be the
		// tel: URI with the leading 8 replaced by +7.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
		assertEquals("tel:+74950000105", shadowOf(details).peekNextStartedActivity().getDataString());

		((EditText) details.findViewById(R.id.editTextPeopleCount)).setText("2");
		host.click(R.id.buttonBook);
		// A people count without a phone number must be refused with this description.
		assertEquals("Укажите номер телефона", lastMessage(details).getString("description"));

		EditText phone = details.findViewById(R.id.editTextPhone);
		InviteFeedbackTest.typePhone(phone, "9000000003");
		// The date layout opens a dialog whose OK accepts the preset date. Afterwards the shown
		// date must end with the current year.
		host.click(R.id.spinnerDateLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
		host.click(R.id.buttonBook);
		assertEquals(details.getString(R.string.order_received_title), lastMessage(details).getString("caption"));
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertTrue(ParkingTest.text(details, R.id.spinnerDateView).endsWith(year));
		// The booked order's title is kept so it can be compared with the profile's list.
		String title = ParkingTest.text(details, R.id.textViewBonusTitle);

		// cancelled, the form is as first shown and books again
		host.click(R.id.buttonBookCancel);
		assertEquals(details.getString(R.string.cancel_order_title), lastMessage(details).getString("caption"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.serviceEditRoot).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.textViewServiceDescriptionEdit).getVisibility());
		// a digit typed into the number the form kept goes where the cursor is; three characters pasted leave the mask
		phone.getText().delete(15, 16);
		phone.getText().insert(15, "3");
		assertEquals("+7(900)000-00-03", phone.getText().toString());
		// Pasting "123" at index 10, just after the first dash, must leave only the mask's start,
		// "+7(".
		phone.getText().insert(10, "123");
		assertEquals("+7(", phone.getText().toString());
		// The phone is retyped so the second booking passes the phone check.
		InviteFeedbackTest.typePhone(phone, "9000000003");
		host.click(R.id.buttonBook);
		assertEquals(details.getString(R.string.order_received_title), lastMessage(details).getString("caption"));

		// the booking's row, reused for an order not booked, shows no status
		host.back();
		ListView orders = main.findViewById(R.id.listViewOrders);
		// Waits until the order at position 0 carries a booked time.
		assertTrue(host.until(() -> ((ServiceOrder) orders.getItemAtPosition(0)).getTimeBooked() != null));
		View row = orders.getAdapter().getView(0, null, orders);
		// The row built for position 0 is passed back as the convertView for position 1. Its
		// booked-date text must be empty, so a reused row cannot keep the earlier booking's date.
		assertEquals("", ((TextView) orders.getAdapter().getView(1, row, orders).findViewById(R.id.textViewBookedDate)).getText().toString());

		// the profile menu lists the booking; cancelled from there, it is gone
		ProfileTest.openProfile(host);
		ParkingTest.pickItem(host, R.id.listViewTransactionMenu, TransactRecordType.ServiceOrders.ordinal());
		// The profile's ServiceOrders menu must list exactly the one booked title.
		assertEquals(List.of(title), bookings(host));
		ParkingTest.pickItem(host, R.id.listViewOrders, 0);
		ServiceOrderDetailsActivity booked = host.waitFor(ServiceOrderDetailsActivity.class);
		// A booked order opens in its view layout rather than the edit form.
		assertTrue(host.until(() -> booked.findViewById(R.id.serviceViewRoot).getVisibility() == View.VISIBLE));
		host.click(R.id.buttonBookCancel);
		host.back();
		// After cancelling and going back, the list must be empty.
		assertEquals(List.of(), bookings(host));
	}
}
