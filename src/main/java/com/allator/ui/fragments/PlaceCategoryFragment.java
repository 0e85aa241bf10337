/*
 * Shows places as two sections: a horizontal row of favorite places (those with a positive top
 * value) and a list of the rest, both narrowed by a selected category or by a text search.
 * Fragment arguments choose which places are read from the database. A broadcast signalling that
 * places are loaded fills the lists, and a second broadcast signalling that a preview is loaded
 * refreshes one favorite row. The search view, the category setter and the receivers all rebuild
 * both sections from the shared placeList, favoritePlaceList and favorites fields. The scroll
 * position is saved before a place opens and restored on the next layout.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.beans.Favorite;
import com.allator.beans.Place;
import com.allator.beans.PlaceCategory;
import com.allator.beans.Status;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.PlaceDetailsActivity;
import com.allator.ui.adapters.PlacesAdapter;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class PlaceCategoryFragment extends Fragment {
    private static final String TAG = PlaceCategoryFragment.class.getName();
    private View rootView;

    /**
     * Places that are not favorites. After populateLists runs, no place object is in both this
     * list and favoritePlaceList.
     */
    private List<Place> placeList;
    private List<Place> favoritePlaceList;
    private ListView listViewPlaces;
    private LinearLayout listViewFavorites;
    private PhotoLoadedReceiver photoLoadedReceiver;
    private PlacesLoadedReceiver placesLoadedReceiver;
    /**
     * Ids of liked favorites, handed to each PlacesAdapter.
     */
    private HashSet<Integer> favorites;
    /**
     * Starts as the all-places category. populateByCategory replaces it, and filter reads it.
     */
    private PlaceCategory selectedCategory;
    @BindView(R.id.searchViewPlaces) SearchView searchView;
    private BaseActivity parentActivity;
    @BindView(R.id.splashLayoutBlank) View splashLayoutBlank;
    @BindView(R.id.scrollViewPlaces) ScrollView scrollViewPlaces;

    /**
     * Read from arguments. When positive it selects restaurant-only loading and the Restaurants
     * tab, and it takes precedence over excludedCategoryId.
     */
    private int includedCategoryId;
    private int excludedCategoryId;
    private Unbinder unbinder;

    public PlaceCategoryFragment() {}


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle. A missing key reads as 0, which turns that filter off.
        includedCategoryId = getArguments().getInt("includedCategoryId");
        excludedCategoryId = getArguments().getInt("excludedCategoryId");
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout of a fragment
        rootView = inflater.inflate(R.layout.fragment_place_categories, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        selectedCategory = new PlaceCategory(getString(R.string.all_places_all));

        listViewPlaces = rootView.findViewById(R.id.listViewPlaces);
        listViewFavorites = rootView.findViewById(R.id.listViewFavorites);
        listViewPlaces.setOnItemClickListener(new ListItemClickListener(listViewPlaces));

        Utils.changeSearchViewTextColor(searchView);
        // Platform-internal views are found by resource name. Only the search plate is
        // null-checked before use.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        int searchButtonId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView imageView = (ImageView) searchView.findViewById(searchButtonId);
        imageView.setImageResource(R.drawable.ic_magnify);
        int searchIconId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIconView = (ImageView) searchView.findViewById(searchIconId);
        searchIconView.setColorFilter(
                getResources().getColor(R.color.primary),
                PorterDuff.Mode.MULTIPLY);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the unfiltered sections. One or two characters change
                // nothing. Three or more run a live search, so typing "caf" searches but "ca" does
                // not.
                if (newText.length() == 0) {
                    populateFavoritePlacesList(favoritePlaceList, true);
                    populatePlacesList(placeList, true);
                }
                else if (newText.length() > 2) {
                    search(newText);
                }
                return true;
            }
        });

        photoLoadedReceiver = new PhotoLoadedReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.LoadPlacePreview.name());
        // Both receivers are registered here and unregistered in onDestroyView, so they live only
        // as long as this view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(photoLoadedReceiver, filter);
        placesLoadedReceiver = new PlacesLoadedReceiver();
        filter = new IntentFilter(ActionsEnum.LoadPlaces.name());
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(placesLoadedReceiver, filter);

        parentActivity = (BaseActivity) getActivity();
        Status status = DaoUtils.readStatus();
        // If either the category or the places update has not finished, or no status exists, the
        // splash stays visible. PlacesLoadedReceiver fills the lists later.
        if (status==null || !status.isPlacecatUpdatedDone() || !status.isPlacesUpdatedDone()) {
            splashLayoutBlank.setVisibility(View.VISIBLE);
        } else {
            splashLayoutBlank.setVisibility(View.GONE);
            parentActivity.hideProgress();
            populateLists();
        }

        // Restores the scroll position that onItemClickHandler saved. Only non-negative
        // coordinates are applied. The listener removes itself, so the restore happens once per
        // created view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int px = Utils.loadInt(getContext(), "pPositionX");
                int py = Utils.loadInt(getContext(), "pPositionY");
                if (px >= 0 && py >= 0) {
                    scrollViewPlaces.smoothScrollTo(px,py);
                }
                Log.i(OffersFragment.class.getName(), "OnGlobalLayoutListener");
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return rootView;
    }


    /**
     * Reads places for this tab, splits them into favorites and regular places, and builds both
     * sections with the category filter applied. Runs on first creation when data is ready, and
     * again on each places-loaded broadcast.
     */
    private void populateLists() {
        if (includedCategoryId > 0) {
            placeList = DaoUtils.readPlacesIncludedCategoryOnly(includedCategoryId);
        } else {
            if (excludedCategoryId > 0) {
                placeList = DaoUtils.readPlacesExcludedCategory(excludedCategoryId);
            } else {
                placeList = DaoUtils.readPlaces();
            }
        }

        // Rebuilt on each call, so a stale liked set never survives a reload.
        favorites = new HashSet<>();
        List<Favorite> likedFavorites = DaoUtils.readLikedFavorites();
        for (Favorite favorite : likedFavorites) {
            favorites.add(favorite.getId());
        }

        favoritePlaceList = new LinkedList<>();
        for (Place place: placeList) {
            if (place.getTop() > 0) {
                favoritePlaceList.add(place);
            }
        }

        // The favorites are the same objects taken from placeList, so removeAll drops exactly
        // those, and each place shows in only one section.
        placeList.removeAll(favoritePlaceList);
        populatePlacesList(placeList, true);
        populateFavoritePlacesList(favoritePlaceList, true);
        // The tip keeps appearing until the stored enteredPlaces flag is true.
        if (!Utils.loadBoolean(getContext(), "enteredPlaces")) {
            parentActivity.showPlacesTip();
        }
    }


    /**
     * Applies the selected category only when noSearch is true and the category is neither all
     * places nor all restaurants. In every other case the input list is returned as is, so search
     * results span all categories. A place is kept if its main catId matches or if any id in its
     * cats list matches. For example, with selected id 7, a place with catId 3 and cats [5, 7] is
     * kept.
     */
    public List<Place> filter(List<Place> list, boolean noSearch) {
        List<Place> filteredList = new ArrayList<>();
        final String selectedTitle = selectedCategory.getTitle();
        if (! (selectedTitle.equals(getString(R.string.all_places_all))
                || selectedTitle.equals(getString(R.string.all_restaurants))) ) {
            if (noSearch) {
                for (Place place : list) {
                    if (place.getCatId() == selectedCategory.getId()) {
                        filteredList.add(place);
                        continue;
                    }
                    if (place.getCats() != null) {
                        for (Integer catId : place.getCats()) {
                            if (catId == selectedCategory.getId()) {
                                filteredList.add(place);
                                break;
                            }
                        }
                    }
                }
                list = filteredList;
            }
        }
        return list;
    }


    /**
     * Builds a new adapter from the filtered list on every call. The height helper runs after
     * setAdapter so it works on the new items.
     */
    private synchronized void populatePlacesList(List<Place> list, boolean noSearch) {
        try {
            List<Place> filteredList = filter(list, noSearch);

            final int adapterLayout = R.layout.list_item_place;
            PlacesAdapter adapter = new PlacesAdapter(parentActivity, adapterLayout, filteredList, favorites);
            listViewPlaces.setAdapter(adapter);
            Utils.setListViewHeightBasedOnChildren(listViewPlaces);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the container before adding rows, so repeated calls do not pile up rows. Each row is
     * tagged with its place id so PhotoLoadedReceiver can find it later.
     */
    private synchronized void populateFavoritePlacesList(List<Place> list, boolean noSearch) {
        try {
            listViewFavorites.removeAllViews();
            List<Place> filteredList = filter(list, noSearch);
            for (final Place place : filteredList) {
                View view = ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_item_favorite_place, null, false);
                view.setTag(R.id.placeId, place.getId());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickHandler(place);
                    }
                });
                fillFavoriteView(view, place);
                listViewFavorites.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(photoLoadedReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(placesLoadedReceiver);
        // Unbinding nulls the bound views. Nothing that reads them may run after this.
        unbinder.unbind();
    }

    /**
     * When the place has no preview URL, the progress bar stays and the image is left alone. A
     * later photo broadcast calls this again to fill the image in.
     */
    private void fillFavoriteView(View view, Place place) {
        TextView textViewPlaceTitle = view.findViewById(R.id.textViewPlaceTitle);
        ImageView imageViewPreview = view.findViewById(R.id.imageViewLargeImage);
        textViewPlaceTitle.setText(place.getTitle());
        String previewUrl = place.getPreview();
        if (previewUrl != null) {
            view.findViewById(R.id.progressBarLoadPreview).setVisibility(View.GONE);
            imageViewPreview.setVisibility(View.VISIBLE);
            Glide.with(this).load(previewUrl).into(imageViewPreview);
        }
    }


    private class PlacesLoadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "places receiver onReceive in place category fargment");
            parentActivity.hideProgress();
            splashLayoutBlank.setVisibility(View.GONE);
            populateLists();
        }
    }

    private class PhotoLoadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id defaults to 0 when the extra is missing. Rows whose placeId tag matches are
            // refilled and redrawn. Any exception, such as a missing child view, is printed and
            // ignored.
            int placeId = intent.getIntExtra("placeId", 0);
            try {
                for (Place place : favoritePlaceList) {
                    if (place.getId() == placeId) {
                        for (int i = 0; i < favoritePlaceList.size(); i++) {
                            View view = listViewFavorites.getChildAt(i);
                            if ((Integer) view.getTag(R.id.placeId) == place.getId()) {
                                fillFavoriteView(view, place);
                                view.invalidate();
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "place category photo is updated in UI");
        }
    }

    /**
     * Saves the scroll offsets that onGlobalLayout restores on return, then opens the details
     * screen. If places are not fully loaded, a notice is shown instead.
     */
    private void onItemClickHandler(Place place) {
        if (DaoUtils.readStatus().isPlacesUpdatedDone()) {
            int px = scrollViewPlaces.getScrollX();
            int py = scrollViewPlaces.getScrollY();
            Utils.storeInt(parentActivity, "pPositionX", px);
            Utils.storeInt(parentActivity, "pPositionY", py);
            Intent intent = new Intent(getActivity(), PlaceDetailsActivity.class);
            intent.putExtra("categoryId", place.getCatId());
            intent.putExtra("placeId", place.getId());
            intent.putExtra("activity", MainActivity.class.getCanonicalName());
            // The tab name tells the details screen which main tab to return to, and it follows
            // includedCategoryId.
            intent.putExtra("tab", includedCategoryId > 0 ? TabEnum.Restaurants.name() : TabEnum.Places.name());
            startActivity(intent);
        } else {
            parentActivity.showMessage(getString(R.string.attention),
                    getString(R.string.places_not_loaded));
        }
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {

        ListView listView;

        public ListItemClickListener(ListView listView) {
            this.listView = listView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the adapter currently set, which is the last filtered list.
            Place place = (Place) listView.getAdapter().getItem(position);
            onItemClickHandler(place);
        }
    }

    /**
     * Clearing the query without submitting also triggers onQueryTextChange with empty text. The
     * two populate calls below then redraw with the new category.
     */
    public void populateByCategory(PlaceCategory category) {
        selectedCategory = category;
        searchView.setQuery("", false);
        populateFavoritePlacesList(favoritePlaceList, true);
        populatePlacesList(placeList, true);
    }

    /**
     * Matches are case-insensitive, using the Russian locale. A place matches if its title or any
     * comma-separated tag contains the query; for example, tags "pizza,bar" match the query "Bar".
     * Results are passed with noSearch false, so the category filter is skipped. If places are not
     * loaded yet, a notice is shown instead.
     */
    private void search(String query) {
        try {
            Status status = DaoUtils.readStatus();
            if (status != null && status.isPlacesUpdatedDone()) {
                List<Place> allList = new ArrayList<>();
                List<Place> filteredList = new LinkedList<>();
                Locale locale = new Locale("ru");
                query = query.toLowerCase(locale);
                for (Place place: placeList) {
                    boolean isQueryInTags = false;
                    if (place.getTags() != null) {
                        StringTokenizer tags = new StringTokenizer(place.getTags(), ",");
                        while (tags.hasMoreTokens()) {
                            String tag = tags.nextToken();
                            if (tag.toLowerCase(locale).contains(query)) {
                                isQueryInTags = true;
                            }
                        }
                    }
                    if (isQueryInTags || place.getTitle().toLowerCase(locale).contains(query)) {
                        allList.add(place);
                        for (Place favoritePlace : favoritePlaceList) {
                            if (favoritePlace.getId() == place.getId()) {
                                filteredList.add(favoritePlace);
                                break;
                            }
                        }
                    }
                }
                // Favorites are matched separately, because they were removed from placeList in
                // populateLists.
                for (Place place : favoritePlaceList) {
                    boolean isQueryInTags = false;
                    if (place.getTags() != null) {
                        StringTokenizer tags = new StringTokenizer(place.getTags(), ",");
                        while (tags.hasMoreTokens()) {
                            String tag = tags.nextToken();
                            if (tag.toLowerCase(locale).contains(query)) {
                                isQueryInTags = true;
                            }
                        }
                    }
                    if (isQueryInTags || place.getTitle().toLowerCase(locale).contains(query)) {
                        filteredList.add(place);
                    }
                }
                populateFavoritePlacesList(filteredList, false);
                populatePlacesList(allList, false);
            }
            else {
                parentActivity.showMessage(getString(R.string.attention),
                        getString(R.string.places_not_loaded));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
