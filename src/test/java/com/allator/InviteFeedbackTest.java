/*
 * Drives the invite and feedback screens through Host as a user would, against the server Host
 * starts, and checks what happens in the dialogs shown and in Host.serverLog, which holds each
 * line the server logs. Each test builds its own Host, passes the tutorial and reaches its screen
 * from MainActivity; the static helpers type into the phone mask, write small photo files, pick
 * from a screen's popup and read the latest dialog's text.
 */
package com.allator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.allator.ui.activities.FeedbackActivity;
import com.allator.ui.activities.InviteActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.TransactProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFeedbackTest {

	/**
	 * Runs first so the request behind the dialog finishes and the dialog is shown; a second call
	 * with nothing new reads the same latest dialog again, which the feedback test relies on.
	 */
	static String dialogText(Host host) {
		host.run();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewDescription)).getText().toString();
	}

	/** Rubs out the number and types this one into the +7 mask key by key, as the keyboard does. */
	static void typePhone(EditText phone, String digits) {
		// Stops at length 3, so the first three characters (the mask's prefix) stay and everything
		// after them goes one character at a time, as backspace would.
		while (phone.length() > 3)
			phone.getText().delete(phone.length() - 1, phone.length());
		phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Inserts one digit at a time at the cursor instead of setting the whole text, so whatever
		// watches the field sees each key separately.
		for (char c : digits.toCharArray())
			phone.getText().insert(phone.getSelectionStart(), String.valueOf(c));
	}

	@Test
	public void anInvitationIsSentASecondToTheSameNumberRefusedAndTheNextNumberInvited() {
		Host host = new Host(false);
		host.pastTutorial();
		TransactProfileActivity profile = ProfileTest.openProfile(host.signIn(9000000003L));
		((ListView) profile.findViewById(R.id.listViewTransactionMenu)).performItemClick(null, 3, 0);
		InviteActivity invite = host.run().waitFor(InviteActivity.class);
		// a number typed and then changed for another is checked and invited anew
		typePhone(invite.findViewById(R.id.editTextPhone), "9165550000");
		typePhone(invite.findViewById(R.id.editTextPhone), "9161234567");
		TextView message = invite.findViewById(R.id.textViewMessage);
		// The message text appears only after the number is checked; until waits up to 30 s and
		// returns false if it never comes, failing the assertion.
		assertTrue(host.until(() -> message.getText().toString().contains("приглашает тебя")));
		invite.invite(null);
		assertEquals(invite.getString(R.string.invite_sent), dialogText(host));
		// The expected line is +7 followed by the ten typed digits, then the trimmed message, so
		// it matches only if the server sent exactly the text shown on screen.
		assertTrue(Host.serverLog.contains("SMS to +79161234567: " + message.getText().toString().trim()));

		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
		typePhone(invite.findViewById(R.id.editTextPhone), "9161234567");
		assertEquals("Этот номер уже приглашён", dialogText(host));
		// the next number typed after a refused one is checked and invited
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
		typePhone(invite.findViewById(R.id.editTextPhone), "9167654321");
		host.run();
		invite.invite(null);
		assertEquals(invite.getString(R.string.invite_sent), dialogText(host));
		assertTrue(Host.serverLog.contains("SMS to +79167654321: " + message.getText().toString().trim()));
	}

	/**
	 * Writes an 80×60 JPEG of one solid colour to the cache folder and returns its file Uri;
	 * callers name it by the colour, so 0xffff0000, a negative int, gives "-65536.jpg".
	 */
	static Uri photo(Activity activity, String name, int color) throws IOException {
		File file = new File(activity.getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	static void pick(Activity activity, String popup, int position) {
		((ListPopupWindow) ReflectionHelpers.getField(activity, popup)).getListView().performItemClick(null, position, 0);
	}

	@Test
	public void feedbackAboutAShopWithTwoPhotosGetsATicket() throws IOException {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		host.signIn(9000000003L);
		main.openFeedBackActivity(null);
		FeedbackActivity feedback = host.run().waitFor(FeedbackActivity.class);
		host.click(R.id.textViewMessageType);
		pick(feedback, "listPopupWindow", 3);
		((EditText) feedback.findViewById(R.id.editTextSearch)).setText("Moda");
		host.run();
		pick(feedback, "listPopupWindowPlace", 0);
		((EditText) feedback.findViewById(R.id.editTextEmail)).setText("anna@example.org");
		feedback.sendFeed(null);
		assertEquals(feedback.getString(R.string.feedback_message_empty), dialogText(host));

		shadowOf(host.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
		// Each pass starts the chooser, runs, then hands the activity a chooser result whose data
		// is a new file; three colours give three different files.
		for (int color : new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff }) {
			feedback.addPhoto(null);
			host.run();
			shadowOf(feedback).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK,
					new Intent().setData(photo(feedback, color + ".jpg", color)));
		}
		android.view.ViewGroup photos = feedback.findViewById(R.id.photoLayout);
		// Deletes the second of the three photos, leaving two, which the logged "2 photo(s)" then
		// checks.
		photos.getChildAt(1).findViewById(R.id.deletePhotoButton).performClick();
		((EditText) feedback.findViewById(R.id.editTextMessage)).setText("Мало примерочных");
		feedback.sendFeed(null);
		// The ticket is every digit in the dialog text joined together, e.g. "... 42 ..." gives
		// "42"; the next assertion holds only if the formatted message has no other digits.
		String ticket = dialogText(host).replaceAll("\\D", "");
		assertEquals(feedback.getString(R.string.feedback_uploaded_message, ticket), dialogText(host));
		assertTrue(Host.serverLog.toString(), Host.serverLog.stream().anyMatch(line -> line.matches("feedback ticket " + ticket
				+ " from anna@example.org: type 'Отзыв о магазине', shop 'Moda Nova', 2 photo\\(s\\) of \\d+ bytes, text: Мало примерочных")));
	}

	@Test
	public void aCameraPhotoIsAttachedAlsoWhenTheScreenWasRecreatedMeanwhile() throws IOException {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		main.openFeedBackActivity(null);
		FeedbackActivity feedback = host.run().waitFor(FeedbackActivity.class);
		shadowOf(host.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
		Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		host.camera(shot);
		feedback.addPhoto(null);
		// Peeks instead of taking, so the chooser stays queued; its first initial intent is the
		// camera intent that carries the output Uri.
		Intent chooser = shadowOf(feedback).peekNextStartedActivity();
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		try (java.io.OutputStream out = feedback.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the system recreates the screen while the camera app is in front
		feedback = (FeedbackActivity) host.recreate().top();
		// The chooser result carries no data and goes to the recreated instance; a single photo
		// row shows it attached the file written to the output Uri.
		shadowOf(feedback).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(1, ((android.view.ViewGroup) feedback.findViewById(R.id.photoLayout)).getChildCount());
	}
}
