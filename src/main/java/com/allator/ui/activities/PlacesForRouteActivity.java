/*
 * Lets the user pick a place from a category list and returns the chosen id to the activity that
 * started this one. The category comes from the intent or the saved state. init() loads the
 * matching places into placesList and mirrors them into filteredList, which the adapter displays.
 * A SearchComponent feeds typed text into search(), which rebuilds filteredList in place. Tapping
 * a row ends the activity with RESULT_OK and that place's id.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.R;
import com.allator.beans.Place;
import com.allator.dao.DaoUtils;
import com.allator.ui.adapters.SearchResAdapter;
import com.allator.ui.views.SearchComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlacesForRouteActivity extends BaseActivity {

    private int categoryId;
    private String title;
    private ListView listView;
    /**
     * Holds the full query result; in this code it is only assigned in init().
     */
    private List<Place> placesList;
    /**
     * The adapter holds this same list instance, so the list is refilled in place rather than
     * replaced.
     */
    private List<Place> filteredList;
    private SearchResAdapter adapter;

    @BindView(R.id.layoutSearch)
    View layoutSearch;

    /**
     * Case-insensitive substring match that applies Russian lowercase rules to both sides; e.g.
     * the query "ca" keeps "Cafe" and "Pizza Carlo". It needs init() to have created the adapter.
     */
    private void search(String query) {
        filteredList.clear();
        Locale locale = new Locale("ru");
        for (Place item : placesList) {
            if (item.getTitle().toLowerCase(locale).contains(query.toLowerCase(locale))) {
                filteredList.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        ButterKnife.bind(this);

        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt("categoryId");
            title = savedInstanceState.getString("categoryTitle");
            ((TextView) findViewById(R.id.textViewTitle)).setText(title);
        } else {
            categoryId = getIntent().getIntExtra("categoryId", 0);
            title = getIntent().getStringExtra("categoryTitle");
            ((TextView) findViewById(R.id.textViewTitle)).setText(title);
        }

        // Must be found before init() runs, because init() attaches the adapter and the click
        // listener to it.
        listView = findViewById(R.id.listViewPlaces);

        SearchComponent searchComponent = new SearchComponent(this, layoutSearch) {
            @Override
            public void doSearch(String query) {
                search(query);
            }

            @Override
            public void afterTextChange(Editable s) {
                // Clearing the field restores the whole list. A single character is ignored and
                // the current filter stays. Two or more characters filter the list.
                if (s.length() == 0) {
                    filteredList.clear();
                    filteredList.addAll(placesList);
                    Collections.copy(filteredList, placesList);
                    adapter.notifyDataSetChanged();
                } else if (s.length() > 1) {
                    search(s.toString());
                }
            }
        };

        searchComponent.init();

        init();
    }

    private void init() {
        try {
            RuntimeExceptionDao<Place, Integer> dao = DaoUtils.getDbHelper().getPlaceDao();
            // 111112 stands for "all places", with no category filter
            if (categoryId != 111112) {
                placesList =  dao.queryForEq("catId", categoryId);
            } else {
                placesList = dao.queryForAll();
            }
            // filteredList starts as a full copy, so every place shows before any search.
            filteredList = new ArrayList<>();
            filteredList.addAll(placesList);
            adapter = new SearchResAdapter(this, R.layout.list_item_search, filteredList);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes filteredList, so the tapped row maps to the filtered
                    // place, not to the full list.
                    Place place = (Place) listView.getAdapter().getItem(position);
                    Intent data = new Intent();
                    data.putExtra("placeId", place.getId());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } catch (Exception e) {
            // On any load failure only an error message is shown, and the list gets no adapter.
            showMessage(getString(R.string.error), getString(R.string.request_to_developer));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("categoryId", categoryId);
        outState.putString("categoryTitle", title);
    }

    @Override
    public void onBackPressed() {
        back(null);
    }
}
