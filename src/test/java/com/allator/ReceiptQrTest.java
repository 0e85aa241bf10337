/*
 * Tests the QR receipt flow. scanned encodes a string as a 400×400 QR code with ZXing, renders it
 * to opaque pixels and decodes it back, producing the Result the scanner would hand on. scan opens
 * the receipt button through ReceiptPhotoTest, presses the scan button, and passes that Result to
 * ScanActivity.handleResult. The test collects messages from the "stub.server" logger, scans a
 * receipt code and checks the two dialogs in order. It then answers the shop poll, finds the
 * logged poll, and checks the credited transaction. A plain web link must be refused.
 */
package com.allator;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allator.beans.Transaction;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.ScanActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static com.allator.ReceiptPhotoTest.dialog;
import static com.allator.ReceiptPhotoTest.history;
import static com.allator.ReceiptPhotoTest.receiptButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReceiptQrTest {

	/** What the scanner hands on: the code drawn as a QR image and decoded from that image. */
	static Result scanned(String text) throws Exception {
		// BitMatrix.get takes x then y. Pixel index i maps to x = i % 400 and y = i / 400 in
		// row-major order, so i = 401 is (1,1). Set modules become opaque black and clear ones
		// opaque white.
		BitMatrix matrix = new QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
		int[] pixels = new int[400 * 400];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = matrix.get(i % 400, i / 400) ? 0xFF000000 : 0xFFFFFFFF;
		// HybridBinarizer thresholds the luminance back to bits. Decoding the image gives the
		// Result a real scan would produce, and decode throws NotFoundException if no code is
		// found.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels))));
	}

	static ScanActivity scan(Host host, MainActivity main, String code) throws Exception {
		receiptButton(host, main);
		host.click(R.id.buttonScan);
		ScanActivity scan = host.waitFor(ScanActivity.class);
		// The decoded Result is handed to handleResult directly, in place of a camera frame.
		scan.handleResult(scanned(code));
		host.run();
		return scan;
	}

	@Test
	public void aScannedReceiptIsCreditedAndItsShopRatedAndAnotherCodeRefused() throws Exception {
		// A CopyOnWriteArrayList lets publish add entries while the assertion below streams and
		// prints the list.
		List<String> serverLog = new CopyOnWriteArrayList<>();
		Host host = new Host(false);
		Logger.getLogger("stub.server").addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Only each record's raw message string is kept, with no formatting applied.
				serverLog.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		MainActivity main = host.pastTutorial();
		host.signIn(9000000171L);
		// A receipt code in key=value form, which must be accepted and credited.
		ScanActivity scan = scan(host, main, "t=20240312T1425&s=1234.50&fn=9999078900001103&i=4711&fp=2817391&n=1");
		// Two dialogs come in this order: success without confirmation, then the sent message.
		// Each dialog() call reads one and closes it.
		assertEquals(scan.getString(R.string.scan_success_wout_confirm), dialog(host));
		assertEquals(scan.getString(R.string.qr_sent_message), dialog(host));
		// The poll layout appears only after the reply. Its title is the poll_buy_in format filled
		// with the shop name "BookHouse".
		assertTrue(host.until(() -> scan.findViewById(R.id.questLayout).getVisibility() == View.VISIBLE));
		assertEquals(String.format(scan.getString(R.string.poll_buy_in), "BookHouse"), ((TextView) scan.findViewById(R.id.textViewTitle)).getText().toString());
		((RatingBar) scan.findViewById(R.id.ratingBarPoll)).setRating(4);
		((EditText) scan.findViewById(R.id.editTextComment)).setText("Вежливо");
		host.click(R.id.buttonOk);
		assertEquals(scan.getString(R.string.poll_dialog_text), dialog(host));
		assertEquals(MainActivity.class, host.top().getClass());
		// The regex accepts any poll and receipt numbers but requires rating 4 and the typed
		// comment. On failure, the whole log is printed.
		assertTrue(serverLog.toString(), serverLog.stream().anyMatch(m -> m.matches("poll \\d+ of receipt \\d+: rating 4, comment: Вежливо")));
		Transaction credited = history(host, main).get(0);
		// The credit is 61 points at BookHouse, the shop the poll named.
		assertEquals(61, credited.getTrValue());
		assertEquals("BookHouse", credited.getPlace().getTitle());

		// A URL decodes as a valid QR code but is not a receipt code, so its own refusal message
		// is expected.
		scan(host, main, "https://shop.example/app");
		assertEquals("Это не QR-код кассового чека", dialog(host));
	}
}
