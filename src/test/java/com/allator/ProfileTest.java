/*
 * Tests that profile edits, notification subscriptions and liked or disliked shops are sent to the
 * server and shown again when reloaded. openProfile taps the drawer's last item to reach the
 * profile screen. drag imitates dragging a shop logo from the choice column by calling a target
 * column's drag listener with a synthetic drop, and shown reads the shop ids a column lists. Each
 * test signs in the same account before acting.
 */
package com.allator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import com.allator.beans.AvailableFavorite;
import com.allator.beans.Favorite;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.ui.activities.FavoriteMasterActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.SettingsActivity;
import com.allator.ui.activities.TransactProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Signs in past the tutorial and opens the drawer's "My". */
	static TransactProfileActivity openProfile(Host host) {
		MainActivity main = host.waitFor(MainActivity.class);
		ListView menu = main.findViewById(R.id.listViewMainMenu);
		// The profile is the drawer's last item, so position getCount() - 1 is clicked.
		menu.performItemClick(null, menu.getCount() - 1, 0);
		host.run();
		return host.waitFor(TransactProfileActivity.class);
	}

	@Test
	public void profileChangesComeBackOnTheNextLoad() throws Exception {
		Host host = new Host(false);
		host.pastTutorial();
		TransactProfileActivity profile = openProfile(host.signIn(9000000003L));
		((EditText) profile.findViewById(R.id.editTextName)).setText("А");
		// Saving with the name "А" and no email is answered with the user_not_filled message in
		// the latest dialog.
		profile.saveProfile(null);
		host.run();
		assertEquals(profile.getString(R.string.user_not_filled),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewDescription)).getText().toString());
		((EditText) profile.findViewById(R.id.editTextName)).setText("Анна Петрова");
		((EditText) profile.findViewById(R.id.editTextEmail)).setText("anna@example.org");
		host.click(R.id.spinnerDate);
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		((kankan.wheel.widget.WheelView) picker.findViewById(R.id.day)).setCurrentItem(4);
		((kankan.wheel.widget.WheelView) picker.findViewById(R.id.month)).setCurrentItem(2);
		((kankan.wheel.widget.WheelView) picker.findViewById(R.id.year)).setCurrentItem(1990 - 1917);
		// Wheel items are zero-based: day item 4 is the 5th, month item 2 is March, and year item
		// 73 is 1917 + 73 = 1990, as asserted below.
		picker.findViewById(R.id.buttonOK).performClick();

		// A 64 × 64 JPEG written to the cache directory is used as the chosen avatar.
		File photo = new File(profile.getCacheDir(), "face.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(host.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
		host.click(R.id.imageViewAvatar);
		// The chooser's result is delivered directly with the file's URI, as if the user had
		// picked it.
		shadowOf(profile).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		profile.saveProfile(null);
		// Runs 1000 ms so that the save with the photo completes before back is pressed.
		host.run(1000);

		host.back();
		profile = openProfile(host);
		// The name is checked on the reopened screen, and the other fields in the locally stored
		// user info.
		UserInfo user = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
		assertEquals("Анна Петрова", ((EditText) profile.findViewById(R.id.editTextName)).getText().toString());
		assertEquals("anna@example.org", user.getEmailNew());
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(user.getBirthday());
		assertEquals(5, birthday.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
		assertEquals(1990, birthday.get(Calendar.YEAR));
		// The stored avatar path must contain "/avatar/", and the actual value is shown if it does
		// not.
		assertTrue(user.getAvatar(), user.getAvatar().contains("/avatar/"));
	}

	@Test
	public void savedSubscriptionsAreLoadedAgain() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		host.signIn(9000000003L);
		main.openSettingsActivity(null);
		SettingsActivity settings = host.run().waitFor(SettingsActivity.class);
		// The initial states are kept, so the checks hold whichever way the account started.
		boolean sms = ((CheckedTextView) settings.findViewById(R.id.checkedTextViewSMS)).isChecked();
		boolean email = ((CheckedTextView) settings.findViewById(R.id.checkedTextViewEmail)).isChecked();
		host.click(R.id.checkedTextViewSMS);
		settings.findViewById(R.id.buttonSave).performClick();
		// paused and resumed before the reply, the screen claims nothing; the reply that comes while
		// it is in the background is shown on its return
		host.stack.get(host.stack.size() - 1).controller.pause().resume();
		// Executing pending transactions makes any dialog queued by the resumed screen visible to
		// the lookup below.
		settings.getSupportFragmentManager().executePendingTransactions();
		assertNull(settings.getSupportFragmentManager().findFragmentByTag("dialog"));
		// The screen then goes to the background; the reply's dialog shown on its return is
		// confirmed, which closes the settings.
		host.away();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
		host.run();
		assertTrue(settings.isDestroyed());

		main.openSettingsActivity(null);
		settings = host.run().waitFor(SettingsActivity.class);
		// SMS must come back toggled and email unchanged.
		assertEquals(!sms, ((CheckedTextView) settings.findViewById(R.id.checkedTextViewSMS)).isChecked());
		assertEquals(email, ((CheckedTextView) settings.findViewById(R.id.checkedTextViewEmail)).isChecked());
	}

	/** Drags the logo of the choice column's first shown shop to a column, as the touch and the drop do. */
	static int drag(FavoriteMasterActivity master, int column) {
		ListView choice = master.findViewById(R.id.listViewFavChoice);
		View logo = choice.getChildAt(0).findViewById(R.id.imageViewItem);
		// The shop's id comes from the logo's list position and is returned so the test can look
		// for it in the target column later.
		int id = ((AvailableFavorite) choice.getItemAtPosition(choice.getPositionForView(logo))).getId();
		// A touch on the logo comes before the drop, as in a real drag.
		logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// DragEvent offers no public way to build one, so it is created and its action set to
		// ACTION_DROP by reflection.
		DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
		ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
		View target = master.findViewById(column);
		// The column's drag listener is read from View's private listener info and called directly
		// with the drop.
		View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
		listener.onDrag(target, drop);
		return id;
	}

	static List<Integer> shown(FavoriteMasterActivity master, int column) {
		ListView list = master.findViewById(column);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			ids.add(((Favorite) list.getItemAtPosition(i)).getId());
		return ids;
	}

	@Test
	public void aLikedAndADislikedShopComeBackInTheirColumns() {
		Host host = new Host(false);
		host.pastTutorial();
		openProfile(host.signIn(9000000003L));
		// a turn of the phone opens no other screen over the profile
		host.recreate();
		// A null peekNextStartedActivity means recreation started no screen on top of the profile.
		assertNull(shadowOf(host.app()).peekNextStartedActivity());
		TransactProfileActivity profile = host.run().waitFor(TransactProfileActivity.class);
		ListView menu = profile.findViewById(R.id.listViewTransactionMenu);
		// Position 2 of the profile menu opens the favorites master.
		menu.performItemClick(null, 2, 0);
		FavoriteMasterActivity master = host.run().waitFor(FavoriteMasterActivity.class);
		host.until(() -> ((ListView) master.findViewById(R.id.listViewFavChoice)).getChildCount() > 1);
		// The first shown shop goes to the accepted column, then the next one left first goes to
		// the rejected column, with a run between so the list updates.
		int liked = drag(master, R.id.listViewAccepted);
		host.run();
		int disliked = drag(master, R.id.listViewRejected);
		host.run(500);
		host.back();

		// a new install of the app knows no shops: the columns come from the server
		DaoUtils.getDbHelper().getFavoriteDao().delete(DaoUtils.readAvailabledFavorites());
		// With the local shops and both liked and disliked lists deleted, the columns can only be
		// filled from the server.
		DaoUtils.getDbHelper().getUserFavoriteDao().delete(DaoUtils.readLikedFavorites());
		DaoUtils.getDbHelper().getUserFavoriteDao().delete(DaoUtils.readDislikedFavorites());
		menu.performItemClick(null, 2, 0);
		FavoriteMasterActivity again = host.run().waitFor(FavoriteMasterActivity.class);
		// Waits until the liked shop is back before checking each column.
		host.until(() -> shown(again, R.id.listViewAccepted).contains(liked));
		assertTrue(shown(again, R.id.listViewAccepted).contains(liked));
		assertTrue(shown(again, R.id.listViewRejected).contains(disliked));
		assertFalse(shown(again, R.id.listViewAccepted).contains(disliked));
	}
}
