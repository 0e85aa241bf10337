/*
 * Lists place categories as a title and an icon, reusing the row view when one is passed in. The
 * icon is loaded with Glide only when the image string is an http or https URL; otherwise the
 * ImageView's request is cleared.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.beans.PlaceCategory;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<PlaceCategory> {

    private List<PlaceCategory> list;
    private Context context;

    public CategoryListAdapter(Context context, int resource, List<PlaceCategory> list) {
        super(context, resource, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater;

        // A new row is inflated only when no reusable view is supplied; otherwise the existing row
        // is rebound.
        if (view == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_place_cat, null, false);
        }

        PlaceCategory placeCategory = list.get(position);
        TextView title = (TextView) view.findViewById(R.id.textViewTitle);
        title.setText(placeCategory.getTitle());

        ImageView icon = (ImageView) view.findViewById(R.id.imageViewCat);

        // A null image or one that is not a URL, such as a relative path, falls through to the
        // clear branch.
        if (placeCategory.getImage() != null &&
                (placeCategory.getImage().startsWith("http://") || placeCategory.getImage().startsWith("https://"))) {

            Glide.with(context)
                    .load(placeCategory.getImage())
                    .into(icon);
        } else {
            // Clearing matters on reused rows: without it a row would keep showing the previous
            // category's icon.
            Glide.with(context).clear(icon);
        }

        return view;
    }
}
