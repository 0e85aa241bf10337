/*
 * Builds the indoor map screen or a parking screen inside a BaseActivity and keeps the toolbars,
 * floor title and search popups in step with it. The setters store state, and setView then reads
 * it to choose and commit a fragment, so they must be called before setView. For the map, setView
 * creates the MapFragment that the floor chooser, the place popup and search() later reload or
 * highlight, so those paths depend on setView having run with type 1. MapFragment sends mode
 * changes back as text, and switchToolbar turns them into toolbar visibility. Most handlers catch
 * any exception and show a generic error message.
 */
package com.allator.ui.mvp.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allator.R;
import com.allator.beans.AMap;
import com.allator.beans.Place;
import com.allator.dao.DaoUtils;
import com.allator.ui.InterchangeListener;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.adapters.ListPopupAdapter;
import com.allator.ui.fragments.MapFragment;
import com.allator.ui.fragments.ParkingFragment;
import com.allator.ui.fragments.ParkingSetFragment;
import com.allator.ui.mvp.MapParkingView;
import com.allator.ui.utils.MapMode;
import com.allator.ui.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class MapParkingViewImplM5 implements MapParkingView {

    private BaseActivity context;
    private MapFragment mapFragment;
    /**
     * Screen selector read by setView: 1 builds the map, and any other value builds a parking
     * screen. It also picks the selected nav button, at index type - 1.
     */
    private int type;
    private int placeId;
    private String mapCode;
    private String parkingId;
    /**
     * Parking values from setParkingData. setView opens ParkingSetFragment only when both are
     * non-null, and ParkingFragment otherwise.
     */
    private String num, numUpdated;
    private boolean routeTo;
    /**
     * 1-based number of the floor whose map is loaded. It is set from a chosen place, the floor
     * chooser, a tag search or setFloor.
     */
    private int floor;
    private List<View> navViewList;
    /**
     * Floor titles indexed from 0, so changeTitle(n - 1) shows the title of floor n.
     */
    private String[] floors;
    private boolean showBackButton;

    private String searchString;
    private ListPopupWindow mapFloorListPopupWindow, placesListPopupWindow;
    /**
     * Title search results behind placesListPopupWindow. A click at position i reads
     * placeList.get(i), so this list must stay in the same order as the titles given to the
     * adapter.
     */
    private List<Place> placeList;

    public MapParkingViewImplM5(final BaseActivity context) {
        this.context = context;

        floors = context.getResources().getStringArray(R.array.floors);

        mapFloorListPopupWindow = new ListPopupWindow(context);
        mapFloorListPopupWindow.setContentWidth(Utils.getFullWidth(context));

        placesListPopupWindow = new ListPopupWindow(context);
        placesListPopupWindow.setContentWidth(Utils.getFullWidth(context));

        placesListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Place place = placeList.get(position);
                    // The map is reloaded only when the place is on another floor. A place on the
                    // current floor is just highlighted, with no reload.
                    if (place.getFloor() != floor) {
                        floor = place.getFloor();
                        setFloor(place.getFloor());
                        AMap aMap = DaoUtils.readMap(floor);
                        mapFragment.setData(aMap);
                        mapFragment.showData();
                    }
                    // Stores the id before forwarding it, so the field and the fragment agree on
                    // the selected place.
                    setSelectedPlaceId(place.getId());
                    mapFragment.setSelectedPlaceId(placeId);
                    mapFragment.highlightAndShiftToPlace(2F);

                    changeTitle(floor - 1);
                    placesListPopupWindow.dismiss();
                } catch (Exception ex) {
                    context.showMessage(context.getString(R.string.error), context.getString(R.string.request_to_developer));
                }
            }
        });

        mapFloorListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Popup positions start at 0 and floors at 1, so position 0 loads floor 1 and
                    // changeTitle(position) shows its title.
                    floor = position + 1;
                    AMap aMap = DaoUtils.readMap(floor);
                    mapFragment.setData(aMap);
                    mapFragment.showData();

                    changeTitle(position);
                    mapFloorListPopupWindow.dismiss();

                    // Runs the current search again so results match the newly loaded floor. It
                    // does nothing while the search text is null or shorter than 3 characters.
                    search();
                } catch (Exception ex) {
                    context.showMessage(context.getString(R.string.error), context.getString(R.string.request_to_developer));
                }
            }
        });
    }

    @Override
    public void showFloorChooser(View anchorView) {
        // Keeps only the first floor title, both in the adapter and in the floors field that
        // changeTitle reads later.
        floors = Arrays.copyOf(floors, 1);
        ListPopupAdapter adapter = new ListPopupAdapter(context, R.layout.list_item_floor, floors);
        mapFloorListPopupWindow.setAdapter(adapter);
        mapFloorListPopupWindow.setAnchorView(anchorView);
        mapFloorListPopupWindow.show();

    }

    @Override
    public MapFragment getFragment() {
        return mapFragment;
    }

    @Override
    public void setView(View v, View toolBarContainer, List<View> navViewList) {
        View mainToolBar = toolBarContainer.findViewById(R.id.mainToolBar);
        View mapToolBar = toolBarContainer.findViewById(R.id.mapToolBar);
        View placeToolBar = toolBarContainer.findViewById(R.id.placeToolBar);
        View parkingToolBar = toolBarContainer.findViewById(R.id.parkingToolBar);
        View routeToolBar = toolBarContainer.findViewById(R.id.routeToolBar);

        this.navViewList = navViewList;

        placeToolBar.setVisibility(View.GONE);
        mainToolBar.setVisibility(View.GONE);
        mapToolBar.setVisibility(View.GONE);
        routeToolBar.setVisibility(View.GONE);
        parkingToolBar.setVisibility(View.VISIBLE);

        try {
            // A plain Fragment acts as a marker. If the map branch does not replace it, the check
            // below fails and the map_not_loaded message is shown instead of a transaction.
            Fragment fragment = new Fragment();
            if (type == 1) {
                mapToolBar.setVisibility(View.VISIBLE);
                parkingToolBar.setVisibility(View.GONE);

                // The map is built only when the stored status passes validation. Otherwise
                // fragment stays the plain marker.
                if (Utils.validateTotalMapStatus(DaoUtils.readStatus())) {
                    // The floor comes from the selected place if it exists. Otherwise a positive
                    // stored floor is kept, and 0 or below becomes floor 1.
                    Place place = DaoUtils.readPlace(placeId);
                    if (place != null) {
                        floor = place.getFloor();
                    } else if (floor <= 0) {
                        floor = 1; // default
                    }
                    AMap aMap = DaoUtils.readMap(floor);

                    // Every selection value is handed over before the fragment is committed, so
                    // the fragment has them when it is first shown.
                    mapFragment = new MapFragment();
                    mapFragment.setSelectedPlaceId(placeId);
                    mapFragment.setSelectedMapCode(mapCode);
                    mapFragment.setParkingNumber(parkingId);
                    mapFragment.setRouteTo(routeTo);
                    mapFragment.setData(aMap);

                    switchToolbar(MapMode.MODE_MAP, floor, mapToolBar, routeToolBar);

                    mapFragment.addListener(new InterchangeListener<String>() {
                        @Override
                        public void dataChanged(String data) {
                            // data is "MODE" or "MODE,floor". For example, "MODE_ROUTE,2" shows
                            // the route toolbar with floor 2, while "MODE_MAP" gives floor 0, so
                            // switchToolbar leaves the floor label unchanged. The local floor
                            // hides the field, which stays unchanged.
                            StringTokenizer st = new StringTokenizer(data, ",");
                            String modeStr = st.nextToken();
                            int floor = st.hasMoreElements() ? Integer.valueOf(st.nextToken()) : 0;
                            MapMode mode = MapMode.valueOf(modeStr);
                            switchToolbar(mode, floor, mapToolBar, routeToolBar);
                        }
                    });

                    fragment = mapFragment;
                }
            } else {
                if (num == null || numUpdated == null) {
                    fragment = new ParkingFragment();
                } else {
                    ParkingSetFragment parkingSetFragment = new ParkingSetFragment();
                    parkingSetFragment.setData(num, numUpdated);
                    fragment = parkingSetFragment;
                }
            }

            if (fragment != null && (fragment instanceof MapFragment || fragment instanceof ParkingFragment) ||
                    fragment instanceof ParkingSetFragment) {
                if (this.navViewList != null) {
                    int i = 0;
                    for (View navButton : this.navViewList) {
                        // Only the button at index type - 1 is selected. With type 1 the first
                        // button is selected, with type 2 the second, and the rest are cleared.
                        navButton.setSelected(i++ == type - 1);
                    }
                }

                FragmentManager fragmentManager = context.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(v.getId(), fragment);
                ft.commit();
                // Runs the commit at once, so the new fragment is attached before this method goes
                // on.
                fragmentManager.executePendingTransactions();

                // The map tip is shown while the "enteredMap" flag is not set.
                if (type == 1 && !Utils.loadBoolean(context, "enteredMap")) {
                    context.showMapTip();
                }
            } else {
                context.showMessage(context.getString(R.string.message), context.getString(R.string.map_not_loaded));
            }
        } catch (Exception ex) {
            context.showMessage(context.getString(R.string.error), context.getString(R.string.request_to_developer));
        }
    }

    @Override
    public void setSelectedPlaceId(int placeId) {
        this.placeId = placeId;
    }

    @Override
    public void setSelectedMapCode(String mapCode) {
        this.mapCode = mapCode;
    }

    @Override
    public void setSelectedParkingId(String parkingId) {
        this.parkingId = parkingId;
    }

    @Override
    public void setFloor(int floor) {
        this.floor = floor;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setParkingData(String num, String updated) {
        // Passing two nulls clears both values. Otherwise only non-null arguments overwrite, so
        // setParkingData("12", null) changes num and keeps the previous numUpdated.
        if (num == null && updated == null) {
            this.numUpdated = null;
            this.num = null;
        }
        if (num != null) {
            this.num = num;
        }
        if (updated != null) {
            this.numUpdated = updated;
        }
    }

    @Override
    public void setRouteTo(boolean routeTo) {
        this.routeTo = routeTo;
    }

    @Override
    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    /**
     * Applies a mode from setView or from MapFragment. Map mode and route mode each show one of
     * the two toolbars, and route-prepare hides the bar that holds the nav buttons.
     */
    private void switchToolbar(MapMode mode, int floor, View mapToolBar, View routeToolBar) {
        switch (mode) {
            case MODE_MAP:
                mapToolBar.setVisibility(View.VISIBLE);
                routeToolBar.setVisibility(View.GONE);

                ImageButton buttonBack = (ImageButton) mapToolBar.findViewById(R.id.imageButtonBack);
                ImageButton buttonSearch = (ImageButton) mapToolBar.findViewById(R.id.imageButtonSearchMap);
                // A back button replaces the search button when a route target or an explicit back
                // request is set.
                if (routeTo || showBackButton) {
                    buttonBack.setVisibility(View.VISIBLE);
                    buttonSearch.setVisibility(View.GONE);
                } else {
                    buttonBack.setVisibility(View.GONE);
                    buttonSearch.setVisibility(View.VISIBLE);
                }

                // Floor 0 means no floor was given, so the label keeps its current text.
                if (floor > 0) {
                    TextView textFloor = (TextView) mapToolBar.findViewById(R.id.textViewFloor);
                    textFloor.setText(floor + " " + context.getString(R.string.floor));
                }
                break;
            case MODE_ROUTE:
                mapToolBar.setVisibility(View.GONE);
                routeToolBar.setVisibility(View.VISIBLE);

                TextView textFloor = (TextView) routeToolBar.findViewById(R.id.textViewFloor);
                textFloor.setText(context.getString(R.string.route) + " " + floor + " " + context.getString(R.string.floor));
                break;
            case MODE_ROUTE_PREPARE:
                if (navViewList != null) {
                    // The parent of the first nav view is the bar that holds the nav buttons, and
                    // hiding it hides them all.
                    View navBar = (View) navViewList.get(0).getParent();
                    navBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void setSearchString(String searchString) {
        this.searchString = searchString;
        search();
    }

    private void search() {
        // Needs at least 3 characters. Title matches open a picker popup, and if there are none,
        // tag matches are marked on the map.
        if (searchString != null && searchString.length() > 2) {
            Locale russianLocale = new Locale("ru"); // lower-case with Russian locale rules
            String searchStringLower = searchString.toLowerCase(russianLocale);
            List<Place> places = DaoUtils.searchByTitle(searchStringLower);
            if (places.size() == 0) {
                // Tag matches on the current floor are shown as they are. If there are none, the
                // floor with the most matches is loaded. Example: counts [3] give maxPlaces 3 at
                // index 0, so floor becomes 1.
                int maxPlacesFloorNumber = 0;
                int[] placesOnFloor = new int[1];
                List<Place> floorPlaces = new ArrayList<>();
                places = DaoUtils.searchByTags(searchStringLower);
                for (Place place : places) {
                    if (place.getFloor() == floor) {
                        floorPlaces.add(place);
                    }
                    // Counts matches per floor, at index floor - 1.
                    placesOnFloor[place.getFloor() - 1]++;
                }

                if (floorPlaces.size() == 0) {
                    int maxPlaces = Integer.MIN_VALUE;
                    for (int i = 0; i < placesOnFloor.length; i++) {
                        if (maxPlaces < placesOnFloor[i]) {
                            maxPlaces = placesOnFloor[i];
                            maxPlacesFloorNumber = i;
                        }
                    }
                    floor = maxPlacesFloorNumber + 1;
                    for (Place place : places) {
                        if (place.getFloor() == floor) {
                            floorPlaces.add(place);
                        }
                    }

                    // maxPlacesFloorNumber is the 0-based index, which is what changeTitle
                    // expects.
                    changeTitle(maxPlacesFloorNumber);
                    AMap aMap = DaoUtils.readMap(floor);
                    mapFragment.setData(aMap);
                    mapFragment.showData();
                }
                mapFragment.showSearchResults(floorPlaces);
            } else { // search by title
                // Keeps the result list so a click on a title resolves to its Place.
                placeList = places;
                String[] titles = new String[places.size()];
                int i = 0;
                for (Place place : placeList) {
                    titles[i++] = place.getTitle();
                }

                ListPopupAdapter adapter = new ListPopupAdapter(context, R.layout.list_item_floor, titles);
                placesListPopupWindow.setAdapter(adapter);
                placesListPopupWindow.setAnchorView(context.findViewById(R.id.editTextSearch));
                placesListPopupWindow.show();
            }
        }
    }

    /**
     * Takes a 0-based index into floors, not a floor number, and writes it into the activity's
     * textViewFloor.
     */
    private void changeTitle(int floorIndex) {
        TextView title = (TextView) context.findViewById(R.id.textViewFloor);
        title.setText(floors[floorIndex]);
    }
}
