/*
 * Checks push handling under Robolectric: tap builds a Bundle from alternating keys and values,
 * delivers it to a freshly created PushListenerService, takes the one notification posted, and
 * starts the intent behind its content PendingIntent on the host, returning the activity then on
 * top. texts flattens a view tree's text so a screen's content can be searched. The test first
 * checks that the device's push token appears in Host.serverLog and that the "gcmUpdated" flag is
 * saved, then signs in. It then taps messages keyed for an offer, a bonus, the ShowMyBonus action,
 * a compliment and plain text, and asserts which screen each one opens.
 */
package com.allator;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.ui.activities.BonusDetailsActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.OfferDetailsActivity;
import com.allator.ui.activities.UserBonusActivity;
import com.allator.ui.activities.UserTransactionsActivity;
import com.allator.ui.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Walks the tree depth-first and appends each TextView's text followed by a newline. A view
	 * that is neither a TextView nor a ViewGroup adds nothing. For example, a layout holding
	 * TextViews "A" and "B" gives "A\nB\n".
	 */
	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		// The instanceof test sits in the loop condition, so for a non-group view the loop ends
		// before any cast is made.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	/** A message with these keys and values arrives as the push service gives it; its notification is tapped. */
	static Activity tap(Host host, String... keysAndValues) {
		Bundle data = new Bundle();
		// Keys and values are read in pairs, so an odd number of arguments throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2)
			data.putString(keysAndValues[i], keysAndValues[i + 1]);
		NotificationManager manager = host.app().getSystemService(NotificationManager.class);
		// Clearing earlier notifications first makes index 0 below the one posted for this
		// message.
		manager.cancelAll();
		// A new service instance is built and created for each message, and the Bundle is passed
		// straight to onMessageReceived.
		Robolectric.buildService(PushListenerService.class).create().get().onMessageReceived("000000000000", data);
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		// When the Bundle has no "message" key, as in the bonus, action and compliment taps, this
		// passes only if the notification has no content text.
		assertEquals(data.getString("message"), shadowOf(posted).getContentText());
		// The saved intent inside the notification's PendingIntent is started the way a tap would
		// start it.
		host.start(shadowOf(posted.contentIntent).getSavedIntent());
		return host.top();
	}

	@Test
	public void theInstallIsRegisteredAndMessagesOpenTheirScreens() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		// The token stored in the user info for this device must match the one the server log
		// recorded for it.
		String token = DaoUtils.getUserInfo(UserInfo.DEVICE_ID).getAppid();
		assertTrue(Host.serverLog.contains("push token of device " + UserInfo.DEVICE_ID + ": " + token));
		assertTrue(Utils.loadBoolean(main, "gcmUpdated"));
		host.signIn(9000000003L);

		// Key "o" with value "1" must open OfferDetailsActivity, and the page text is polled until
		// the offer's title appears.
		Activity offer = tap(host, "message", "Скидка", "o", "1");
		assertEquals(OfferDetailsActivity.class, offer.getClass());
		assertTrue(host.until(() -> texts(offer.getWindow().getDecorView()).contains("Скидка 20% на джинсы")));
		host.back();
		// A "bonus" key alone, with no message text, must open BonusDetailsActivity.
		Activity present = tap(host, "bonus", "1");
		assertEquals(BonusDetailsActivity.class, present.getClass());
		assertTrue(host.until(() -> texts(present.getWindow().getDecorView()).contains("Кофе в подарок")));
		host.back();

		DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
		// Action "a" = "ShowMyBonus" opens UserTransactionsActivity. After going back, main's left
		// drawer is expected to be open.
		assertEquals(UserTransactionsActivity.class, tap(host, "a", "ShowMyBonus").getClass());
		host.back();
		assertTrue(host.until(() -> drawer.isDrawerOpen(main.findViewById(R.id.leftDrawer))));
		assertEquals(UserBonusActivity.class, tap(host, "my_compliment", "1").getClass());
		host.back();
		// A message with no routing key falls back to MainActivity.
		assertEquals(MainActivity.class, tap(host, "message", "Без ссылки").getClass());
	}
}
