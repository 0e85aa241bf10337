/*
 * Shows a list of service orders, optionally narrowed to one place and to the user's booked
 * orders. onResume shows progress and starts ServiceOrderLoader. When a LoadServiceOrders
 * broadcast arrives, the receiver rebuilds the list from the local database with populateLists and
 * hides the progress. serviceOrders holds the same list the adapter shows, so a click position
 * maps straight to an order, whose id is passed to the details screen.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.R;
import com.allator.beans.Place;
import com.allator.beans.ServiceOrder;
import com.allator.dao.DaoUtils;
import com.allator.dao.DatabaseHelper;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.ServiceOrderLoader;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.activities.ServiceOrderDetailsActivity;
import com.allator.ui.adapters.ServiceOrdersAdapter;
import com.allator.ui.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

public class ServiceOrdersFragment extends Fragment {

	private static final String TAG = ServiceOrdersFragment.class.getName();

	private ListView listViewOrders;

	private ServiceOrdersReceiver serviceOrdersReceiver;

	/**
	 * Set from the "my" argument; when true, only booked orders with certain statuses are shown.
	 */
	private boolean filter;

	private Unbinder unbinder;

	private List<ServiceOrder> serviceOrders;

	private BaseActivity parentActivity;
	/**
	 * Values above 0 select one place; the default -1, and 0, mean all orders.
	 */
	private int placeId = -1;

	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_service_orders, container, false);
		unbinder = ButterKnife.bind(this, v);

		listViewOrders = (ListView) v.findViewById(R.id.listViewOrders);

		serviceOrdersReceiver = new ServiceOrdersReceiver();
		IntentFilter intentFilter = new IntentFilter(ActionsEnum.LoadServiceOrders.name());
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(serviceOrdersReceiver, intentFilter);

		// The host must be a BaseActivity, which supplies the progress and message display.
		parentActivity = (BaseActivity) getActivity();

		final PtrFrameLayout ptrFrame = (PtrFrameLayout) v.findViewById(R.id.store_house_ptr_frame);

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				Log.i("check status by tag", "start");
				// Pull-to-refresh ends at once here; the list reloads through onResume and the
				// broadcast.
				frame.refreshComplete();
			}


			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// default is checking whether the content scroll view is at the top
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}


		});

		ptrFrame.setOffsetToRefresh(40);

		ptrFrame.addPtrUIHandler(new PtrUIHandler() {
			@Override
			public void onUIRefreshPrepare(PtrFrameLayout frame) {

			}

			@Override
			public void onUIRefreshBegin(PtrFrameLayout frame) {

			}

			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {

			}

			@Override
			public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

			}

			@Override
			public void onUIReset(PtrFrameLayout frame) {

			}
		});

		// getArguments must not be null, so the fragment needs an arguments bundle; a missing "my"
		// key reads as false.
		filter = getArguments().getBoolean("my");
		
		listViewOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is stored under "bPosition" before the details screen
				// opens.
				Utils.storeInt(parentActivity, "bPosition", position);
				Intent intent = new Intent(parentActivity, ServiceOrderDetailsActivity.class);
				// position indexes serviceOrders, which populateLists keeps equal to the adapter's
				// list.
				intent.putExtra("orderId", serviceOrders.get(position).getId());
				// The host activity's canonical class name is sent as the "activity" extra.
				intent.putExtra("activity", getActivity().getClass().getCanonicalName());
				startActivity(intent);
			}
		});

		return v;
	}

	/**
	 * Synchronized, so two calls cannot interleave while replacing serviceOrders and the adapter.
	 */
	private synchronized void populateLists() {
		try {
			DatabaseHelper dbHelper = DaoUtils.getDbHelper();
			RuntimeExceptionDao<ServiceOrder, Integer> serviceOrderDao = dbHelper.getServiceOrderDao();
			if (placeId > 0) {
				// Orders are matched to the place by its title in the placeTitle column, not by
				// id. ORMLite's queryForId returns null for an unknown id, and the getTitle call
				// that follows then throws into the catch below.
				Place place = dbHelper.getPlaceDao().queryForId(placeId);
				serviceOrders = serviceOrderDao.queryForEq("placeTitle", place.getTitle());
			} else {
				serviceOrders = DaoUtils.readServiceOrders();
			}
			List<ServiceOrder> filtered = serviceOrders;
			if (filter) {
				filtered = new ArrayList<>();
				for (ServiceOrder serviceOrder : serviceOrders) {
					int status = serviceOrder.getStatusId();
					// Keeps orders with a booked count above zero and status 1, 2 or 5. For
					// example, booked 2 with status 5 stays, while booked 0 with status 1 and
					// booked 1 with status 3 are dropped.
					if (serviceOrder.getBooked() > 0 && (status == 1 || status == 2 || status == 5))
						filtered.add(serviceOrder);
				}
				// clicks index into the shown list
				serviceOrders = filtered;
			}
			ServiceOrdersAdapter adapter = new ServiceOrdersAdapter(parentActivity, R.layout.list_item_orders, filtered);
			listViewOrders.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			parentActivity.showMessage(getString(R.string.error), getString(R.string.request_to_developer));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		parentActivity.showProgress(true);
		// The receiver registered in onCreateView refreshes the list and hides this progress when
		// a LoadServiceOrders broadcast arrives.
		new ServiceOrderLoader().load(getContext());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistered before unbinding, so no broadcast reaches the receiver after the view is
		// gone.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(serviceOrdersReceiver);
		unbinder.unbind();
	}

	private class ServiceOrdersReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BonuseReceiver onReceive in serviceOrders fragment");
			populateLists();
			parentActivity.hideProgress();
		}
	}
}
