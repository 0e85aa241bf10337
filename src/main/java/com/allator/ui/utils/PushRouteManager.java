/*
 * Turns one push message into navigation. routeTo checks the action, offer, bonus and compliment
 * fields in that order and acts only on the first non-null one. An action opens MainActivity on a
 * chosen tab or a user screen, an offer or bonus id opens its detail screen, and a compliment
 * opens the user bonus screen. Before opening a user screen it sends a local OpenUserMenu
 * broadcast with openDrawer set.
 */
package com.allator.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.beans.PushMessage;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.PushActionsEnum;
import com.allator.ui.activities.BonusDetailsActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.OfferDetailsActivity;
import com.allator.ui.activities.ProfileActivity;
import com.allator.ui.activities.UserBonusActivity;
import com.allator.ui.activities.UserTransactionsActivity;

public class PushRouteManager {

    private final String TAG = PushRouteManager.class.getName();
    private PushMessage pushMessage;
    private Context context;

    public PushRouteManager(Context context, PushMessage pushMessage) {
        this.pushMessage = pushMessage;
        this.context = context;
    }

    public void routeTo() {
        String action = pushMessage.getAction();
        String offer = pushMessage.getOffer();
        String bonus = pushMessage.getBonus();
        String myCompliment = pushMessage.getMyCompliment();

        // An action wins even when offer, bonus or compliment are also set.
        if (action != null) {
            // When this gives null the switch is skipped and the default intent, MainActivity on
            // the Offers tab, is started.
            PushActionsEnum pushActionsEnum = PushActionsEnum.findByName(action);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("tab", TabEnum.Offers.name());
            // Built up front but only sent for ShowMyBonus and ShowProfile.
            Intent messageIntent = new Intent(ActionsEnum.OpenUserMenu.name());
            messageIntent.putExtra("openDrawer", true);

            if (pushActionsEnum != null) {
                Log.i(TAG, "action= " + action);
                Log.i(TAG, "pushActionsEnum= " + pushActionsEnum);

                switch (pushActionsEnum) {

                    case ShowBonus:
                        // Putting the same key again replaces the Offers default.
                        intent.putExtra("tab", TabEnum.Presents.name());
                        break;

                    case ShowMyBonus:
                        LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
                        // Replaces the whole intent, so the tab extra set above does not reach
                        // this screen.
                        intent = new Intent(context, UserTransactionsActivity.class);
                        break;

                    case ShowProfile:
                        LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
                        intent = new Intent(context, ProfileActivity.class);
                        break;

                    case ShowServiceOrders:
                        intent.putExtra("tab", TabEnum.ServiceOrder.name());
                        break;

                }
            }

            context.startActivity(intent);
        } else if (offer != null) {
            // The cast requires context to be a MainActivity; any other Context throws
            // ClassCastException.
            String currTab = ((MainActivity) context).getSelectedTab();

            Intent intent = new Intent(context, OfferDetailsActivity.class);
            intent.putExtra("tab", currTab);

            intent.putExtra("activity", context.getClass().getCanonicalName());
            // Integer.valueOf needs a decimal string, e.g. "42" gives 42; anything else throws
            // NumberFormatException.
            intent.putExtra("offerId", Integer.valueOf(offer));
            context.startActivity(intent);
        } else if (bonus != null) {
            String currTab = ((MainActivity) context).getSelectedTab();

            Intent intent = new Intent(context, BonusDetailsActivity.class);
            intent.putExtra("tab", currTab);

            intent.putExtra("activity", context.getClass().getCanonicalName());
            intent.putExtra("bonusId", Integer.valueOf(bonus));
            context.startActivity(intent);
        } else if (myCompliment != null){
            Intent messageIntent = new Intent(ActionsEnum.OpenUserMenu.name());
            messageIntent.putExtra("openDrawer", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
            Intent intent = new Intent(context, UserBonusActivity.class);
            context.startActivity(intent);
        }

    }

}
