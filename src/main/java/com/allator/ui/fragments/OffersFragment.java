/*
 * Shows a place's offers in two interleaved columns plus an optional promo banner, read from the
 * local DAO and refreshed through AppmallService. onCreateView reads its settings from the
 * arguments, sets up pull-to-refresh and registers a local receiver for LoadOffers. If the stored
 * Status says offers are already loaded, it fills the lists at once; otherwise it shows a blank
 * splash. After the first layout it asks the service to re-check offers and restores the scroll
 * position kept in shared preferences, which onDestroyView and each offer tap save again. Every
 * LoadOffers broadcast rebuilds the columns through populateLists, which owns the list that tap
 * handling indexes into.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.beans.Offer;
import com.allator.beans.Status;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.activities.CinemaDetailsActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.OfferDetailsActivity;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.List;

public class OffersFragment extends Fragment {
	private static final String TAG = OffersFragment.class.getName();


	/**
	 * ButterKnife binds these fields in onCreateView and unbind nulls them in onDestroyView, so
	 * they are only usable in between.
	 */
	@BindView(R.id.splashLayoutBlank)
	View splashLayoutBlank;
	@BindView(R.id.scrollViewOffers)
	ScrollView offersView;
	@BindView(R.id.listViewOffers1)
	LinearLayout listView1;
	@BindView(R.id.listViewOffers2)
	LinearLayout listView2;
	@BindView(R.id.layoutPromo)
	View layoutPromo;

	@BindView(R.id.imageViewPromoImage)
	ImageView imageViewPromoImage;
	@BindView(R.id.textViewPromoTitle)
	TextView textViewPromoTitle;

	private OffersReceiver offersReceiver;
	private View.OnClickListener offerClickListener;

	/**
	 * Replaced in onCreateView by the placeId argument, which reads as 0 when the key is absent.
	 */
	private int placeId = -1;
	/**
	 * No method in this class assigns it, so populateLists always passes -1 to readOffers.
	 */
	private int categoryId = -1;

	/**
	 * A negative value makes populateLists read every offer of the place regardless of type.
	 */
	private int offerType = 1;
	private BaseActivity parentActivity;
	/**
	 * Offers shown in the columns, minus the promo; the string tag on each item view is a position
	 * in this list.
	 */
	private List<Offer> offers;

	private boolean hideTab = false;
	private Offer promo;
	private int scrollX;
	private int scrollY;
	private Unbinder unbinder;

	public OffersFragment() {
		super();
	}

	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_offers, container, false);

		unbinder = ButterKnife.bind(this, rootView);

		parentActivity = (BaseActivity) getActivity();

		Bundle bundle = this.getArguments();
		// getArguments() must return a bundle here; missing int keys read as 0 and a missing
		// hideTab reads as false.
		placeId = bundle.getInt("placeId");
		offerType = bundle.getInt("offerType");
		hideTab = bundle.getBoolean("hideTab");

		PtrFrameLayout ptrFrame;
		ptrFrame = (PtrFrameLayout) rootView.findViewById(R.id.store_house_ptr_frame);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				Log.i("check status by tag", "start");
				// Finishes the pull at once; the actual service request is sent from
				// onUIRefreshComplete.
				ptrFrame.refreshComplete();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
				return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
			}
		});
		// Pull distance, in pixels, that the header must pass before a refresh starts.
		ptrFrame.setOffsetToRefresh(40);

		ptrFrame.addPtrUIHandler(new PtrUIHandler() {
			@Override
			public void onUIReset(PtrFrameLayout ptrFrameLayout) {
			}

			@Override
			public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
			}

			@Override
			public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
			}

			@Override
			public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
				Status status = DaoUtils.readStatus();
				// A pull starts a refresh only when the status is valid, places are loaded and the
				// tab is not hidden; otherwise nothing is requested.
				if (status != null && Utils.validateTotalMapStatus(status) && status.isPlacesUpdatedDone()
						&& !hideTab) {
					parentActivity.showProgress(true);
					Intent intent = new Intent(parentActivity, AppmallService.class);
					intent.setAction(ActionsEnum.CheckByTag.name());
					intent.putExtra("tag", Status.TAG.OFFERS.name());
					parentActivity.startService(intent);
				}
			}

			@Override
			public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
			}
		});

		offersReceiver = new OffersReceiver();
		IntentFilter intentFilter = new IntentFilter(ActionsEnum.LoadOffers.name());
		// Unregistered in onDestroyView, so broadcasts reach the fragment only while its views
		// exist.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(offersReceiver, intentFilter);


		offerClickListener = new OfferClickListener();

		Status status = DaoUtils.readStatus();
		// Offers already in the DAO are shown at once; otherwise the splash stays until the
		// receiver fills the lists.
		if (status != null && status.isOffersUpdatedDone()) {
			splashLayoutBlank.setVisibility(View.GONE);
			parentActivity.hideProgress();
			populateLists(offerType);
		} else {
			splashLayoutBlank.setVisibility(View.VISIBLE);
		}

		// to scroll down at the right place
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateOffers();

				// Removing the listener means the update request and scroll restore run once per
				// created view, not on every layout pass.
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				SharedPreferences prefs = parentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				OffersFragment.this.scrollX = prefs.getInt("oscrollX", 0);
				OffersFragment.this.scrollY = prefs.getInt("oscrollY", 0);

				Handler handler = new Handler();
				// The scroll is posted to run after the current layout work; the isVisible check
				// skips it if the fragment is no longer shown by then.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (OffersFragment.this.isVisible()) {
							offersView.smoothScrollTo(OffersFragment.this.scrollX, OffersFragment.this.scrollY);
						}
					}
				});

			}
		});

		layoutPromo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open the cashbacks tab
				Intent intent = new Intent(getContext(), MainActivity.class);
				intent.putExtra("tab", TabEnum.Cashbacks.name());
				startActivity(intent);
			}
		});

		return rootView;
	}

	private void updateOffers() {
		Status status = DaoUtils.readStatus();
		// load promotions
		if (status != null && status.isOffersUpdatedDone()) {
			Intent intent = new Intent(parentActivity, AppmallService.class);
			intent.setAction(ActionsEnum.CheckByTag.name());
			intent.putExtra("tag", Status.TAG.OFFERS.name());
			parentActivity.startService(intent);
		}
	}

	private void storeScrollXY() {
		// save offers scroll position
		scrollX = offersView.getScrollX();
		scrollY = offersView.getScrollY();

		SharedPreferences prefs = parentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("oscrollX", scrollX);
		editor.putInt("oscrollY", scrollY);
		// commit writes synchronously, so the position is saved before the detail activity starts.
		editor.commit();
	}

	private synchronized void populateLists(int offerTypeId) {
		try {
			// For example, offerType -1 reads all offers of the place, while 1 reads type 1 offers
			// filtered by place and category.
			if (offerTypeId < 0) {
				offers = DaoUtils.readOffers(placeId);
			} else {
				offers = DaoUtils.readOffers(offerTypeId, placeId, categoryId);
			}

			// Only the first offer whose promo flag is 1 becomes the banner; later ones stay in
			// the columns.
			promo = null;
			for (Offer offer : offers) {
				if (offer.getPromo() == 1) {
					promo = offer;
					break;
				}
			}

			// Taking the promo out before the views are built keeps each tag index matched to its
			// position in offers.
			offers.remove(promo);

			listView1.removeAllViews();
			listView2.removeAllViews();

			int i = 0;
			for (Offer o : offers) {
				View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_offer, null, false);
				// OfferClickListener parses this string tag back into an index into offers; the
				// keyed tag holds the offer id.
				v.setTag(String.valueOf(i));
				v.setTag(R.id.offerId, o.getId());
				v.setOnClickListener(offerClickListener);

				fillOfferView(v, o);

				// Even positions go to listView1 and odd ones to listView2: offers 0, 2, 4 in the
				// first, 1, 3 in the second.
				if (i % 2 == 0) {
					listView1.addView(v);
				} else {
					listView2.addView(v);
				}

				i++;
			}


			if (promo != null) {
				Glide.with(getContext()).load(promo.getImage()).into(imageViewPromoImage);
				textViewPromoTitle.setText(promo.getTitle());
				layoutPromo.setVisibility(View.VISIBLE);
			} else {
				layoutPromo.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure while reading or building the lists shows a generic error message in
			// place of the content.
			parentActivity.showMessage(getString(R.string.error), getString(R.string.request_to_developer));
			e.printStackTrace();
		}
	}

	private void fillOfferView(View v, Offer offer) {
		// SET IMAGE
		ImageView imageViewOfferImage = (ImageView) v.findViewById(R.id.imageViewOfferImage);
		Glide.with(parentActivity).load(offer.getImage()).into(imageViewOfferImage);

		// SET TITLE
		TextView textViewOfferTitle = (TextView) v.findViewById(R.id.textViewOfferTitle);

		textViewOfferTitle.setText(offer.getTitle());

		v.findViewById(R.id.progressBarDefault).setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// unregister the receiver
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(offersReceiver);

		// Must run before unbind, which nulls offersView.
		storeScrollXY();
		unbinder.unbind();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	private class OfferClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			storeScrollXY();

			// The tag must still match the current offers list; a rebuild resets both, so they
			// stay in step.
			int tag = Integer.valueOf((String) v.getTag());

			Offer offer = offers.get(tag);

			// Offer type 1 opens OfferDetailsActivity; any other type opens CinemaDetailsActivity.
			Intent intent = new Intent(getActivity(), offer.getOfferTypeId() == 1 ?
					OfferDetailsActivity.class : CinemaDetailsActivity.class);
			intent.putExtra("offerId", offer.getId());
			intent.putExtra("activity", getActivity().getClass().getCanonicalName());
			startActivity(intent);

		}
	}

	private class OffersReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "OffersReceiver onReceive in offers fragment");
			// Rebuilds both columns from the DAO, then hides the progress indicator and the
			// splash.
			populateLists(offerType);

			parentActivity.hideProgress();
			splashLayoutBlank.setVisibility(View.GONE);
		}
	}
}
