/*
 * Shows a list of bonuses with one extra header row in front. Position 0 shows the user's balance
 * and a title, and each later position n shows bonus n-1 from the list. The user record is fetched
 * once in the constructor and reused on every header bind. The static auth key decides whether the
 * balance block and its button appear.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.beans.Bonus;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.ui.utils.Utils;

import java.util.List;

public class BonusesAdapter extends ArrayAdapter<Bonus> {

    private List<Bonus> list;
    private Context context;
    private UserInfo userInfo;

    public BonusesAdapter(Context context, int resource, List<Bonus> list) {
        super(context, resource, list);
        this.list = list;
        this.context = context;
        // The record is looked up by the static UserInfo.DEVICE_ID. The header reads its balance
        // without a null check, so a null result fails when row 0 is drawn.
        this.userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
    }

    @Override
    public int getCount() {
        // The count is one more than the list size because position 0 is the header, so an empty
        // list still yields one row.
        return list.size() + 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Header and items use different layouts, so the view is always inflated anew
        if (position == 0) {
            view = inflater.inflate(R.layout.bonus_text_view, null, false);
        } else view = inflater.inflate(R.layout.list_item_bonus, null, false);

        if (position == 0) {
            // The balance block and its button are shown only when the static auth key is set. The
            // balls text further down is filled either way.
            view.findViewById(R.id.bonusCountLayout).setVisibility(
                UserInfo.AUTH_KEY == null ? View.GONE : View.VISIBLE);

            if (UserInfo.AUTH_KEY != null) {
                Button btn = (Button) view.findViewById(R.id.buttonMark);
                btn.setText(userInfo.getBalance() + "");
            }

            TextView textViewBonusesTitle = (TextView) view.findViewById(R.id.textViewBonusesTitle);
            textViewBonusesTitle.setText(Html.fromHtml(context.getString(R.string.bonuses_title)));

            TextView tvBonuses = (TextView) view.findViewById(R.id.textViewBalls);
            tvBonuses.setText(Utils.getBalls(context, userInfo.getBalance()));

        }  else {
            TextView title = (TextView) view.findViewById(R.id.textViewTitle);
            TextView placeTitle = (TextView) view.findViewById(R.id.textViewPlaceTitle);
            Button btn = (Button) view.findViewById(R.id.buttonMark);

            // Item positions are shifted by one to skip the header, so position 1 reads list index
            // 0.
            Bonus bonus = list.get(position - 1);
            title.setText(bonus.getTitle());
            placeTitle.setText(bonus.getPlaceTitle());

            ImageView img = (ImageView) view.findViewById(R.id.imageViewBonus);
            // Glide loads the bonus image asynchronously into the ImageView that was just
            // inflated.
            Glide.with(context).load(bonus.getImage()).into(img);
            btn.setText(String.valueOf(bonus.getPrice()));
        }

        return view;
    }
}
