/*
 * Renders menu records as a title and an icon in the profile list-item layout, reusing the row
 * view when one is passed in. Each record supplies its title given the context, and supplies its
 * icon as a drawable resource id.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.R;
import com.allator.beans.MenuRecord;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuRecord> {

    private Context context;
    private List<MenuRecord> list;

    public MenuAdapter(Context context, int resource, List<MenuRecord> list) {
        super(context, resource, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater;

        // A new row is inflated only when no reusable view is supplied.
        if (view == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_profile, null, false);
        }

        MenuRecord item = list.get(position);
        TextView title = (TextView) view.findViewById(R.id.textViewTitle);
        ImageView icon = (ImageView) view.findViewById(R.id.imageViewType);

        title.setText(item.getTitle(context));
        // getImageId must be a valid drawable resource id; an id of 0 leaves the icon empty.
        icon.setImageResource(item.getImageId());

        return view;
    }
}
