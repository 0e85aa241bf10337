/*
 * Checks that a first launch passes through the tutorial and the favorites screen to the offers,
 * with the side drawer open after a short wait. A second launch must then go straight to the
 * offers, never reach the tutorial, and keep the drawer closed. offerTitles reads the titles shown
 * in both offer columns, and CashbackCalculatorTest uses it as well.
 */
package com.allator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.allator.beans.Offer;
import com.allator.dao.DaoUtils;
import com.allator.ui.activities.FavoriteMasterActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	/**
	 * Collects the title of every attached row, first from column 1 and then from column 2. A
	 * column missing from the layout is skipped, so the list can be empty.
	 */
	static List<String> offerTitles(MainActivity main) {
		List<String> titles = new ArrayList<>();
		for (int list : new int[] { R.id.listViewOffers1, R.id.listViewOffers2 }) {
			ViewGroup column = main.findViewById(list);
			for (int i = 0; column != null && i < column.getChildCount(); i++)
				titles.add(((TextView) column.getChildAt(i).findViewById(R.id.textViewOfferTitle)).getText().toString());
		}
		return titles;
	}

	@Test
	public void firstLaunchGoesThroughTheTutorialToTheOffersAndTheSecondDoesNot() {
		Host host = new Host(false).launch();
		assertEquals(TutorialActivity.class, host.top().getClass());
		// the skip link shows on each page but the last, also after swiping back from it
		ViewPager pager = host.top().findViewById(R.id.pager);
		View skip = host.top().findViewById(R.id.textViewPass);
		// Page index 3 is the last tutorial page, where the skip link must be INVISIBLE rather
		// than GONE.
		for (int page : new int[] { 2, 3, 2 }) {
			pager.setCurrentItem(page);
			// run lets the page-change handling finish before the visibility is checked.
			host.run();
			assertEquals(page < 3 ? View.VISIBLE : View.INVISIBLE, skip.getVisibility());
		}

		// Skip leads to FavoriteMasterActivity, whose own textViewPass link is clicked next to
		// move on to the offers.
		host.click(R.id.textViewPass);
		assertEquals(FavoriteMasterActivity.class, host.top().getClass());
		host.click(R.id.textViewPass);

		MainActivity main = host.waitFor(MainActivity.class);
		assertTrue(host.until(() -> offerTitles(main).size() > 1));
		List<String> shown = offerTitles(main);
		// Every offer read from storage must appear in the columns, except those with promo 1,
		// which are left out of the check.
		for (Offer offer : DaoUtils.readOffers(1, 0, 0))
			if (offer.getPromo() != 1)
				assertTrue(offer.getTitle(), shown.contains(offer.getTitle()));
		// Waits 2500 ms of main-looper time before checking that the drawer is open.
		host.run(2500);
		DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
		assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.leftDrawer)));

		// Two back presses leave the first session before the app is launched again.
		host.back();
		host.back();
		Host again = new Host(false).launch();
		MainActivity second = again.waitFor(MainActivity.class);
		assertTrue(again.until(() -> offerTitles(second).size() > 1));
		again.run(2500);
		// reached holds the names of the activities this host reached, and it must not include the
		// tutorial on a second launch.
		assertFalse(again.reached.contains("TutorialActivity"));
		// After the same 2500 ms wait, the drawer must stay closed on a second launch.
		assertFalse(((DrawerLayout) second.findViewById(R.id.drawerLayout)).isDrawerOpen(second.findViewById(R.id.leftDrawer)));
	}
}
