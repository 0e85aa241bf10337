/*
 * Shows a fixed array of strings, one per row, in the list_item_floor layout, reusing the row view
 * when one is passed in.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allator.R;

public class ListPopupAdapter extends ArrayAdapter<String> {

    private Context context;
    /**
     * The same array is passed to the superclass, so the row count equals its length and a
     * position indexes it directly.
     */
    private String[] list;

    public ListPopupAdapter(Context context, int resource, String[] list) {
        super(context, resource, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater;

        if (view == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_floor, null, false);
        }
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(list[position]);

        return view;
    }
}
