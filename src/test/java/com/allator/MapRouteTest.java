/*
 * Checks the map through the app's own screens. A place opened from its details is centred and
 * highlighted on the map, and a search with no match clears the highlight. A route picked through
 * the A and B screens follows the expected corridor points. Native graphics mode lets the tests
 * count drawn pixels and lets Host write screenshots, which both tests ask for by passing true.
 */
package com.allator;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.beans.MenuRecordType;
import com.allator.beans.Place;
import com.allator.beans.PlaceCategory;
import com.allator.beans.Point;
import com.allator.beans.RoutePoint;
import com.allator.beans.Status;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.PlaceDetailsActivity;
import com.allator.ui.fragments.MapFragment;
import com.allator.ui.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapRouteTest {

	/** Taps the row with this title on the top screen's list of categories or places. */
	static void pick(Host host, String title) {
		// Each row holds either a Place or a PlaceCategory and is matched by its title; the first
		// match is clicked and Host runs until quiet, and no match fails the test.
		ListView list = host.top().findViewById(R.id.listViewPlaces);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (title.equals(item instanceof Place ? ((Place) item).getTitle() : ((PlaceCategory) item).getTitle())) {
				list.performItemClick(list.getChildAt(i), i, i);
				host.run();
				return;
			}
		}
		throw new AssertionError("no " + title);
	}

	/** How many of the map's pixels have the floor's colour for a selected place. */
	static int highlighted(MapView map) {
		// Draws the map at its laid-out size into a new bitmap and counts only pixels exactly
		// equal to the highlight colour, so blended edge pixels are not counted; a map with zero
		// width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == 0xFFFFB300)
					count++;
		return count;
	}

	@Test
	public void theMapShowsARequestedPlaceAndASearchWithNoMatchHighlightsNothing() {
		Host host = new Host(true);
		MainActivity main = PlacesTest.openTab(host, MenuRecordType.Places);
		host.click(R.id.tooltipLayoutPlace);
		ListView list = main.findViewById(R.id.listViewPlaces);
		assertEquals("BookHouse", ((Place) list.getItemAtPosition(1)).getTitle());
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.waitFor(PlaceDetailsActivity.class).gotoMap(null);
		host.waitFor(MainActivity.class);
		// Keeps running for at least 1000 ms of the looper's clock, so posts delayed after the
		// return to MainActivity take effect before the map tab is opened.
		host.run(1000);
		host.click(R.id.tooltipLayoutMap);
		host.shot();

		MapView map = main.findViewById(R.id.mapView);
		// Within one pixel of the view's centre in both axes, i.e. the map is centred on this
		// place's point.
		float[] centre = map.getPointByPlace(3);
		assertEquals(map.getWidth() / 2f, centre[0], 1);
		assertEquals(map.getHeight() / 2f, centre[1], 1);
		assertTrue(highlighted(map) > 0);
		host.click(R.id.imageButtonSearchMap);
		((EditText) main.findViewById(R.id.editTextSearch)).setText("zzzz");
		host.run();
		assertEquals(0, highlighted(map));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRouteFromAToBChosenOnTheirScreensFollowsTheCorridors() throws Exception {
		Host host = new Host(true);
		MainActivity main = PlacesTest.openTab(host, MenuRecordType.Map);
		host.click(R.id.tooltipLayoutMap);
		host.click(R.id.fabRoute);
		host.click(R.id.layoutA);
		pick(host, "Одежда и обувь");
		pick(host, "Moda Nova");
		host.click(R.id.layoutB);
		((EditText) host.top().findViewById(R.id.editTextSearch)).setText("bo");
		host.run();
		pick(host, "BookHouse");
		assertEquals("Moda Nova", ((TextView) main.findViewById(R.id.editTextA)).getText().toString());
		MapFragment fragment = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
		View routeBar = main.findViewById(R.id.routeToolBar);
		assertTrue(host.until(() -> routeBar.getVisibility() == View.VISIBLE));
		host.shot();

		// Reads MapFragment's private route by reflection; one RoutePoint is expected, and its
		// path points become "x,y" strings, so (225.0, 300.0) turns into "225,300".
		java.lang.reflect.Field field = MapFragment.class.getDeclaredField("route");
		field.setAccessible(true);
		List<RoutePoint> route = (List<RoutePoint>) field.get(fragment);
		assertEquals(1, route.size());
		List<String> path = new ArrayList<>();
		for (Object point : route.get(0).getPathList())
			path.add((int) ((Point) point).getX() + "," + (int) ((Point) point).getY());
		// from Moda Nova's door down to the corridor, along it past the escalator, up to BookHouse's door
		assertEquals("[225,300, 225,350, 475,350, 600,350, 725,350, 725,300]", path.toString());
		// the route loaded again: the earlier route's marker stops
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
		// sendBroadcastSync delivers to the receivers at once, so the animator set can be checked
		// right after each send without running Host.
		broadcasts.sendBroadcastSync(new Intent(ActionsEnum.LoadRoute.name()));
		Animator first = ReflectionHelpers.getField(main.findViewById(R.id.mapView), "animatorSet");
		assertTrue(first.isRunning());
		broadcasts.sendBroadcastSync(new Intent(ActionsEnum.LoadRoute.name()));
		assertFalse(first.isRunning());
		main.closeRoute(null);
		assertEquals(View.GONE, routeBar.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mapToolBar).getVisibility());

		// the screen restored by the system while the map is loaded anew shows the blank splash
		Status status = DaoUtils.readStatus();
		status.setMap1UpdatedDone(false);
		DaoUtils.writeStatus(status);
		// Clearing the map-updated flag in the stored Status before recreating makes the restored
		// screen treat the map as still loading.
		host.recreate();
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.rootLayout).findViewById(R.id.splashLayoutBlank).getVisibility());
	}
}
