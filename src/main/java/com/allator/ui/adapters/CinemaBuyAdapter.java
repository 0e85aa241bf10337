/*
 * Shows cinema sessions as rows with a start time formatted as HH:mm, the session format, a "from"
 * price string and a buy button. The buy button is visible only when sales are allowed. Row views
 * are reused when one is passed in.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allator.R;
import com.allator.beans.CinemaScheduleItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CinemaBuyAdapter extends ArrayAdapter<CinemaScheduleItem> {

    private List<CinemaScheduleItem> list;
    private Context context;
    /**
     * The pattern uses the device's default locale and time zone, and one instance is shared by
     * every getView call.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    public CinemaBuyAdapter(Context context, List<CinemaScheduleItem> list) {
        super(context, R.layout.list_item_cinema, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_cinema, null, false);
        }

        CinemaScheduleItem item = list.get(position);

        TextView time = (TextView) view.findViewById(R.id.textViewTime);
        TextView type = (TextView) view.findViewById(R.id.textViewType);
        TextView price = (TextView) view.findViewById(R.id.textViewPrice);
        View buy = view.findViewById(R.id.buttonBuy);

        // getMillis is treated as epoch milliseconds, so a session starting at 18:05 local time
        // shows "18:05".
        time.setText(sdf.format(new Date(item.getMillis())));
        type.setText(item.getFormat());
        // from_price is a format string that takes the price as its single argument.
        price.setText(String.format(context.getString(R.string.from_price), item.getPrice()));
        // Any value of 1 or more shows the button, and 0 or less hides it. INVISIBLE keeps the
        // button's layout space, unlike GONE.
        buy.setVisibility(item.getSaleAllowed() > 0 ? View.VISIBLE : View.INVISIBLE);

        return view;
    }
}
