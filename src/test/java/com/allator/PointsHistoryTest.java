/*
 * Builds a points history from a receipt upload and a present bought but not activated, then
 * checks that the transactions list contains the present, the handy_correction entry and a receipt
 * charge, and that the receipt row opens its image. It reuses PresentsTest's helpers for signing
 * in, buying and reading list titles.
 */
package com.allator;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.allator.beans.MenuRecordType;
import com.allator.loaders.ReceiptLoader;
import com.allator.ui.activities.ReceiptViewActivity;
import com.allator.ui.activities.TransactProfileActivity;
import com.allator.ui.activities.UserBonusActivity;
import com.allator.ui.activities.UserTransactionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

import static com.allator.PresentsTest.clickItem;
import static com.allator.PresentsTest.dialogView;
import static com.allator.PresentsTest.text;
import static com.allator.PresentsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PointsHistoryTest {

	@Test
	public void theHistoryShowsEachTypeAndAReceiptsImageOpens() {
		Host host = PresentsTest.signedIn();
		// a receipt photographed, as the photo job sends it
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 60 × 120 PNG is sent through ReceiptLoader to "receipt/send" as the photographed
		// receipt.
		Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		new ReceiptLoader(host.app()).send(new ByteArrayInputStream(png.toByteArray()), "receipt/send", null, null);
		// a present bought, its code left for later
		PresentsTest.presentsTab(host);
		PresentsTest.openPresent(host, "Книга на выбор");
		PresentsTest.pay(host);
		// After paying, the code dialog tagged "3" is cancelled, which leaves the present
		// unactivated and UserBonusActivity on top.
		assertTrue(host.until(() -> dialogView(host, "3", R.id.buttonCancel) != null));
		dialogView(host, "3", R.id.buttonCancel).performClick();
		host.run();
		assertEquals(UserBonusActivity.class, host.top().getClass());
		host.back();

		// The ordinal of MenuRecordType.My is used as the drawer position of "My".
		clickItem(host, R.id.listViewMainMenu, MenuRecordType.My.ordinal());
		assertEquals(TransactProfileActivity.class, host.top().getClass());
		// Position 1 of the profile menu opens the transactions list.
		clickItem(host, R.id.listViewTransactionMenu, 1);
		assertEquals(UserTransactionsActivity.class, host.top().getClass());
		// More than two rows means the entries have loaded before their titles are read.
		assertTrue(host.until(() -> titles(host, R.id.listViewTransaction).size() > 2));
		List<String> shown = titles(host, R.id.listViewTransaction);
		assertTrue(shown.contains("Книга на выбор"));
		assertTrue(shown.contains(host.top().getString(R.string.handy_correction)));
		int receipt = shown.indexOf(host.top().getString(R.string.charge_for_buying));
		ListView list = host.top().findViewById(R.id.listViewTransaction);
		// The row view is built from the adapter directly, so it does not need to be laid out.
		String info = text(list.getAdapter().getView(receipt, null, list).findViewById(R.id.textViewInfo)).toString();
		// The receipt's info must contain the current month's name from localized_months and end
		// with "На проверке".
		String month = host.top().getResources().getStringArray(R.array.localized_months)[Calendar.getInstance().get(Calendar.MONTH)];
		assertTrue(info, info.contains(" " + month + " ") && info.endsWith("На проверке"));

		clickItem(host, R.id.listViewTransaction, receipt);
		assertEquals(ReceiptViewActivity.class, host.top().getClass());
		ImageView image = host.top().findViewById(R.id.imageViewReceipt);
		// The test waits until the image view holds a BitmapDrawable before checking its bitmap.
		assertTrue(host.until(() -> image.getDrawable() instanceof BitmapDrawable));
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}
}
