/*
 * Drives the app in Robolectric through the Host helper, from the offers screen past the tutorial
 * into the cashback calculator. It checks the total for two chosen spendings and the link that the
 * card button opens. View reading is borrowed from FirstLaunchTest.offerTitles and
 * ParkingTest.text.
 */
package com.allator;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offers' promo banner opens the cashback calculator, which totals 5% of the chosen spendings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CashbackCalculatorTest {

	@Test
	public void thePromoBannerOpensTheCalculatorWhichTotalsTheCashback() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		// Waits until more than one offer row is shown before clicking the promo banner.
		assertTrue(host.until(() -> FirstLaunchTest.offerTitles(main).size() > 1));
		host.click(R.id.layoutPromo);
		assertEquals(main.getString(R.string.cashbacks), ParkingTest.text(main, R.id.textViewMainTitle));

		RecyclerView items = main.findViewById(R.id.recyclerViewItems);
		// At least two item rows must exist, because both of the first two seek bars are set next.
		assertTrue(host.until(() -> items.getChildCount() > 1));
		((SeekBar) items.getChildAt(0).findViewById(R.id.seekBarItem)).setProgress(100);
		((SeekBar) items.getChildAt(1).findViewById(R.id.seekBarItem)).setProgress(50);
		// run processes queued main-thread work, so the seek bar changes reach the total before it
		// is read.
		host.run();
		// At the 5% rate, 750 means the two bar positions together stand for 15000 of spending.
		assertEquals("750 ₽", ((TextView) main.findViewById(R.id.textViewCashBack)).getText().toString());

		main.findViewById(R.id.btnChooseCard).performClick();
		// getNextStartedActivity returns the intent the click sent, so the URL is checked without
		// anything being opened.
		assertEquals("http://bank.example/card", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
