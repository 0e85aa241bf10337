/*
 * Shows a promo banner, a cashback calculator and a button that opens a card link. onCreateView
 * binds views with ButterKnife and fills a vertical RecyclerView with a CalcAdapter over four
 * images, passing a ResultReceiver whose results update one slot of the cashback array and redraw
 * the total. It then reads service data and the promo offer; the banner is loaded with Glide only
 * when an offer exists. The button opens the stored card link in a browser.
 */
package com.allator.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.beans.Offer;
import com.allator.beans.ServiceData;
import com.allator.dao.DaoUtils;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.adapters.CalcAdapter;

import java.util.Arrays;

public class YabonusFragment2 extends Fragment {
    private static final String TAG = YabonusFragment2.class.getName();
    private Unbinder unbinder;
    private BaseActivity parentActivity;
    private CalcAdapter adapter;
    private ServiceData data;
    private Handler mHandler;
    /**
     * One progress value per calculator item, indexed by result code; four slots match the four
     * images given to the adapter.
     */
    private int[] cashback = new int[4];

    @BindView(R.id.imageViewBanner)
    ImageView imageViewBanner;
    @BindView(R.id.textViewCashBack)
    TextView textViewCashBack;
    @BindView(R.id.recyclerViewItems)
    RecyclerView recyclerViewItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yabonus_2, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Created on the UI thread here, so the ResultReceiver callbacks run on it and may update
        // textViewCashBack.
        mHandler = new Handler();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewItems.setLayoutManager(mLayoutManager);

        adapter = new CalcAdapter(Arrays.asList(R.drawable.calc_1,R.drawable.calc_2,R.drawable.calc_3,R.drawable.calc_4), new ResultReceiver(mHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Negative codes are ignored; accepted codes must be 0 to 3 to fit the array.
                if (resultCode >= 0) {
                    cashback[resultCode] = resultData.getInt("progress");
                    float result = 0;
                    // The total is five times the sum of progress values; for progress 10, 20, 0
                    // and 5 the sum 35 becomes 3500, and 3500 × 0.05 shows "175 ₽".
                    for(int c:cashback) result+=c*100;
                    String textForDisplay = String.format("%.0f",result * 0.05d);
                    textViewCashBack.setText(textForDisplay + " ₽");
                }
            }
        });
        recyclerViewItems.setAdapter(adapter);

        parentActivity = (BaseActivity) getActivity();
        updateYaBonuses();
        return view;
    }

    private void updateYaBonuses() {
        // Kept for the button handler; it is read once per view creation.
        data = DaoUtils.readServiceData();
        fillUI();
    }

    private void fillUI() {
        Offer offer = DaoUtils.readPromoOffer();
        if (offer != null) {
            Glide.with(parentActivity).load(offer.getImageLarge()).into(imageViewBanner);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and the button listener; each binder can be unbound once.
        unbinder.unbind();
    }

    @OnClick(R.id.btnChooseCard)
    public void onBtnChooseCard() {
        // With no card link the click does nothing.
        String uri = this.data.getCardLink();
        if (uri != null) {
            Intent browserIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(this.data.getCardLink())
            );
            startActivity(browserIntent);
        }
    }
}
