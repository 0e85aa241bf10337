package com.allator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.allator.beans.ServiceOrder;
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

@RunWith(RobolectricTestRunner.class)
public class ServiceOrdersTest {

	static Bundle lastMessage(FragmentActivity screen) {
		return screen.getSupportFragmentManager().findFragmentByTag("dialog").getArguments();
	}

	/** The titles UserServiceOrdersActivity lists as the user's bookings. */
	static List<String> bookings(Host host) {
		host.top().startActivity(new Intent(host.top(), UserServiceOrdersActivity.class));
		ListView list = host.waitFor(UserServiceOrdersActivity.class).findViewById(R.id.listViewOrders);
		host.until(() -> list.getAdapter() != null);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((ServiceOrder) list.getAdapter().getItem(i)).getTitle());
		host.back();
		return titles;
	}

	@Test
	public void aBookingForTodayIsListedAndCancelledAndOneWithoutAPhoneIsRefused() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		host.signIn(9000000003L);
		// the push that opens the service orders
		Bundle push = new Bundle();
		push.putString("action", "ShowServiceOrders");
		main.startActivity(new Intent(main, MainActivity.class).putExtra("data", push));
		host.run();
		ParkingTest.pickItem(host, R.id.listViewOrders, 0);
		ServiceOrderDetailsActivity details = host.waitFor(ServiceOrderDetailsActivity.class);
		assertTrue(host.until(() -> details.findViewById(R.id.serviceEditRoot).getVisibility() == View.VISIBLE));

		((EditText) details.findViewById(R.id.editTextPeopleCount)).setText("2");
		host.click(R.id.buttonBook);
		assertEquals("Укажите номер телефона", lastMessage(details).getString("description"));

		EditText phone = details.findViewById(R.id.editTextPhone);
		for (char digit : "9000000003".toCharArray())
			phone.getText().insert(phone.getSelectionStart(), String.valueOf(digit));
		host.click(R.id.spinnerDateLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
		host.click(R.id.buttonBook);
		assertEquals(details.getString(R.string.order_received_title), lastMessage(details).getString("caption"));
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertTrue(ParkingTest.text(details, R.id.spinnerDateView).endsWith(year));
		assertEquals(List.of(ParkingTest.text(details, R.id.textViewBonusTitle)), bookings(host));

		host.click(R.id.buttonBookCancel);
		assertEquals(details.getString(R.string.cancel_order_title), lastMessage(details).getString("caption"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.serviceEditRoot).getVisibility());
		assertEquals(List.of(), bookings(host));
	}
}
