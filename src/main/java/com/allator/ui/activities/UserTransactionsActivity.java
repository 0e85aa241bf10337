/*
 * Shows the user's transactions in a list and opens a receipt for a tapped transaction that has
 * one. onCreate registers a receiver, builds an id-to-type map from the local transaction types,
 * shows progress, and starts a TransactionLoader. When the LoadTransaction broadcast arrives, the
 * receiver takes the loader's list, flags transactions already stored locally as hidden, and sets
 * the adapter. The transactions field is shared between the receiver and the item-click handler.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.beans.Transaction;
import com.allator.beans.TransactionType;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.TransactionLoader;
import com.allator.ui.adapters.TransactionsAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTransactionsActivity extends BaseActivity implements View.OnClickListener {

    private TransactionLoadedReceiver transactionReceiver;
    private List<Transaction> transactions;
    private TransactionLoader loader;
    private ListView listViewTransactions;
    private List<TransactionType> transactionTypes;
    private Map<Integer, TransactionType> typesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_transactions);
        GA.sendScreenEvent(ScreenName.TransactionsPage.name());
        listViewTransactions = findViewById(R.id.listViewTransaction);

        transactionReceiver = new TransactionLoadedReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.LoadTransaction.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(transactionReceiver, filter);

        try {
            transactionTypes = DaoUtils.getDbHelper().getTransactionTypeDao().queryForAll();

            // Keyed by type id, so a type can be looked up without scanning the list. If the query
            // fails, the map is left unset.
            typesMap = new HashMap<>();

            for (TransactionType tt : transactionTypes) {
                typesMap.put(tt.getId(), tt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showProgress(true);

        // The loader is kept in a field because the receiver reads the loaded list back from this
        // same instance.
        loader = new TransactionLoader();
        loader.loadTransactions(this);

        listViewTransactions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The positions match transactions because the adapter is built from this same
                // list. A tap before the first load finishes would find transactions still unset.
                Transaction tr = transactions.get(position);
                // Only transactions with a receipt open anything, and a title is passed only when
                // a place is attached.
                if (tr.getReceipt() != null) {
                    Intent intent = new Intent(UserTransactionsActivity.this, ReceiptViewActivity.class);
                    intent.putExtra("receiptId", tr.getReceiptId());
                    if (tr.getPlace() != null) {
                        intent.putExtra("title", tr.getPlace().getTitle());
                    }

                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transactionReceiver);
    }

    @Override
    public void onClick(View view) {

        String opTag = (String) view.getTag();

        // Only views tagged "button" act, and for them the tag must be a String. The transaction
        // itself is carried in the separate R.id.transaction tag.
        if (opTag.equals("button")) {
            view.setVisibility(View.GONE);
            // The transaction is stored through DaoUtils, then the view is hidden and the photo
            // tutorial opens. On later loads, the receiver hides transactions that
            // DaoUtils.isTransactionExists reports.
            DaoUtils.storeTransaction((Transaction) view.getTag(R.id.transaction));
            startActivity(new Intent(this, PhotoTutorialActivityEnter.class));
        }

    }

    public void openFeedActivity(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    private class TransactionLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            transactions = loader.getTransactions();

            // A null result from the loader leaves the list as it was, but the progress is still
            // hidden below.
            if (transactions != null) {

                for (Transaction transaction : transactions) {
                    // A transaction is hidden when its id already exists in local storage.
                    if (DaoUtils.isTransactionExists(transaction.getId())) {
                        transaction.setHide(true);
                    }
                }

                TransactionsAdapter transactionsAdapter = new TransactionsAdapter(UserTransactionsActivity.this, R.layout.list_item_transaction, transactions);

                listViewTransactions.setAdapter(transactionsAdapter);
            }
            hideProgress();
        }
    }
}
