/*
 * Drives the receipt-photo flow under Robolectric's native graphics. receipt draws text lines onto
 * a white bitmap, which is handed to host.camera before the shutter text is clicked. The test
 * checks the recognized sum, place and date on PhotoRecognizeResActivity, confirms it, and reads
 * the credited transaction back from the history screen. A blank photo must instead give the
 * rec_nothing message. A second test runs TessIntentService directly on a PNG of a drawn receipt
 * and collects the text from its TessResult local broadcast. ReceiptQrTest reuses receiptButton,
 * dialog and history from here.
 */
package com.allator;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.beans.MenuRecordType;
import com.allator.beans.Transaction;
import com.allator.loaders.ActionsEnum;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.PhotoRecognizeResActivity;
import com.allator.ui.activities.PhotoTutorialActivity;
import com.allator.ui.activities.UserTransactionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas actually render text into the bitmap, which the text
 * recognition in these tests has to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptPhotoTest {

	/** The mall's place with a Cyrillic title: the Russian OCR model reads the Latin shop names as Cyrillic. */
	static final String SHOP = "Стойка информации";

	/** A receipt photo: each line in large black letters on white. */
	static Bitmap receipt(String... lines) {
		// The width is fixed at 900. The height is 120 plus 110 per line, so three lines give
		// 900×450 and no lines give a blank 900×120 image.
		Bitmap bitmap = Bitmap.createBitmap(900, 120 + 110 * lines.length, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(64);
		for (int i = 0; i < lines.length; i++)
			canvas.drawText(lines[i], 60, 140 + 110 * i, paint);
		return bitmap;
	}

	/** The signed-in user allows storage and camera, opens the Presents tab and presses the receipt button. */
	static void receiptButton(Host host, MainActivity main) {
		// Storage and camera are granted up front, so no permission request interrupts the flow.
		shadowOf(host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		((ListView) main.findViewById(R.id.listViewMainMenu)).performItemClick(null, MenuRecordType.Bonuses.ordinal(), 0);
		// The Bonuses entry is clicked by its enum ordinal as the list position. The host then
		// runs queued work before the receipt button is clicked.
		host.run();
		host.click(R.id.fabReceipt);
	}

	/**
	 * Clicks the first view on the top screen whose text contains the given text
	 * (case-insensitive, per findViewsWithText). If nothing matches, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	static void clickText(Host host, String text) {
		ArrayList<View> views = new ArrayList<>();
		host.top().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
		host.run();
	}

	/** The text of the message dialog on the top screen, after it is closed with OK. */
	static String dialog(Host host) {
		// Waits for a fragment tagged "dialog" on whatever activity is on top. The result of until
		// is not checked, so a missing dialog surfaces as a NullPointerException on the next line.
		host.until(() -> ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("dialog") != null);
		View dialog = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("dialog").getView();
		String text = ((TextView) dialog.findViewById(R.id.textViewDescription)).getText().toString();
		// OK is pressed after the text is read, so successive calls read successive dialogs, as
		// ReceiptQrTest does with its two messages.
		dialog.findViewById(R.id.buttonOK).performClick();
		host.run();
		return text;
	}

	/** The points history as the profile's history screen shows it. */
	static List<Transaction> history(Host host, MainActivity main) {
		// Opens the history from main and returns the adapter's items as Transaction objects. It
		// then goes back, leaving the caller on main again. Callers treat item 0 as the newest
		// credit.
		main.startActivity(new Intent(main, UserTransactionsActivity.class));
		ListView list = host.waitFor(UserTransactionsActivity.class).findViewById(R.id.listViewTransaction);
		// The adapter is set only once the data has loaded, so this wait comes before the count is
		// read.
		host.until(() -> list.getAdapter() != null);
		List<Transaction> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add((Transaction) list.getAdapter().getItem(i));
		host.back();
		return shown;
	}

	@Test
	public void aReceiptPhotoIsReadConfirmedAndCreditedAndABlankOneIsNot() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		host.signIn(9000000003L);
		receiptButton(host, main);
		host.waitFor(PhotoTutorialActivity.class);
		host.camera(receipt(SHOP, "Кассовый чек", "12.03.2024 14:25", "ИТОГ 1234.50"));
		clickText(host, "Сфотографировать");

		PhotoRecognizeResActivity res = host.waitFor(PhotoRecognizeResActivity.class);
		// The sum is shown with a currency suffix. The date is shown as date, then the R.string.in
		// text, then time.
		assertEquals("1234.50 руб", ((TextView) res.findViewById(R.id.textViewSum)).getText().toString());
		assertEquals(SHOP, ((TextView) res.findViewById(R.id.textViewPlace)).getText().toString());
		assertEquals("12.03.2024" + res.getString(R.string.in) + "14:25", ((TextView) res.findViewById(R.id.textViewDate)).getText().toString());
		// All three check boxes are ticked before confirm is called.
		host.click(R.id.checkBoxSum).click(R.id.checkBoxPlace).click(R.id.checkBoxDate);
		// confirmed, the user leaves the app before the reply comes, and comes back to the message
		res.confirm(null);
		host.away();
		// The sent message must still be shown after the user returns, and main must be on top
		// once it is closed.
		assertEquals(res.getString(R.string.bill_sent_message), dialog(host));
		assertEquals(MainActivity.class, host.top().getClass());
		Transaction credited = history(host, main).get(0);
		// The newest history entry must carry 61 points and the place drawn as the receipt's first
		// line.
		assertEquals(61, credited.getTrValue());
		assertEquals(SHOP, credited.getPlace().getTitle());

		receiptButton(host, main);
		// An empty receipt() is a blank white 900×120 image. It must yield the rec_nothing message
		// rather than a result screen.
		host.camera(receipt());
		clickText(host, "Сфотографировать");
		assertEquals(main.getString(R.string.rec_nothing), dialog(host));
	}

	@Test
	public void tessIntentServiceReadsTheSumOfADrawnReceipt() throws Exception {
		Host host = new Host(false);
		List<String> read = new ArrayList<>();
		// The receiver keeps the "data" extra of every TessResult local broadcast, in order of
		// arrival.
		LocalBroadcastManager.getInstance(host.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				read.add(intent.getStringExtra("data"));
			}
		}, new IntentFilter(ActionsEnum.TessResult.name()));
		// The PNG is written to app-private files under the same name that is passed as the
		// "filename" extra below.
		try (FileOutputStream out = host.app().openFileOutput("bitmap.png", Context.MODE_PRIVATE)) {
			receipt(SHOP, "12.03.2024 14:25", "ИТОГ 1234.50").compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		host.app().startService(new Intent(host.app(), TessIntentService.class).putExtra("filename", "bitmap.png"));
		assertTrue(host.until(() -> !read.isEmpty()));
		// Only the sum has to appear in the recognized text. On failure, the assertion message
		// shows the whole text.
		assertTrue(read.get(0), read.get(0).contains("1234.50"));
	}
}
