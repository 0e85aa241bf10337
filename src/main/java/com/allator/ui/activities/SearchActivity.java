/*
 * Searches the mall's places from the main tool bar. The typed text is looked up as FeedbackActivity's
 * shop search does: DaoUtils.search finds places by title and tag and the places of offers whose
 * title or text matches, once the stored status reports the places loaded. The results are listed
 * with SearchResAdapter; a tap opens PlaceDetailsActivity for the place, and back returns.
 */
package com.allator.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allator.R;
import com.allator.beans.Place;
import com.allator.beans.Status;
import com.allator.dao.DaoUtils;
import com.allator.ui.adapters.SearchResAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends BaseActivity {

    private EditText editTextSearch;
    /**
     * Results of the last search; searchResAdapter holds this same list.
     */
    private List<Place> searchResList;
    private SearchResAdapter searchResAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        ListView listViewPlaces = (ListView) findViewById(R.id.listViewPlaces);

        searchResList = new ArrayList<>();
        searchResAdapter = new SearchResAdapter(this, R.layout.list_item_search, searchResList);
        listViewPlaces.setAdapter(searchResAdapter);
        listViewPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Place place = searchResList.get(position);
                Intent intent = new Intent(SearchActivity.this, PlaceDetailsActivity.class);
                intent.putExtra("categoryId", place.getCatId());
                intent.putExtra("placeId", place.getId());
                intent.putExtra("activity", MainActivity.class.getCanonicalName());
                startActivity(intent);
            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // As in FeedbackActivity: empty text clears the results, and from three characters
                // on every change searches again.
                if (s.length() == 0) {
                    searchResList.clear();
                    searchResAdapter.notifyDataSetChanged();
                } else if (s.length() > 2) {
                    search(s.toString());
                }
            }
        });
    }

    /**
     * Searches places in the local database once the places update is done; otherwise tells the
     * user the places are not loaded.
     */
    private void search(String query) {
        try {
            Status status = DaoUtils.readStatus();
            if (status != null && status.isPlacesUpdatedDone()) {
                List<Place> foundPlaces = DaoUtils.search(query.toLowerCase(new Locale("ru")));
                searchResList.clear();
                searchResList.addAll(foundPlaces);
                searchResAdapter.notifyDataSetChanged();
            } else {
                showMessage(getString(R.string.attention), getString(R.string.places_not_loaded));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
