/*
 * Tests the Presents tab's video button. tapVideo clicks the navigation view tagged "Presents",
 * then the first view whose content description contains the button's text. A guest must land on
 * NoregActivity with "Presents" saved as "tabAfterLogin". A signed-in member must start
 * VideoCaptureActivity for result with request code 111, a CaptureConfiguration extra, and an
 * output file of digits plus ".mp4" in the "allator" folder of external storage. After the host
 * runs, that screen must have been reached, the file must exist, and main must be back on top.
 */
package com.allator;

import android.os.Environment;
import android.view.View;

import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.NoregActivity;
import com.allator.ui.utils.Utils;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {

	/** Opens the Presents tab and taps its video button. */
	static void tapVideo(Host host, MainActivity main) {
		main.findViewById(R.id.navRootLayout).findViewWithTag("Presents").performClick();
		host.run();
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches content descriptions rather than visible
		// text, so the button is found by its description.
		main.getWindow().getDecorView().findViewsWithText(found, "Снять видео чека", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
	}

	@Test
	public void aMemberRecordsAVideoAndAGuestIsAskedToJoin() {
		Host host = new Host(false);
		MainActivity main = host.pastTutorial();
		tapVideo(host, main);
		host.run();
		assertEquals(NoregActivity.class, host.top().getClass());
		assertEquals("Presents", Utils.loadString(main, "tabAfterLogin"));
		host.back();

		host.signIn(9000000003L);
		tapVideo(host, main);
		// peek reads the latest activity started for result without removing it from the shadow's
		// queue.
		ShadowActivity.IntentForResult capture = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(111, capture.requestCode);
		assertEquals(VideoCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
		assertTrue(capture.intent.getSerializableExtra(VideoCaptureActivity.EXTRA_CAPTURE_CONFIGURATION) instanceof CaptureConfiguration);
		File video = new File(capture.intent.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "allator"), video.getParentFile());
		assertTrue(video.getName().matches("\\d+\\.mp4"));
		// The host runs after the start is inspected. reached is checked by simple class name, and
		// the output file must exist afterwards.
		host.run();
		assertTrue(host.reached.contains("VideoCaptureActivity"));
		assertTrue(video.exists());
		assertEquals(main, host.top());
	}
}
