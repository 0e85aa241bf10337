/*
 * Tests DaoUtils against the app database under Robolectric, opening a new helper before each test
 * and releasing it after. place builds a Place from an id, title, comma-separated tags and
 * categories. ids returns the sorted ids, so query order does not matter. The tests cover
 * splitting places by category, search by title, tag and offer text, and the update-status check
 * per area. They also cover category filtering of offers, a transaction round trip, and an upgrade
 * from database version 24 with the transaction and discount card tables dropped.
 */
package com.allator.dao;

import android.content.Context;

import com.allator.beans.DiscountCard;
import com.allator.beans.Offer;
import com.allator.beans.Place;
import com.allator.beans.Status;
import com.allator.beans.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoUtilsTest {

	@Before
	public void open() {
		if (DaoUtils.getDbHelper() != null) // an earlier test's install
			DaoUtils.releaseDataBaseHelper();
		DaoUtils.initDataBaseHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		// Releasing the helper after each test lets the next test's open start from a new helper.
		DaoUtils.releaseDataBaseHelper();
	}

	static Place place(int id, String title, String tags, Integer... cats) {
		Place place = new Place();
		place.setId(id);
		place.setTitle(title);
		place.setTags(tags);
		// The varargs become the category list; with no categories it is empty.
		place.setCats(Arrays.asList(cats));
		return place;
	}

	static List<Integer> ids(List<Place> places) {
		List<Integer> ids = new ArrayList<>();
		for (Place place : places)
			ids.add(place.getId());
		// Sorting lets the assertions compare ids as fixed lists, whatever order the query
		// returns.
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void placesAreSplitByCategoryAndFoundByTitleTagAndOffer() {
		DaoUtils.writePlaces(Arrays.asList(place(1, "Пицца Рома", "еда,пицца", 1), place(2, "Обувь Плюс", "туфли,кроссовки", 2, 3),
				place(3, "Кофе Бар", "кофе", 3, 1)));
		Offer offer = new Offer();
		offer.setId(7);
		offer.setOfferTypeId(1);
		offer.setPlaceId(2);
		offer.setTitle("Осенняя распродажа");
		offer.setText("скидки на сапоги");
		DaoUtils.writeOffers(new ArrayList<>(Collections.singletonList(offer)));

		// Category 1 is held by places 1 and 3 (place 3 has categories 3 and 1), so excluding
		// category 1 leaves only place 2.
		assertEquals(Arrays.asList(1, 3), ids(DaoUtils.readPlacesIncludedCategoryOnly(1)));
		assertEquals(Collections.singletonList(2), ids(DaoUtils.readPlacesExcludedCategory(1)));

		// Search finds place 1 by a title word and place 2 by a tag. It also finds place 2 by a
		// word in the text of offer 7, which belongs to place 2. A word found nowhere gives an
		// empty list.
		assertEquals(Collections.singletonList(1), ids(DaoUtils.search("Рома")));
		assertEquals(Collections.singletonList(2), ids(DaoUtils.search("кроссовки")));
		assertEquals(Collections.singletonList(2), ids(DaoUtils.search("сапоги")));
		assertTrue(DaoUtils.search("телевизор").isEmpty());
	}

	/**
	 * Builds a server status in which the map, place category, geomes and floor-one dates all
	 * share the single map value.
	 */
	static Status serverStatus(long offers, long bonus, long map) {
		Status status = new Status();
		status.setOffersUpdated(new Date(offers));
		status.setBonusUpdated(new Date(bonus));
		status.setMapUpdated(new Date(map));
		status.setPlacecatUpd(new Date(map));
		status.setGeomesUpd(new Date(map));
		status.setMapFloor1(new Date(map));
		return status;
	}

	@Test
	public void theUpdateCheckNamesTheAreasWhoseServerDateIsNewerOrNotDone() throws Exception {
		// On a fresh database every tag is due, listed in enum order.
		assertEquals(Arrays.asList(Status.TAG.values()), DaoUtils.checkStatus(serverStatus(1000, 1000, 1000)));
		for (Status.TAG tag : Arrays.asList(Status.TAG.OFFERS, Status.TAG.BONUS, Status.TAG.PLACES, Status.TAG.PLACE_CATEGORY,
				Status.TAG.GEOMES, Status.TAG.FLOOR1))
			DaoUtils.updateStatus(tag);
		// Marking these six tags done leaves nothing due for the same server dates.
		assertTrue(DaoUtils.checkStatus(serverStatus(1000, 1000, 1000)).isEmpty());

		// Raising only the offers date to 2000 names only OFFERS. Checking again without
		// updateStatus names it again, so a check alone does not mark anything done.
		assertEquals(Collections.singletonList(Status.TAG.OFFERS), DaoUtils.checkStatus(serverStatus(2000, 1000, 1000)));
		// not done yet: asked again
		assertEquals(Collections.singletonList(Status.TAG.OFFERS), DaoUtils.checkStatus(serverStatus(2000, 1000, 1000)));
		DaoUtils.updateStatus(Status.TAG.OFFERS);

		// Per tag, BONUS at 3000 stays due until it is marked done. OFFERS, already done at 2000,
		// is not due until its date rises to 4000, and is then due on every check.
		assertTrue(DaoUtils.checkStatusByTag(serverStatus(2000, 3000, 1000), Status.TAG.BONUS));
		// not done yet: asked again
		assertTrue(DaoUtils.checkStatusByTag(serverStatus(2000, 3000, 1000), Status.TAG.BONUS));
		DaoUtils.updateStatus(Status.TAG.BONUS);
		assertFalse(DaoUtils.checkStatusByTag(serverStatus(2000, 3000, 1000), Status.TAG.BONUS));
		assertFalse(DaoUtils.checkStatusByTag(serverStatus(2000, 3000, 1000), Status.TAG.OFFERS));
		assertTrue(DaoUtils.checkStatusByTag(serverStatus(4000, 3000, 1000), Status.TAG.OFFERS));
		assertTrue(DaoUtils.checkStatusByTag(serverStatus(4000, 3000, 1000), Status.TAG.OFFERS));
	}

	@Test
	public void offersOfACategoryLeaveOutEveryOfferOfAPlaceOutsideIt() {
		DaoUtils.writePlaces(Arrays.asList(place(1, "Пицца Рома", "еда", 1), place(2, "Обувь Плюс", "туфли", 2)));
		ArrayList<Offer> offers = new ArrayList<>();
		// Offers 7 and 8 go to place 2, in category 2, and offer 9 to place 1, in category 1. Each
		// has the creation time id milliseconds.
		for (int id = 7; id <= 9; id++) {
			Offer offer = new Offer();
			offer.setId(id);
			offer.setOfferTypeId(1);
			offer.setPlaceId(id == 9 ? 1 : 2);
			offer.setTitle("Акция " + id);
			offer.setCreated(new Date(id));
			offers.add(offer);
		}
		DaoUtils.writeOffers(offers);
		// Only offer 9, the one at place 1 in category 1, comes back; offers 7 and 8 at place 2
		// are left out.
		List<Offer> read = DaoUtils.readOffers(1, 0, 1);
		assertEquals(1, read.size());
		assertEquals(9, read.get(0).getId());
	}

	@Test
	public void aStoredTransactionIsReadBackWhole() {
		Transaction transaction = new Transaction();
		transaction.setId(5);
		transaction.setTrValue(61);
		transaction.setHide(true);
		DaoUtils.storeTransaction(transaction);
		// The row is read back through the transaction Dao by id 5, so both the value and the hide
		// flag must have survived storing.
		Transaction stored = DaoUtils.getDbHelper().getTransactionDao().queryForId(5);
		assertEquals(61, stored.getTrValue());
		assertTrue(stored.isHide());
	}

	/** An install from before transactions and discount cards, upgraded, stores both. */
	@Test
	public void anUpgradedInstallStoresTransactionsAndTheDiscountCard() {
		DaoUtils.releaseDataBaseHelper();
		Context context = RuntimeEnvironment.getApplication();
		// A version-24 database under "m5.db" with discount_card and transaction dropped stands
		// for an install from before those tables. The transaction name is quoted because
		// TRANSACTION is an SQL keyword.
		context.deleteDatabase("m5.db");
		DatabaseHelper old = new DatabaseHelper(context, "m5.db", null, 24);
		old.getWritableDatabase().execSQL("DROP TABLE discount_card");
		old.getWritableDatabase().execSQL("DROP TABLE `transaction`");
		old.close();
		// Opening DaoUtils on the old file must leave both tables usable for the writes below.
		DaoUtils.initDataBaseHelper(context);

		DiscountCard card = new DiscountCard();
		card.setId(1);
		card.setSubscriberId(77);
		card.setCats(new ArrayList<>());
		DaoUtils.writeDiscountCard(card);
		assertNotNull(DaoUtils.getDiscountCard(77));
		// A Transaction with no id set is stored and found under id 0.
		DaoUtils.storeTransaction(new Transaction());
		assertTrue(DaoUtils.isTransactionExists(0));
	}
}
