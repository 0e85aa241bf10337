/*
 * Each load method clears its field and then starts a LoaderTask whose body posts a request and
 * stores the parsed list in that field. The fields are volatile, so a getter on another thread
 * sees the list written in load. Until a load finishes, or if it throws before the final
 * assignment, the getter returns null.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

import com.allator.beans.BonusTransaction;
import com.allator.beans.ReceiptStatus;
import com.allator.beans.Transaction;
import com.allator.beans.TransactionEvent;
import com.allator.beans.TransactionType;
import com.allator.conn.JsonMapper;
import com.allator.dao.DaoUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * The user's points history (LoadTransaction) and bought presents (LoadBonusTransaction); after the
 * broadcast the lists are read from this loader (null on failure).
 */
public class TransactionLoader {
    private volatile List<Transaction> transactions;
    private volatile List<BonusTransaction> bonusTransactions;

    public void loadTransactions(Context context) {
        // Cleared before the task starts, so a reader never takes the previous list for the result
        // of this load.
        transactions = null;
        new LoaderTask(context, ActionsEnum.LoadTransaction) {
            @Override
            void load(Intent reply) throws Exception {
                JSONObject json = post("transactions/list");
                // The lookup arrays are fetched with optJSONArray, which gives null instead of
                // throwing when a key is absent; only "transactions" is required, and it is parsed
                // last, so the field stays null if any earlier step throws.
                DaoUtils.writeTransactionTypes(JsonMapper.listFromJson(json.optJSONArray("types"), TransactionType.class));
                DaoUtils.writeTransactionEvents(JsonMapper.listFromJson(json.optJSONArray("events"), TransactionEvent.class));
                DaoUtils.writeReceiptStatusList(JsonMapper.listFromJson(json.optJSONArray("statuses"), ReceiptStatus.class));
                transactions = JsonMapper.listFromJson(json.getJSONArray("transactions"), Transaction.class);
            }
        }.start();
    }

    public void loadUserBonus(Context context, final boolean activated) {
        bonusTransactions = null;
        new LoaderTask(context, ActionsEnum.LoadBonusTransaction) {
            @Override
            void load(Intent reply) throws Exception {
                bonusTransactions = JsonMapper.listFromJson(
                        post("bonuses/user", "activated", activated).getJSONArray("bonuses"), BonusTransaction.class);
            }
        }.start();
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public List<BonusTransaction> getBonusTransactions() {
        return bonusTransactions;
    }
}
