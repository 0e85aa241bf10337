/*
 * Shows either an indoor map or a parking screen inside an activity, and picks which fragment to
 * attach from state stored earlier through the setters. setView must run after those setters: it
 * reads type, place, floor and parking data, builds a MapFragment, ParkingSetFragment or
 * ParkingFragment, and shows the matching toolbar. Two popups then drive the map. One is a floor
 * list that reloads the map for the chosen floor; the other is a list of search results that
 * switches floor and highlights a place. mapFragment is assigned only on the type 1 path of
 * setView, so the popup handlers and the tag search depend on that path having run.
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
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class MapParkingViewImpl implements MapParkingView {

    private BaseActivity context;
    private MapFragment mapFragment;
    /**
     * Value 1 selects the map path in setView; it also picks which navigation view is marked
     * selected (index type - 1).
     */
    private int type;
    private int placeId;
    private String mapCode;
    private String parkingId;
    private String num;
    private String numUpdated;
    private boolean routeTo;
    private boolean showBackButton;

    /**
     * Floor names from resources; index i holds the name of floor i + 1, which is why callers pass
     * floor - 1 or a zero-based popup position.
     */
    private String[] floors;

    private ListPopupWindow mapFloorListPopupWindow;
    private ListPopupWindow placesListPopupWindow;

    /**
     * Results of the last title search; positions in the places popup index directly into this
     * list.
     */
    private List<Place> placeList;
    private String searchString;
    /**
     * Current floor, 1-based; 0 means none has been set yet.
     */
    private int floor;

    private List<View> navViewList;

    /**
     * Both popups get the full screen width. Their listeners use mapFragment when clicked rather
     * than when created, so they work only once setView has built the map.
     */
    public MapParkingViewImpl(BaseActivity context) {
        this.context = context;

        floors  = context.getResources().getStringArray(R.array.floors);

        mapFloorListPopupWindow = new ListPopupWindow(context);
        int width = Utils.getFullWidth(context);
        mapFloorListPopupWindow.setContentWidth(width);

        placesListPopupWindow = new ListPopupWindow(context);
        placesListPopupWindow.setContentWidth(width);

        placesListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // When the chosen place is on another floor, that floor's map is loaded first
                    // so the highlight targets the loaded floor.
                    Place p = placeList.get(position);
                    if (p.getFloor() != floor) {
                        floor = p.getFloor();

                        setFloor(floor);

                        AMap aMap = DaoUtils.readMap(floor);
                        mapFragment.setData(aMap);
                        mapFragment.showData();
                    }
                    setSelectedPlaceId(p.getId());
                    mapFragment.setSelectedPlaceId(placeId);
                    mapFragment.highlightAndShiftToPlace(2);

                    // The title uses a zero-based index, so floor 3 shows floors[2].
                    changeTitle(floor - 1);
                    placesListPopupWindow.dismiss();
                }
                catch (Exception e){
                    context.showMessage(context.getString(R.string.error),
                            context.getString(R.string.request_to_developer));
                }
            }
        });

        mapFloorListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Popup positions are zero-based and floors are 1-based, so position 0 loads
                    // floor 1.
                    floor = position + 1;
                    AMap aMap = DaoUtils.readMap(floor);
                    mapFragment.setData(aMap);
                    mapFragment.showData();
                    changeTitle(position);
                    context.findViewById(R.id.layoutFloorSpinner).setSelected(false);
                    mapFloorListPopupWindow.dismiss();

                    // Reruns the stored query against the new floor. If a tag search finds nothing
                    // on this floor, search() may move to another floor again.
                    search();
                }
                catch (Exception e){
                    context.showMessage(context.getString(R.string.error),
                            context.getString(R.string.request_to_developer));
                }
            }
        });

    }

    @Override
    public void showFloorChooser(View view) {

        // The adapter is rebuilt from floors every time the chooser opens.
        ListPopupAdapter floorListAdapter = new ListPopupAdapter(context, R.layout.list_item_floor,
                floors);

        mapFloorListPopupWindow.setAdapter(floorListAdapter);
        mapFloorListPopupWindow.setAnchorView(view);
        mapFloorListPopupWindow.setVerticalOffset(
                context.getResources().getDimensionPixelOffset(R.dimen.floor_offset));

        mapFloorListPopupWindow.show();

        // Marks the spinner layout as open; the floor item click handler clears it.
        context.findViewById(R.id.layoutFloorSpinner).setSelected(true);
    }

    @Override
    public MapFragment getFragment() {
        return mapFragment;
    }

    @Override
    public void setView(View viewFragm, View viewRoot, List<View> navViewList) {

        View mainToolbar = viewRoot.findViewById(R.id.mainToolBar);
        View mapToolbar = viewRoot.findViewById(R.id.mapToolBar);
        View placeToolbar = viewRoot.findViewById(R.id.placeToolBar);
        View parkingToolbar = viewRoot.findViewById(R.id.parkingToolBar);
        View routeToolbar = viewRoot.findViewById(R.id.routeToolBar);

        this.navViewList = navViewList;

        // Only the parking toolbar starts visible; the type 1 branch swaps it for the map toolbar.
        placeToolbar.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.GONE);
        mapToolbar.setVisibility(View.GONE);
        routeToolbar.setVisibility(View.GONE);
        parkingToolbar.setVisibility(View.VISIBLE);

        try {
            // If the map status check fails, fragment stays a plain Fragment. It then fails the
            // instanceof test below and the user sees the map_not_loaded message.
            Fragment fragment = new Fragment();

            if (type == 1) {
                mapToolbar.setVisibility(View.VISIBLE);
                parkingToolbar.setVisibility(View.GONE);
                if (Utils.validateTotalMapStatus(DaoUtils.readStatus())) {
                    Place place = DaoUtils.readPlace(placeId);

                    // The floor comes from the selected place if it exists, else from a positive
                    // stored floor, else defaults to 1.
                    int floor = 1;
                    if (place != null)
                        floor = place.getFloor();
                    else if (this.floor > 0)
                        floor = this.floor;
                    this.floor = floor;

                    AMap aMap = DaoUtils.readMap(floor);

                    mapFragment = new MapFragment();
                    mapFragment.setSelectedPlaceId(this.placeId);
                    mapFragment.setSelectedMapCode(this.mapCode);
                    mapFragment.setParkingNumber(this.parkingId);
                    mapFragment.setRouteTo(this.routeTo);
                    mapFragment.setData(aMap);
                    switchToolbar(MapMode.MODE_MAP, floor, mapToolbar, routeToolbar);

                    // Fires later, outside this try block. For example, "MODE_ROUTE,2" gives
                    // MODE_ROUTE and floor 2, while "MODE_MAP" alone gives floor 0, so no floor
                    // text is written. An unknown mode name makes MapMode.valueOf throw
                    // IllegalArgumentException.
                    mapFragment.addListener(new InterchangeListener<String>() {
                        @Override
                        public void dataChanged(String data) {
                            // data is "MODE[,floor]"
                            StringTokenizer stringTokenizer = new StringTokenizer(data, ",");
                            String mode = stringTokenizer.nextToken();
                            int floor = 0;
                            if (stringTokenizer.hasMoreElements()) {
                                floor = Integer.valueOf(stringTokenizer.nextToken());
                            }
                            MapMode mapMode = MapMode.valueOf(mode);
                            switchToolbar(mapMode, floor, mapToolbar, routeToolbar);
                        }
                    });

                    fragment = mapFragment;
                }

            } else if (num != null && numUpdated != null) {
                // The parking set screen is used only when both num and numUpdated are present.
                fragment = new ParkingSetFragment();
                ((ParkingSetFragment)fragment).setData(num, numUpdated);
            } else {

                fragment = new ParkingFragment();
            }

            // The condition holds for any of the three concrete fragment classes; only the plain
            // Fragment left by a failed map status reaches the else branch.
            if (fragment != null && (fragment instanceof MapFragment || fragment instanceof ParkingFragment)
                    || fragment instanceof ParkingSetFragment) {

                if (navViewList != null) {
                    int i = 0;
                    for (View v : navViewList) {
                        // Exactly one navigation view is selected: type 2 selects the second view
                        // and deselects the rest.
                        v.setSelected(i++ == (type - 1));
                    }
                }

                FragmentManager fm = context.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(viewFragm.getId(), fragment);
                ft.commit();

                // Runs the committed replace immediately instead of waiting for the main loop, so
                // the fragment is attached before the tip below is shown.
                fm.executePendingTransactions();

                // The map tip appears on the map screen for as long as the stored "enteredMap"
                // flag is false.
                if (type == 1 && !Utils.loadBoolean(context, "enteredMap"))
                    context.showMapTip();

            } else {
                context.showMessage(context.getString(R.string.message),
                        context.getString(R.string.map_not_loaded));
            }
        }
        catch (Exception e){
            context.showMessage(context.getString(R.string.error),
                    context.getString(R.string.request_to_developer));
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
    public void setSelectedParkingId(String id) {
        this.parkingId = id;
    }

    @Override
    public void setFloor(int floor){
        this.floor = floor;
    }

    @Override
    public void setType(int type){
        this.type = type;
    }

    @Override
    public void setParkingData(String num, String numUpdated) {
        // Two nulls clear both values; otherwise only non-null arguments overwrite. For example,
        // setParkingData("5", null) keeps the earlier numUpdated.
        if (num == null && numUpdated == null) {
            this.num = null;
            this.numUpdated = null;
        }
        if (num != null)
            this.num = num;
        if (numUpdated != null)
            this.numUpdated = numUpdated;
    }

    @Override
    public void setRouteTo(boolean routeTo) {
        this.routeTo = routeTo;
    }

    @Override
    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    private void switchToolbar(MapMode mapMode, int floor,
                               View mapToolBar, View routeToolBar) {
        switch (mapMode) {

            case MODE_MAP: {
                mapToolBar.setVisibility(View.VISIBLE);
                routeToolBar.setVisibility(View.GONE);

                ImageButton buttonBack = (ImageButton) mapToolBar.findViewById(R.id.imageButtonBack);
                ImageButton imageButtonProfile = (ImageButton) mapToolBar.findViewById(R.id.imageButtonProfile);
                // The back button replaces the profile button when the screen was opened to route
                // or was asked to show back.
                if (routeTo || showBackButton) {
                    buttonBack.setVisibility(View.VISIBLE);
                    imageButtonProfile.setVisibility(View.GONE);
                } else {
                    buttonBack.setVisibility(View.GONE);
                    imageButtonProfile.setVisibility(View.VISIBLE);
                }
                // Floor 0, as sent by a mode-only event, leaves the existing floor text unchanged.
                if (floor > 0) {
                    TextView textViewFloor = (TextView) mapToolBar.findViewById(R.id.textViewFloor);
                    textViewFloor.setText(floor + " " + context.getString(R.string.floor));
                }
            }
            break;

            case MODE_ROUTE: {
                mapToolBar.setVisibility(View.GONE);
                routeToolBar.setVisibility(View.VISIBLE);

                TextView textViewFloor = (TextView) routeToolBar.findViewById(R.id.textViewFloor);
                // Unlike map mode, the route text is written even when floor is 0.
                textViewFloor.setText(context.getString(R.string.route) + " " + floor +  " " + context.getString(R.string.floor));

            }
            break;

            case MODE_ROUTE_PREPARE: {
                // hide the navigation bar while a route is being prepared
                if (navViewList != null)
                    ((View) navViewList.get(0).getParent()).setVisibility(View.GONE);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void setSearchString(String search) {

        // The query is stored so that picking a floor later reruns the same search.
        searchString = search;
        search();
    }

    private void search() {
        // Queries of two characters or fewer do nothing. Text is lowercased with a Russian locale
        // before the title lookup.
        if (searchString != null && searchString.length() > 2) {
            Locale locale = new Locale("ru");
            String query = searchString.toLowerCase(locale);
            List<Place> searchResultList = DaoUtils.searchByTitle(query);

            // Title matches go to the popup list. Only when none match does the search fall back
            // to tags across the whole map.
            if (searchResultList.size() == 0) {
                // search by tags
                List<Place> searchResultListWholeMap = DaoUtils.searchByTags(query);
                List<Place> searchList = new ArrayList<>();
                // Counts tag matches per floor at index floor - 1, sized by the number of floor
                // names.
                int[] floorCounter = new int[floors.length];
                for (Place p : searchResultListWholeMap) {
                    if (p.getFloor() == floor) {
                        searchList.add(p);
                    }
                    floorCounter[p.getFloor() - 1] ++;
                }

                if (searchList.size() == 0) {
                    // nothing on the current floor: switch to the floor with the most matches
                    int maxFloor = 0;
                    int max = Integer.MIN_VALUE;

                    for (int i = 0; i < floorCounter.length; i++) {
                        if (max < floorCounter[i]) {
                            max = floorCounter[i];
                            maxFloor = i;
                        }
                    }
                    floor = maxFloor + 1;

                    for (Place p : searchResultListWholeMap) {
                        if (p.getFloor() == floor) {
                            searchList.add(p);
                        }
                    }

                    changeTitle(maxFloor);

                    AMap aMap = DaoUtils.readMap(floor);
                    mapFragment.setData(aMap);
                    mapFragment.showData();
                }
                // Only tag hits on the floor now shown are passed to the map.
                mapFragment.showSearchResults(searchList);

            } else {
                // Kept so a click at position n in the places popup resolves to placeList.get(n).
                placeList = searchResultList;
                String[] placeNames = new String[searchResultList.size()];

                int i = 0;
                for (Place p : placeList) {
                    placeNames[i++] = p.getTitle();
                }

                ListPopupAdapter placesListAdapter = new ListPopupAdapter(context, R.layout.list_item_floor, placeNames);

                placesListPopupWindow.setAdapter(placesListAdapter);
                placesListPopupWindow.setAnchorView(context.findViewById(R.id.editTextSearch));

                placesListPopupWindow.show();
            }
        }
    }

    /**
     * Position is zero-based into floors; the text goes to the first textViewFloor the activity's
     * findViewById returns.
     */
    private void changeTitle(int position) {

        TextView textView = (TextView) context.findViewById(R.id.textViewFloor);
        textView.setText(floors[position]);

    }
}
