/*
 * Shows transaction menu records as a title plus, depending on the record type, either a balance
 * text or a plus-count text. Both text views are reset at the start of each bind, and a reused row
 * view is rebound in full.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allator.R;
import com.allator.beans.TransactRecord;

import java.util.List;

public class TransactMenuAdapter extends ArrayAdapter<TransactRecord> {

    private Context context;
    private List<TransactRecord> list;

    public TransactMenuAdapter(Context context, int resource, List<TransactRecord> list) {
        super(context, resource, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater;

        if (view == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_transact_menu, null, false);
        }

        TransactRecord item = list.get(position);
        TextView title = (TextView) view.findViewById(R.id.textViewTitle);
        TextView balls = (TextView) view.findViewById(R.id.textViewBalls);
        TextView ballsPlus = (TextView) view.findViewById(R.id.textViewBallsPlus);
        // Defaults are set before the switch, with the balls view visible and the plus view
        // hidden, so a reused row does not carry the previous type's visibility.
        balls.setVisibility(View.VISIBLE);
        ballsPlus.setVisibility(View.GONE);

        switch(item.getRecordType()) {
            // Presents and Bonuses show the record's data in the balls view.
            case Presents: case Bonuses:
                balls.setText(item.getData());
                break;
            case Invites:
                // For Invites the balls view is hidden. The data goes to the plus view, which is
                // shown only when the data is non-null.
                String invites = item.getData();
                balls.setVisibility(View.GONE);
                ballsPlus.setText(invites);
                ballsPlus.setVisibility(invites == null ? View.GONE : View.VISIBLE);
                break;
            // Any other type hides both views, so only the title remains.
            default:
                balls.setVisibility(View.GONE);
                ballsPlus.setVisibility(View.GONE);
                break;
        }
        title.setText(item.getTitle(context));
        return view;
    }
}
