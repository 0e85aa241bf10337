/*
 * Tests buying presents with bonus points: activation with a shop code, refusal beyond the
 * balance, presents the server does not know, and the fortune wheel, whose prize appears among the
 * user's presents. Static helpers, also used by other tests, sign in, open the presents tab and
 * read its balance, open a present by title, pay, enter a code into a tagged dialog and read list
 * titles. Each helper that acts ends with host.run, so the next step sees a settled screen.
 */
package com.allator;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.allator.beans.Bonus;
import com.allator.beans.MenuRecordType;
import com.allator.beans.Status;
import com.allator.dao.DaoUtils;
import com.allator.ui.activities.BonusDetailsActivity;
import com.allator.ui.activities.BonusTransactDetailsActivity;
import com.allator.ui.activities.FortuneActivity;
import com.allator.ui.activities.FortuneFailActivity;
import com.allator.ui.activities.FortuneLoadActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.TransactProfileActivity;
import com.allator.ui.activities.UserBonusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PresentsTest {

	static void clickItem(Host host, int list, int position) {
		ListView view = host.top().findViewById(list);
		// The position is passed as both the position and the row id, with no row view.
		view.performItemClick(null, position, position);
		host.run();
	}

	static View dialogView(Host host, String tag, int id) {
		DialogFragment dialog = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag);
		// Null while the dialog with that tag, or its view, does not exist yet, so callers can
		// poll for it.
		return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id);
	}

	static CharSequence text(View view) {
		return ((TextView) view).getText();
	}

	static Host signedIn() {
		Host host = new Host(false);
		host.pastTutorial();
		// Every sign-in in these tests uses this same account number; the host returned by signIn
		// is passed on.
		return host.signIn(9000000003L);
	}

	/** The presents tab from the drawer; returns the balance its header shows (as last loaded). */
	static int presentsTab(Host host) {
		MainActivity main = host.waitFor(MainActivity.class);
		clickItem(host, R.id.listViewMainMenu, MenuRecordType.Bonuses.ordinal());
		ListView list = main.findViewById(R.id.listViewBonuses);
		// More than one row is required because row 0 is the header with the balance, not a
		// present.
		assertTrue(host.until(() -> list.getAdapter().getCount() > 1));
		// The balance is parsed as a whole number from row 0's buttonMark.
		return Integer.parseInt(text(list.getAdapter().getView(0, null, list).findViewById(R.id.buttonMark)).toString());
	}

	static void openPresent(Host host, String title) {
		ListView list = host.top().findViewById(R.id.listViewBonuses);
		// Adapter items are read at i - 1 while the list is clicked at i, one position further,
		// which skips the header row at position 0.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (title.equals(((Bonus) list.getAdapter().getItem(i - 1)).getTitle()))
				clickItem(host, R.id.listViewBonuses, i);
		host.waitFor(BonusDetailsActivity.class);
	}

	static void pay(Host host) {
		host.click(R.id.pay);
		// The payment confirmation is the dialog tagged "1".
		dialogView(host, "1", R.id.buttonOK).performClick();
		host.run();
	}

	static void enterCode(Host host, String tag, String code) {
		// The code dialog is polled for, because it appears only after the purchase is processed.
		assertTrue(host.until(() -> dialogView(host, tag, R.id.editTextCode) != null));
		((EditText) dialogView(host, tag, R.id.editTextCode)).setText(code);
		dialogView(host, tag, R.id.buttonOK).performClick();
		host.run();
	}

	static List<String> titles(Host host, int list) {
		ListView view = host.top().findViewById(list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++)
			titles.add(text(view.getAdapter().getView(i, null, view).findViewById(R.id.textViewTitle)).toString());
		return titles;
	}

	@Test
	public void aPresentIsBoughtForItsPriceAndActivatedWithTheShopsCodeButNotBeyondTheBalance() {
		Host host = signedIn();
		// presents not yet loaded when the tab opens show once they are
		Status status = DaoUtils.readStatus();
		// Marking bonuses as not yet updated makes the tab open before its presents arrive, which
		// checks that they appear later and the blank splash is gone.
		status.setBonusUpdatedDone(false);
		DaoUtils.writeStatus(status);
		int balance = presentsTab(host);
		assertEquals(View.GONE, host.top().findViewById(R.id.splashLayoutBlank).getVisibility());

		openPresent(host, "Скидка 500 ₽ на кроссовки");
		pay(host);
		// the code dialog cancelled, the pay button asks for the code again
		assertTrue(host.until(() -> dialogView(host, "3", R.id.editTextCode) != null));
		((DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("3")).getDialog().cancel();
		// After the code dialog is cancelled, the screen title reads input_confirm_code, and pay
		// then opens a code dialog tagged "2".
		host.run();
		assertEquals(host.top().getString(R.string.input_confirm_code), text(host.top().findViewById(R.id.textViewOpTitle)).toString());
		host.click(R.id.pay);
		// Shop code 1104 activates this present; a non-empty verification code and a hidden pay
		// button show the success.
		enterCode(host, "2", "1104");
		assertFalse(text(host.top().findViewById(R.id.textViewVercode)).toString().isEmpty());
		assertEquals(View.GONE, host.top().findViewById(R.id.pay).getVisibility());

		// after a turn of the phone, back still goes to my presents
		host.recreate().run();
		// After recreation, back leads to UserBonusActivity, whose list must come to include the
		// bought present.
		host.back();
		assertEquals(UserBonusActivity.class, host.top().getClass());
		assertTrue(host.until(() -> titles(host, R.id.listViewBonuses).contains("Скидка 500 ₽ на кроссовки")));
		host.back();
		// The balance in the tab must drop by this present's price, 200 points.
		assertTrue(host.until(() -> presentsTab(host) == balance - 200));

		openPresent(host, "Наушники");
		pay(host);
		// The headphones cost more than the remaining balance, so payment shows bonus_not_paid and
		// the details screen stays on top.
		assertEquals(host.top().getString(R.string.bonus_not_paid), text(dialogView(host, "dialog", R.id.textViewDescription)));
		assertEquals(BonusDetailsActivity.class, host.top().getClass());

		// a present the server no longer has: its details say so
		for (Class<?> screen : Arrays.asList(BonusDetailsActivity.class, BonusTransactDetailsActivity.class)) {
			// Id 99 is not a present the server has; both details screens must report
			// request_to_developer.
			host.start(new Intent(host.app(), screen).putExtra("bonusId", 99));
			assertEquals(host.top().getString(R.string.request_to_developer), ServiceOrdersTest.lastMessage((FragmentActivity) host.top()).getString("description"));
		}
	}

	@Test
	public void theWheelSpinsToItsResultAndMyPresentsHoldWhatIsWon() {
		Host host = signedIn();
		int balance = presentsTab(host);

		openPresent(host, "Колесо фортуны");
		pay(host);
		assertEquals(FortuneLoadActivity.class, host.top().getClass());
		// The wheel's loading screen is left with host.away, and the test then waits for whichever
		// screen follows.
		host.away();
		assertTrue(host.until(() -> host.top().getClass() != FortuneLoadActivity.class));
		final String won;
		// On the fail screen, won is set to the coffee title, so the later check needs only that
		// one title.
		if (host.top() instanceof FortuneActivity) {
			host.click(R.id.buttonGetGift);
			assertEquals(BonusTransactDetailsActivity.class, host.top().getClass());
			won = text(host.top().findViewById(R.id.textViewBonusTitle)).toString();
			host.back();
		} else {
			assertEquals(FortuneFailActivity.class, host.top().getClass());
			won = "Кофе в подарок";
			host.back();
			assertEquals(BonusDetailsActivity.class, host.top().getClass());
			host.back();
		}
		// A spin costs 50 points.
		assertTrue(host.until(() -> presentsTab(host) == balance - 50));

		clickItem(host, R.id.listViewMainMenu, MenuRecordType.My.ordinal());
		assertEquals(TransactProfileActivity.class, host.top().getClass());
		// Position 0 of the profile menu opens the user's presents.
		clickItem(host, R.id.listViewTransactionMenu, 0);
		assertEquals(UserBonusActivity.class, host.top().getClass());
		assertTrue(host.until(() -> titles(host, R.id.listViewBonuses).containsAll(Arrays.asList("Кофе в подарок", won))));
		clickItem(host, R.id.listViewBonuses, titles(host, R.id.listViewBonuses).indexOf("Кофе в подарок"));
		assertEquals(BonusTransactDetailsActivity.class, host.top().getClass());
		host.click(R.id.pay);
		// Code 1105 activates the coffee present; here the code dialog is tagged "dialog", unlike
		// "2" in the purchase flow.
		enterCode(host, "dialog", "1105");
		assertFalse(text(host.top().findViewById(R.id.textViewVercode)).toString().isEmpty());
		// a turn of the phone keeps it activated
		host.recreate().run();
		// After recreation the pay button stays hidden, so the activation is kept.
		assertEquals(View.GONE, host.top().findViewById(R.id.pay).getVisibility());
	}
}
