/*
 * Shows only place titles, sorted once in the constructor by title while ignoring case, reusing
 * the row view when one is passed in.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allator.R;
import com.allator.beans.Place;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchResAdapter extends ArrayAdapter<Place> {

    private List<Place> list;
    private Context context;

    public SearchResAdapter(Context context, int resource, List<Place> list) {
        super(context, resource, list);
        this.list = list;
        this.context = context;

        // Sorts the caller's list in place, once; items added later are not re-sorted. A null
        // title makes the comparison throw NullPointerException.
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place p1, Place p2) {
                return p1.getTitle().compareToIgnoreCase(p2.getTitle());
            }
        });
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater;

        if (view == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_search, null, false);
        }
        TextView title = (TextView) view.findViewById(R.id.textViewTitle);
        // The list read here is the same list the adapter was built with, so positions match the
        // sorted order.
        title.setText(list.get(position).getTitle());

        return view;
    }
}
