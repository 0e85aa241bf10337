/*
 * Lets the user pick a route endpoint from the local database and reports the choice through a
 * ResultReceiver passed in the "receiver" extra. init loads all categories, with a synthetic "all"
 * entry in front, and all places. The list shows categories first; typing more than one character
 * switches it to places whose titles contain the text. Tapping a place returns its id at once,
 * while tapping a category opens ChooseParkingActivity or PlacesForRouteActivity and relays their
 * result from onActivityResult. Every exit sends either code 1 with a bundle for a selection or
 * code 2 with null for back, then finishes.
 */
package com.allator.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.R;
import com.allator.beans.Place;
import com.allator.beans.PlaceCategory;
import com.allator.dao.DaoUtils;
import com.allator.dao.DatabaseHelper;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.views.SearchComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoutePointActivity extends BaseActivity {
    @BindView(R.id.layoutSearch)
    View layoutSearch;
    private ListView listView;
    /**
     * Filled once by init with every place; search filters it, and the "all" row shows its size.
     */
    private List<Place> placeList;
    /**
     * Categories shown while the search box is empty, with the synthetic "all" entry at index 0.
     */
    private List<PlaceCategory> baseList;
    private String parkingNumber;
    private ResultReceiver resultReceiver;

    /**
     * Case-insensitive substring match, lowercasing both sides with Russian locale rules. For
     * example, "cof" matches a title "Coffee Point", and an empty text matches every place.
     */
    private void search(String text) {
        List<Place> filtered = new ArrayList<>();
        Locale locale = new Locale("ru");
        for (Place place : placeList) {
            if (place.getTitle().toLowerCase(locale).contains(text.toLowerCase(locale))) {
                filtered.add(place);
            }
        }
        // A new adapter replaces the category one, so list taps now yield Place items instead of
        // categories.
        PlaceAdapter placeAdapter = new PlaceAdapter(this, R.layout.list_item_place_cat, filtered);
        listView.setAdapter(placeAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_point);
        ButterKnife.bind(this);
        SearchComponent searchComponent = new SearchComponent(this, layoutSearch) {
            @Override
            public void doSearch(String text) {
                search(text);
            }

            @Override
            public void afterTextChange(Editable s) {
                // Clearing the box restores the categories. A single character matches neither
                // branch, so the previous list stays on screen until a second character is typed.
                if (s.length() == 0 && baseList != null) {
                    PlaceCatAdapter categoryAdapter = new PlaceCatAdapter(RoutePointActivity.this, R.layout.list_item_place_cat, baseList);
                    listView.setAdapter(categoryAdapter);
                } else if (s.length() > 1) {
                    search(s.toString());
                }
            }
        };
        searchComponent.init();

        // "isFieldFrom" only selects the title wording; the result sent back is the same either
        // way.
        boolean fromPoint = getIntent().getBooleanExtra("isFieldFrom", false);
        String title = getString(fromPoint ? R.string.title_from : R.string.title_to);

        // Every exit path calls send on this receiver, so the launching intent must supply it.
        resultReceiver = getIntent().getParcelableExtra("receiver");

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.choose) + " " + title);
        listView = (ListView) findViewById(R.id.listViewPlaces);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void back(View v) {
        // Code 2 with no data tells the caller the choice was abandoned; onBackPressed routes
        // here, so hardware back reports the same way.
        resultReceiver.send(2, null);
        finish();
    }

    private void init() {

        try {
            DatabaseHelper helper;
            // Without a helper nothing loads and no click listener is set, so the list stays
            // empty.
            if ((helper = DaoUtils.getDbHelper()) != null) {

                RuntimeExceptionDao<PlaceCategory, Integer> placeCategoryDao = helper.getPlaceCategoryDao();
                RuntimeExceptionDao<Place, Integer> placeDao = helper.getPlaceDao();

                baseList = new ArrayList<>();

                // Synthetic entry with id 111112, which PlaceCatAdapter recognises so it shows the
                // total place count instead of a shop count.
                PlaceCategory category = new PlaceCategory(); //all
                category.setId(111112);
                category.setTitle(getString(R.string.all_product));
                baseList.add(category);

                List<PlaceCategory> list = placeCategoryDao.queryForAll();
                baseList.addAll(list);

                placeList = placeDao.queryForAll();


                if (baseList.size() > 0) {
                    PlaceCatAdapter categoryAdapter = new PlaceCatAdapter(this, R.layout.list_item_place_cat, baseList);
                    listView.setAdapter(categoryAdapter);

                } else {
                    showMessage(getString(R.string.categories_list_empty), getString(R.string.remove_storage));
                }


                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Items come from whichever adapter is current, so the type check tells a
                        // search result apart from a category row.
                        Object item = listView.getAdapter().getItem(position);
                        if (item instanceof Place) { // place
                            Place place = (Place) item;
                            Bundle bundle = new Bundle();
                            bundle.putInt("placeId", place.getId());
                            resultReceiver.send(1, bundle);
                            finish();
                        } else {
                            PlaceCategory placeCategory = (PlaceCategory) item;
                            // Category id 111111 opens ChooseParkingActivity with request code
                            // 114. Every other category, including the synthetic 111112 one, opens
                            // PlacesForRouteActivity with 113.
                            if (placeCategory.getId() == 111111) { // parking
                                Intent intent = new Intent(RoutePointActivity.this, ChooseParkingActivity.class);
                                intent.putExtra("categoryId", "1");
                                startActivityForResult(intent, 114);
                            } else {
                                Intent intent = new Intent(RoutePointActivity.this, PlacesForRouteActivity.class);
                                intent.putExtra("categoryId", placeCategory.getId());
                                intent.putExtra("categoryTitle", placeCategory.getTitle());
                                startActivityForResult(intent, 113);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while loading is only printed, and the screen keeps whatever was set
            // before the failure.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child returns without calling the receiver, leaving this screen open for
        // another choice.
        if (resultCode == RESULT_OK) {
            if (requestCode == 114) {
                parkingNumber = data.getStringExtra("parkingNumber");
                Bundle bundle = new Bundle();
                bundle.putString("parkingNumber", parkingNumber);
                bundle.putString("parkingMapCode", data.getStringExtra("parkingMapCode"));
                // The floor defaults to 1 when the child omits it, and the "tab" entry names the
                // Map tab for the caller.
                bundle.putInt("parkingFloor", data.getIntExtra("parkingFloor", 1));
                bundle.putString("tab", TabEnum.Map.name());
                resultReceiver.send(1, bundle);
                finish();
            } else if (requestCode == 113) {
                Bundle bundle = new Bundle();
                // A missing placeId reaches the caller as 0.
                bundle.putInt("placeId", data.getIntExtra("placeId", 0));
                resultReceiver.send(1, bundle);
                finish();
            }
        }
    }

    /**
     * Renders places in the category row layout but fills only the title view.
     */
    private class PlaceAdapter extends ArrayAdapter<Place> {

        private List<Place> list;

        public PlaceAdapter(Context context, int resource, List<Place> list) {
            super(context, resource, list);
            this.list = list;
        }

        public List<Place> getList() {
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Inflates only when no recycled view is offered; otherwise the existing row is reused
            // and only rebound.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_place_cat, null, false);
            }
            TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            textViewTitle.setText(list.get(position).getTitle());

            return v;
        }
    }

    private class PlaceCatAdapter extends ArrayAdapter<PlaceCategory> {

        private List<PlaceCategory> list;

        public PlaceCatAdapter(Context context, int resource, List<PlaceCategory> list) {
            super(context, resource, list);
            this.list = list;
        }

        public List<PlaceCategory> getList() {
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_place_cat, null, false);
            }
            TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            TextView textViewCount = (TextView) v.findViewById(R.id.textViewCount);

            PlaceCategory p = list.get(position);
            // The count column is blank for 111111 and shows placeList's size for 111112 (240
            // loaded places shows "240"); any other category shows its own shop count.
            if (p.getId() == 111111) textViewCount.setText("");
            else if (p.getId() == 111112)
                textViewCount.setText(String.valueOf(placeList.size()));
            else
                textViewCount.setText(String.valueOf(p.getShopCount()));
            textViewTitle.setText(p.getTitle());

            return v;
        }
    }

}
