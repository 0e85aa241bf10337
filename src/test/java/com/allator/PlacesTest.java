/*
 * Covers the places and restaurants tabs, liking and unliking a place, rating and calling it from
 * its details, and back navigation after recreation. openTab reaches MainActivity, passing the
 * tutorial on first use, and taps the drawer item of a given MenuRecordType. titles and search
 * read what the tab shows, ok confirms the dialog tagged "dialog", and liked reloads favorites
 * from the server to see whether a place is among them. The helpers work on whatever activity the
 * test's Host currently holds.
 */
package com.allator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.beans.Favorite;
import com.allator.beans.MenuRecord;
import com.allator.beans.MenuRecordType;
import com.allator.beans.Place;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.FavoritesLoader;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.PlaceDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	/** The offers shown after a first launch, then the drawer's item of this type. */
	static MainActivity openTab(Host host, MenuRecordType type) {
		// Reuses a MainActivity this host already started, so a later call only switches tabs.
		MainActivity main = host.find(MainActivity.class);
		if (main == null) {
			MainActivity first = main = host.pastTutorial();
			// A separate variable is needed because main is reassigned, and a lambda can capture
			// only an effectively final one.
			host.until(() -> FirstLaunchTest.offerTitles(first).size() > 1);
			// Runs a further 2500 ms so the first-launch offers settle before the drawer is
			// touched.
			host.run(2500);
		}
		ListView menu = main.findViewById(R.id.listViewMainMenu);
		// Every drawer row whose record type matches the requested one is clicked.
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuRecord) menu.getItemAtPosition(i)).getRecordType() == type)
				menu.performItemClick(menu.getChildAt(i), i, i);
		host.run();
		return main;
	}

	static void ok(Host host, FragmentActivity activity) {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		// The OK button belongs to the dialog returned by getDialog(), not to the fragment's view;
		// host.run then processes the confirmation.
		dialog.getDialog().findViewById(R.id.buttonOK).performClick();
		host.run();
	}

	/** The top strip's titles, then the list's. */
	static List<String> titles(MainActivity main) {
		List<String> titles = new ArrayList<>();
		// The horizontal strip is read from its child views, while the places list is read from
		// its adapter items, so list rows that are off screen are counted too.
		ViewGroup top = main.findViewById(R.id.listViewFavorites);
		for (int i = 0; i < top.getChildCount(); i++)
			titles.add(((TextView) top.getChildAt(i).findViewById(R.id.textViewPlaceTitle)).getText().toString());
		ListView list = main.findViewById(R.id.listViewPlaces);
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((Place) list.getItemAtPosition(i)).getTitle());
		return titles;
	}

	static List<String> search(Host host, MainActivity main, String query) {
		((SearchView) main.findViewById(R.id.searchViewPlaces)).setQuery(query, false);
		host.run();
		return titles(main);
	}

	/** Whether the place is among the liked ones that the server gives when they are loaded anew. */
	static boolean liked(Host host, MainActivity main, int placeId) {
		// Lets the preceding like or unlike request finish before the local copy is cleared.
		host.run(500);
		// Removing the local favorite first means a true result can only come from the server
		// reload.
		DaoUtils.removeFavorite(placeId);
		boolean[] loaded = {false};
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loaded[0] = true;
			}
		}, new IntentFilter(ActionsEnum.LoadUserFavorites.name()));
		// The loader's completion is detected through the LoadUserFavorites broadcast, which sets
		// loaded[0].
		new FavoritesLoader(main).loadUserFavorites();
		host.until(() -> loaded[0]);
		for (Favorite favorite : DaoUtils.readLikedFavorites())
			if (favorite.getId() == placeId)
				return true;
		return false;
	}

	@Test
	public void placesListNoRestaurantsAndRestaurantsOnlyThemBothSearched() {
		Host host = new Host(false);
		MainActivity main = openTab(host, MenuRecordType.Places);
		// Seven shops are listed in the places tab and no restaurants, and the tooltip shows on
		// this first visit.
		assertEquals(Arrays.asList("Moda Nova", "TechPoint", "Cinema Star", "Beauty Lab", "BookHouse", "Sportik", "Стойка информации"), titles(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tooltipLayoutPlace).getVisibility());
		// The query "книг" narrows the combined strip and list titles to BookHouse alone.
		assertEquals(Arrays.asList("BookHouse"), search(host, main, "книг"));
		// The restaurants tab shows only its two restaurants, and its search keeps one of them.
		assertEquals(Arrays.asList("Pizza Rossa", "Sushi Wave"), titles(openTab(host, MenuRecordType.Restaurants)));
		assertEquals(Arrays.asList("Sushi Wave"), search(host, main, "рол"));
	}

	@Test
	public void aSignedInUserLikesAPlaceAndRatesItOnItsDetails() {
		Host host = new Host(false);
		openTab(host, MenuRecordType.Offers);
		host.signIn(9000000003L);
		MainActivity main = openTab(host, MenuRecordType.Places);
		ListView list = main.findViewById(R.id.listViewPlaces);
		// Row 1 holds BookHouse, as the removal prompt below confirms.
		View row = list.getChildAt(1);
		Place place = (Place) list.getItemAtPosition(1);
		ImageView heart = row.findViewById(R.id.imageViewFav);
		heart.performClick();
		host.run();
		ok(host, main);
		// getCreatedFromResId tells which drawable the heart holds after the confirmation.
		assertEquals(R.drawable.fav_icon_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertTrue(liked(host, main, place.getId()));
		// a second tap on the heart offers its removal, and the server drops it
		heart.performClick();
		host.run();
		// The second tap asks for removal, and the prompt's description is confirm_remove_fav
		// filled with the place's title.
		assertEquals(main.getString(R.string.confirm_remove_fav, "BookHouse"), ServiceOrdersTest.lastMessage(main).getString("description"));
		ok(host, main);
		assertEquals(R.drawable.fav_icon, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertFalse(liked(host, main, place.getId()));

		// the route button while the details still load does nothing
		Robolectric.buildActivity(PlaceDetailsActivity.class, new Intent().putExtra("placeId", place.getId())).setup().get()
				.findViewById(R.id.btnRouteTo).performClick();
		// Tapping the row opens the details of the same place through the list.
		list.performItemClick(row, 1, 1);
		PlaceDetailsActivity details = host.waitFor(PlaceDetailsActivity.class);
		TextView rate = details.findViewById(R.id.textViewRate);
		assertEquals("BookHouse", ((TextView) details.findViewById(R.id.textViewPlaceTitle)).getText().toString());
		// The average shown before rating is kept for comparison after the reload.
		float before = Float.parseFloat(rate.getText().toString());
		// one star of five: the average the details show again falls
		RatingBar stars = details.findViewById(R.id.ratingBarPlace);
		long now = android.os.SystemClock.uptimeMillis();
		// A point a tenth of the way across the bar lies inside the first of five stars, so DOWN
		// then UP there gives a one-star rating.
		stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() / 10f, 5, 0));
		stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() / 10f, 5, 0));
		host.run();
		// The rating is sent only after its confirmation dialog's OK.
		ok(host, details);
		assertTrue(host.until(() -> Float.parseFloat(rate.getText().toString()) < before));
		// the reloaded details show their description once
		String about = ((TextView) details.findViewById(R.id.textViewAbout)).getText().toString();
		// indexOf equal to lastIndexOf means "Книги" occurs at most once, so the reload does not
		// repeat the description.
		assertEquals(about.indexOf("Книги"), about.lastIndexOf("Книги"));

		// its phone, written with 8, is called with +7
		shadowOf(host.app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		// With CALL_PHONE granted, the call button opens a confirmation whose OK starts the dial
		// intent.
		host.click(R.id.btnCall);
		((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.buttonOK).performClick();
		// The number's leading 8 is replaced by +7 in the tel URI.
		assertEquals("tel:+74950000103", shadowOf(details).getNextStartedActivity().getDataString());

		// back from a place's offers or presents, after a turn of the phone, goes to the place again
		host.start(new Intent(host.app(), PlaceDetailsActivity.class).putExtra("placeId", 2));
		for (int layout : new int[] {R.id.placeOffersLayout, R.id.placeBonusLayout}) {
			host.click(layout);
			// For both the offers layout and the presents layout, the opened screen is recreated
			// before back, and the details screen must then be on top again.
			host.recreate().run();
			host.back();
			assertEquals(PlaceDetailsActivity.class, host.top().getClass());
		}
	}
}
