/*
 * Drives the app in Robolectric from the parking offer on the offers screen through saving a
 * parking place, the elapsed-time label, a recreate, the route to the car and the reset. Small
 * static helpers find the offer row by its title prefix, read a TextView's text, fetch the
 * fragment in the root layout and pick a list item once its adapter has enough rows. The single
 * test calls them in screen order, following each step with host.run so queued work is processed
 * before the next assertion.
 */
package com.allator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.loaders.ActionsEnum;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.OfferDetailsActivity;
import com.allator.ui.activities.PlacesForRouteActivity;
import com.allator.ui.activities.RoutePointActivity;
import com.allator.ui.dialogs.AppmallDialog;
import com.allator.ui.fragments.ParkingFragment;
import com.allator.ui.fragments.ParkingSetFragment;
import com.allator.ui.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	/** The stand-in's parking offer, whose jump opens the parking tab. */
	static View parkingOffer(MainActivity main) {
		// Offers are laid out in two columns, so both list views are scanned; a column absent from
		// the current layout is skipped by the null check in the loop condition.
		for (int list : new int[] { R.id.listViewOffers1, R.id.listViewOffers2 }) {
			android.view.ViewGroup column = main.findViewById(list);
			for (int i = 0; column != null && i < column.getChildCount(); i++)
				if (((TextView) column.getChildAt(i).findViewById(R.id.textViewOfferTitle)).getText().toString().startsWith("Парковка"))
					return column.getChildAt(i);
		}
		// Null means no offer title starts with the parking prefix yet, which is the condition the
		// caller waits on.
		return null;
	}

	static String text(android.app.Activity screen, int id) {
		TextView view = screen.findViewById(id);
		// Returns null instead of throwing when the view is not on this screen, so assertEquals
		// reports a mismatch rather than a crash.
		return view == null ? null : view.getText().toString();
	}

	static Object root(MainActivity main) {
		// The fragment in the root layout tells which tab MainActivity shows: ParkingFragment
		// before a place is saved, ParkingSetFragment after.
		return main.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
	}

	static void pickItem(Host host, int list, int position) {
		ListView listView = host.top().findViewById(list);
		// Waits until the adapter holds more than position rows, so the click targets a row that
		// exists; for example, position 0 needs a count of at least 1.
		host.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > position);
		listView.performItemClick(null, position, 0);
		host.run();
	}

	@Test
	public void aSavedPlaceShowsWithItsTimeAndTheRouteGoesToItsLift() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		assertTrue(host.until(() -> parkingOffer(main) != null));
		parkingOffer(main).performClick();
		host.run();
		host.waitFor(OfferDetailsActivity.class);
		// The jump button is clicked only once its layout has become visible after the offer
		// details loaded.
		host.until(() -> host.top().findViewById(R.id.layoutJump).getVisibility() == View.VISIBLE);
		host.click(R.id.buttonJump);
		assertTrue(host.until(() -> host.top() == main && root(main) instanceof ParkingFragment));

		// B07 on level 2
		((WheelView) main.findViewById(R.id.liter)).setCurrentItem(1);
		((WheelView) main.findViewById(R.id.num_second)).setCurrentItem(7);
		((WheelView) main.findViewById(R.id.level)).setCurrentItem(1);
		// Captured right before saving and formatted to the minute, because the start label is
		// expected to end with " в " and this time.
		String saved = new SimpleDateFormat("HH:mm").format(new Date());
		host.click(R.id.buttonRememberParking);
		// The confirmation is a dialog fragment tagged "dialog"; its OK button commits the place
		// and switches the tab to ParkingSetFragment.
		AppmallDialog stored = (AppmallDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
		stored.getView().findViewById(R.id.buttonOK).performClick();
		host.run();
		assertTrue(root(main) instanceof ParkingSetFragment);
		assertEquals("B07", text(main, R.id.textViewNumber));
		assertEquals("2", text(main, R.id.textViewLevel));
		assertTrue(text(main, R.id.textViewStart).endsWith(" в " + saved));
		// Right after saving no time has passed, so the elapsed label reads zero hours and zero
		// minutes.
		assertEquals("0 час. 0 мин.", text(main, R.id.textViewEnd));

		// a day and an hour later the tab counts 25 hours, and the screen the system restores shows the place
		Utils.storeString(main, "parkingTimestamp", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 25 * 3600000L)));
		// With the stored timestamp moved back 25 × 3600000 ms, the CheckParking broadcast makes
		// the tab recompute the label as 25 hours and 0 minutes.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ActionsEnum.CheckParking.name()));
		host.run();
		assertEquals("25 час. 0 мин.", text(main, R.id.textViewEnd));
		// After recreation the new instance is taken from host.top, because main is no longer the
		// activity on screen.
		host.recreate();
		MainActivity restored = (MainActivity) host.top();
		assertEquals("B07", text(restored, R.id.textViewNumber));
		// its start's check for updates opens the offers; back to the parking tab
		host.run();
		// Sending CheckParking again brings back the parking tab after the restored activity's
		// startup switched to the offers.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ActionsEnum.CheckParking.name()));
		host.run();

		// A one-element array lets the anonymous receiver hand the lift's mapcode to the
		// assertions below.
		String[] lift = new String[1];
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				lift[0] = intent.getStringExtra("mapcode");
			}
		}, new IntentFilter(ActionsEnum.GetLift.name()));
		// The receiver is registered before the tap, so the GetLift broadcast carrying the mapcode
		// extra is caught.
		host.click(R.id.buttonParkingRoute);
		assertNotNull(lift[0]);

		// from any shop to the car
		restored.findViewById(R.id.layoutA).performClick();
		host.run();
		host.waitFor(RoutePointActivity.class);
		pickItem(host, R.id.listViewPlaces, 0);
		host.waitFor(PlacesForRouteActivity.class);
		pickItem(host, R.id.listViewPlaces, 0);
		// The route result screen is logged under the GA tag with the destination as its last
		// word, so matching the lift's mapcode ties the shop-to-car route to the saved place.
		assertTrue(host.until(() -> ShadowLog.getLogsForTag("GA").stream()
				.anyMatch(log -> log.msg.startsWith("screen: RouteResultPage ") && log.msg.endsWith(" " + lift[0]))));

		// the parking bar's reset forgets the place
		restored.resetParking(null);
		// After resetting with a null view, the root fragment is ParkingFragment again.
		host.run();
		assertTrue(root(restored) instanceof ParkingFragment);
	}
}
