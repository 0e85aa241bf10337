/*
 * Shows the user's bonus transactions in a list, loaded for the current activated flag.
 * onCreateView registers a local receiver for the LoadBonusTransaction broadcast, then start()
 * shows progress and asks a fresh TransactionLoader to load. When the broadcast arrives, the
 * receiver takes the loader's transactions, fills in each one's place title from stored bonuses
 * read page by page, binds the list to an ArrayAdapter and hides progress. Tapping a row opens
 * BonusTransactDetailsActivity for that transaction, and the receiver is unregistered in
 * onDestroyView.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.beans.Bonus;
import com.allator.beans.BonusTransaction;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.TransactionLoader;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.activities.BonusTransactDetailsActivity;

import java.util.Date;
import java.util.List;

public class UserBonusesFragment extends Fragment {
    private ListView listViewBonus;
    private UserBonusLoadedReceiver userBonusLoadedReceiver;
    private TransactionLoader transactionLoader;
    private BaseActivity parentActivity;

    private List<BonusTransaction> bonusTransactions;
    /**
     * Picks which bonuses are loaded and is forwarded to the details screen; setActivated before
     * the view exists affects the first load, showActivated reloads at once.
     */
    private boolean activated = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transact_bonuses, container, false);
        listViewBonus = view.findViewById(R.id.listViewBonuses);
        userBonusLoadedReceiver = new UserBonusLoadedReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.LoadBonusTransaction.name());
        // Registered on each view creation and removed in onDestroyView, so there is one
        // registration per live view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(userBonusLoadedReceiver, filter);

        // The host must be a BaseActivity, otherwise the cast throws; progress and error display
        // go through it.
        parentActivity = (BaseActivity)getActivity();

        listViewBonus.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(parentActivity, BonusTransactDetailsActivity.class);
                // Position i indexes the same list given to the adapter, so row and transaction
                // match; until the first broadcast there is no adapter and so no rows to tap.
                BonusTransaction item = bonusTransactions.get(i);
                intent.putExtra("bonusId", item.getBonusId());
                intent.putExtra("activity", getActivity().getClass().getCanonicalName());
                intent.putExtra("activated", activated);
                Date dt = item.getActivatedTime();
                // The activation time is added only when present, so the details screen must treat
                // it as optional.
                if(dt != null){
                    intent.putExtra("activatedTime", dt.getTime());
                }
                intent.putExtra("transaction_num", item.getTrNum());
                startActivity(intent);
            }
        });

        start();
        return view;
    }

    /**
     * Each call replaces transactionLoader, and the receiver reads from whichever loader is
     * current when the broadcast arrives.
     */
    private void start(){
        parentActivity.showProgress(true);
        transactionLoader = new TransactionLoader();
        transactionLoader.loadUserBonus(getContext(), activated);
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * Needs the view to exist, because start() relies on parentActivity set in onCreateView.
     */
    public void showActivated(boolean activated){
        this.activated = activated;
        start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userBonusLoadedReceiver);
    }

    private class UserBonusLoadedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            bonusTransactions = transactionLoader.getBonusTransactions();
            int pageNumber = 0;

            try {
                List<Bonus> bonusList = null;
                // Read bonuses page by page to fill in the place titles of the transactions
                do {
                    // Pages are read from 0 until the first empty page; for example two full pages
                    // mean three reads. A transaction takes the title of any bonus with an equal
                    // id, and a later page overwrites an earlier match.
                    bonusList = DaoUtils.readBonuses(pageNumber);

                    // Matching is skipped on an empty page or when there are no transactions, but
                    // paging still runs until an empty page.
                    if(bonusList.size() > 0 && bonusTransactions.size() > 0 && bonusTransactions.size() > 0) {
                        for (Bonus bonus : bonusList) {
                            for(BonusTransaction transact: bonusTransactions) {
                                if (transact.getBonusId() == bonus.getId())
                                    transact.setPlaceTitle(bonus.getPlaceTitle());
                            }
                        }
                    }
                    pageNumber++;
                } while (bonusList.size() > 0);

                populateLists(bonusTransactions);
            }catch (Exception ex){
                parentActivity.showMessage(getString(R.string.error), getString(R.string.request_to_developer));
            }

            // Reached on both success and failure, so progress is always hidden after a broadcast.
            parentActivity.hideProgress();
        }
    }

    /**
     * A new adapter per load replaces whatever the list showed before.
     */
    private void populateLists(List<BonusTransaction> transactions) {

        BonusTransactionAdapter bonusAdapter = new BonusTransactionAdapter(parentActivity, R.layout.list_item_bonus, transactions);
        listViewBonus.setAdapter(bonusAdapter);
    }

    private class BonusTransactionAdapter extends ArrayAdapter<BonusTransaction> {
        List<BonusTransaction> list;

        public BonusTransactionAdapter(Context context, int layoutResourceId, List<BonusTransaction> data) {
            super(context, layoutResourceId, data);
            this.list = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused; a row is inflated only when none is offered.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_bonus, parent, false);
            }

            TextView tvDiscountTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
            TextView tvPlaceTitle = (TextView)convertView.findViewById(R.id.textViewPlaceTitle);
            ImageView ivDiscountImg = (ImageView)convertView.findViewById(R.id.imageViewBonus);
            Button btnDiscountMark = (Button)convertView.findViewById(R.id.buttonMark);

            BonusTransaction transaction = list.get(position);
            tvDiscountTitle.setText(transaction.getTitle());
            // A null place title is written as empty text so a recycled row does not keep the
            // previous row's title.
            tvPlaceTitle.setText((transaction.getPlaceTitle() != null)? transaction.getPlaceTitle() : "");
            Glide.with(getContext()).asBitmap().load(transaction.getImage()).into(ivDiscountImg);

            // Concatenating with an empty string turns the value into text; passing an int to
            // setText would be read as a resource id.
            btnDiscountMark.setText(transaction.getBonus() + "");

            return convertView;
        }
    }
}
