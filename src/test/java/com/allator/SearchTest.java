/*
 * Drives the main tool bar's search. found sets the search text and reads each row's text straight
 * from the list adapter. The test waits until main shows more than one offer title, opens search,
 * and expects only "Pizza Rossa" for a name, a tag word and an offer word. A nonsense word must
 * give no rows, and picking the place must open its details.
 */
package com.allator;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.PlaceDetailsActivity;
import com.allator.ui.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main tool bar's search finds a shop by its name, a tag and a word of its offer, and opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The list is read right after setText with no wait, so the filter has to apply at once. Each
	 * row is built fresh from the adapter and cast to TextView.
	 */
	private static List<String> found(SearchActivity search, String text) {
		((EditText) search.findViewById(R.id.editTextSearch)).setText(text);
		ListView list = search.findViewById(R.id.listViewPlaces);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		return titles;
	}

	@Test
	public void aShopIsFoundByNameTagAndOfferWordAndOpens() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		// More than one offer title on main is the point at which the test takes its data as
		// loaded.
		assertTrue(host.until(() -> FirstLaunchTest.offerTitles(main).size() > 1));
		host.click(R.id.imageButtonSearch);
		SearchActivity search = host.waitFor(SearchActivity.class);

		for (String text : new String[] { "pizza", "паста", "заказе" })
			assertEquals(text, List.of("Pizza Rossa"), found(search, text));
		assertEquals(List.of(), found(search, "xyzzy"));

		// Searching again leaves the single match in the list, so clicking position 0 opens that
		// place.
		found(search, "pizza");
		((ListView) search.findViewById(R.id.listViewPlaces)).performItemClick(null, 0, 0);
		PlaceDetailsActivity details = host.waitFor(PlaceDetailsActivity.class);
		assertTrue(host.until(() -> "Pizza Rossa".equals(((TextView) details.findViewById(R.id.textViewPlaceTitle)).getText().toString())));
	}
}
