/*
 * Follows two paths from MainActivity after the tutorial. An offer whose details are not yet in
 * the local database is opened, and its details are shown once fetched. A film from the films list
 * shows the showtimes of the day two days ahead. Both tests wait with Host.until for the server's
 * data before acting on it.
 */
package com.allator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allator.dao.DaoUtils;
import com.allator.ui.activities.CinemaDetailsActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.OfferDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offers, an offer's details fetched from the server, and a film's showtimes of a chosen day. */
@RunWith(RobolectricTestRunner.class)
public class OffersAndFilmsTest {

	/** Film 7's showtimes in the stand-in's mall.json, Monday first. */
	private static final String[][] SPACE_FLIGHT = { { "12:00", "18:30" }, { "12:00", "18:30" }, { "14:00" },
			{ "14:00", "20:00" }, { "16:00", "21:00" }, { "11:00", "15:00", "21:00" }, { "11:00", "17:00" } };

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void anOfferNotStoredYetIsFetchedAndShown() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		assertTrue(host.until(() -> FirstLaunchTest.offerTitles(main).size() > 1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPromo).getVisibility());

		View offer = ((ViewGroup) main.findViewById(R.id.listViewOffers1)).getChildAt(0);
		// The offer's id is kept as a view tag; finding no stored details first shows that the
		// details screen's data came from the server.
		assertNull(DaoUtils.getDbHelper().getOfferDetailsDao().queryForId((Integer) offer.getTag(R.id.offerId)));
		offer.performClick();
		OfferDetailsActivity details = host.waitFor(OfferDetailsActivity.class);
		// Compares against the tapped row's own title, so the test does not depend on which offer
		// is listed first.
		assertTrue(host.until(() -> text(details.getWindow().getDecorView(), R.id.textViewOfferTitle).equals(text(offer, R.id.textViewOfferTitle))));
		assertTrue(text(details.getWindow().getDecorView(), R.id.textViewValidDate).startsWith("с "));
		assertEquals("Moda Nova", text(details.getWindow().getDecorView(), R.id.textViewPlaceTitle));
	}

	@Test
	public void aFilmListsTheShowtimesOfTheChosenDay() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		assertTrue(host.until(() -> FirstLaunchTest.offerTitles(main).size() > 1));
		((ListView) main.findViewById(R.id.listViewMainMenu)).performItemClick(null, 1, 1);
		assertTrue(host.until(() -> FirstLaunchTest.offerTitles(main).contains("Космический рейс")));
		assertEquals(2, FirstLaunchTest.offerTitles(main).size());

		View film = ((ViewGroup) main.findViewById(R.id.listViewOffers1)).getChildAt(0);
		film.performClick();
		CinemaDetailsActivity cinema = host.waitFor(CinemaDetailsActivity.class);
		assertTrue(host.until(() -> text(cinema.getWindow().getDecorView(), R.id.textViewOfferTitle).equals("Космический рейс")));

		host.click(R.id.textSpinnerDay);
		shadowOf(host.app()).getLatestListPopupWindow().performItemClick(2);
		host.run();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		ListView seans = cinema.findViewById(R.id.listViewSeans);
		List<String> times = new ArrayList<>();
		// Builds each row from the adapter with no recycled view, so rows that are off screen are
		// read too.
		for (int i = 0; i < seans.getAdapter().getCount(); i++)
			times.add(text(seans.getAdapter().getView(i, null, seans), R.id.textViewTime));
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 maps Monday (2) to 0
		// and Sunday (1) to 6, matching the Monday-first table; Saturday gives (7 + 5) % 7 = 5.
		assertEquals(Arrays.asList(SPACE_FLIGHT[(day.get(Calendar.DAY_OF_WEEK) + 5) % 7]), times);
	}
}
