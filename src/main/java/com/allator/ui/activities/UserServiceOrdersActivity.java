/*
 * Lists the user's upcoming service orders and opens an order's details on tap. Each time the
 * activity resumes, it shows progress and starts a loader. When the LoadServiceOrders broadcast
 * arrives, the receiver reads all orders from local storage, keeps the booked ones with an
 * upcoming status, and replaces the list adapter. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.R;
import com.allator.beans.ServiceOrder;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.ServiceOrderLoader;
import com.allator.ui.adapters.ServiceOrdersAdapter;
import com.allator.ui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserServiceOrdersActivity extends BaseActivity {

    @BindView(R.id.listViewOrders)
    ListView listViewOrders;

    private ServiceOrdersReceiver serviceOrdersReceiver;

    private List<ServiceOrder> serviceOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_services);
        ButterKnife.bind(this);

        listViewOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The tapped position is kept in preferences under "bPosition".
                Utils.storeInt(UserServiceOrdersActivity.this, "bPosition", position);
                Intent intent = new Intent(UserServiceOrdersActivity.this, ServiceOrderDetailsActivity.class);

                // The order comes from the adapter, not from serviceOrders, because list positions
                // index the filtered upcoming list, not the full one.
                ServiceOrder serviceOrder = (ServiceOrder) listViewOrders.getAdapter().getItem(position);
                intent.putExtra("orderId", serviceOrder.getId());
                // Passes this activity's class name so the details screen knows where it was
                // opened from.
                intent.putExtra("activity", UserServiceOrdersActivity.class.getCanonicalName());

                startActivity(intent);
            }
        });

        serviceOrdersReceiver = new ServiceOrdersReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.LoadServiceOrders.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceOrdersReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceOrdersReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A reload starts on every resume, including the return from the details screen, so the
        // list reflects changes made there.
        showProgress(true);
        new ServiceOrderLoader().load(this);
    }


    private class ServiceOrdersReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "BonuseReceiver onReceive in serviceOrders fragment");
            populateLists();
            hideProgress();
        }
    }

    /**
     * synchronized so that overlapping broadcasts rebuild the list one at a time.
     */
    private synchronized void populateLists() {
        try {
            serviceOrders = DaoUtils.readServiceOrders();
            List<ServiceOrder> serviceOrdersUpcoming = new ArrayList<>();
            for (ServiceOrder so : serviceOrders) {
                int statusId = so.getStatusId();
                // An order counts as upcoming only if getBooked() is above 0 and its status id is
                // 1, 2 or 5. For example, an order with booked 1 and status 3 is left out.
                if (so.getBooked() > 0 && (statusId == 1 || statusId == 2 || statusId == 5)) {
                    serviceOrdersUpcoming.add(so);
                }
            }

            ServiceOrdersAdapter upcomingAdapter = new ServiceOrdersAdapter(UserServiceOrdersActivity.this, R.layout.list_item_orders, serviceOrdersUpcoming);
            listViewOrders.setAdapter(upcomingAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the previous adapter stays, and the user sees an error message, while the
            // receiver still hides the progress.
            showMessage(getString(R.string.error), getString(R.string.request_to_developer));
        }
    }

}
