/*
 * Shows service orders as rows with a title, a place title, a status text and a small image loaded
 * as a bitmap through Glide. The row view is reused when one is passed in, and every field is
 * rewritten on each bind.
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
import com.allator.beans.ServiceOrder;

import java.util.List;

public class ServiceOrdersAdapter extends ArrayAdapter<ServiceOrder> {

    private List<ServiceOrder> list;
    private Context context;

    public ServiceOrdersAdapter(Context context, int resource, List<ServiceOrder> list) {
        super(context, resource, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_orders, null, false);
        }
        TextView title = (TextView) view.findViewById(R.id.textViewTitle);
        TextView placeTitle = (TextView) view.findViewById(R.id.textViewPlaceTitle);

        ServiceOrder order = list.get(position);
        title.setText(order.getTitle());
        placeTitle.setText(order.getPlaceTitle());

        TextView orderTime = (TextView) view.findViewById(R.id.textViewBookedDate);
        // The status shows only when a booked time is present. Otherwise the text is cleared, so a
        // reused row does not keep the old status.
        if(order.getTimeBooked() != null) {
            // Status id 4 yields empty text even when a booked time exists.
            String statusTitle = order.getStatusId() != 4 ? order.getStatusTitle() : "";
            orderTime.setText(statusTitle);

        } else {
            orderTime.setText("");
        }

        ImageView img = (ImageView) view.findViewById(R.id.imageViewBonus);
        // asBitmap decodes the image as a still bitmap, so an animated source shows a single
        // frame.
        Glide.with(context).asBitmap().load(order.getImageSmall()).into(img);

        return view;
    }
}
