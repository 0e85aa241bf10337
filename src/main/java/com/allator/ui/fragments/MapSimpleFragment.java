/*
 * Shows an AMap in a MapView and turns touches on the root view into zooms and pans. Every touch
 * goes through a ScaleGestureDetector and a GestureDetector. A pinch sets the shared scaling flag,
 * which blocks scrolling until the next ACTION_DOWN. showData reloads the map and, after a delay,
 * centres on the selected place using a default scale stored in shared preferences. Every zoom
 * step passes through scale(), which checks it against minScale and maxScale.
 */
package com.allator.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.allator.R;
import com.allator.beans.AMap;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.views.MapView;

public class MapSimpleFragment extends HelperFragment<AMap, String> {
	private static final String TAG = MapSimpleFragment.class.getName();

	protected MapView mapView;

	protected BaseActivity parentActivity;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	// gestures
	private boolean scaling = false;

	protected int placeId;
	protected int categoryId;

	/**
	 * Zero means not yet computed: on the first zoom, scale() sets it to the smaller of the
	 * current matrix scale and 0.2.
	 */
	private float minScale = 0;
	private float maxScale = 4;

	protected int layoutId = R.layout.fragment_map_simple;

	private View rootView;

	/**
	 * Ids of zero or below mean no place is selected, so showData skips centring.
	 */
	private int selectedPlaceId;

	/**
	 * Multiplies the stored default scale when centring on the selected place; set it through
	 * setStartScale before showData runs.
	 */
	private float startScale = 2F;

	public MapSimpleFragment() {
	}

	public void setSelectedPlaceId(int selectedPlaceId) {
		this.selectedPlaceId = selectedPlaceId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(layoutId, container, false);

		mapView = (MapView) rootView.findViewById(R.id.mapView);

		parentActivity = (BaseActivity) getActivity();

		scaleDetector = new ScaleGestureDetector(parentActivity, new ScaleListener());
		gestureDetector = new GestureDetector(parentActivity, new ScrollTapListener());

		// Always returns true, so the root view consumes each touch sequence and both detectors
		// receive it from ACTION_DOWN onward.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventType = event.getActionMasked();

				if (eventType == MotionEvent.ACTION_DOWN) {
					scaling = false;
				}
				// The scale detector runs first, so onScale can set scaling before onScroll is
				// delivered for the same event.
				scaleDetector.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);

				return true;
			}
		});

		mapView.setMap(this.data);

		mapView.setFit(true);

		return rootView;
	}

	private class ScrollTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			scale(1.5F);
			return true;
		}


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.i(ScrollTapListener.class.getName(), "scaling= " + scaling);
			// Once a pinch has started in this gesture, panning is ignored until the next
			// ACTION_DOWN resets the flag.
			if (scaling) {
				return true;
			}

			if (e1 != null && e2 != null) {
				Log.i(ScrollTapListener.class.getName(), "onScroll");
				mapView.setMoveWithoutCheck(distanceX, distanceY);
			}
			return true;
		}
	}

	// set to center
	private void highlightAndShiftToPlace(final float startScale) {
		if (data == null) return;

		float[] matrixDefault = loadMapMatrixDefault();
		float defaultScale = matrixDefault[2];

		// Turns the wanted absolute zoom into a factor on the current one: startScale 2, stored
		// default 0.5 and current scale 0.25 give 2*0.5/0.25 = 4. If defMapScale was never stored,
		// the default read here is -1.
		float myScale = startScale * defaultScale / mapView.getMatrixScale();

		mapView.setPinXY(selectedPlaceId);
		float[] pointByPlace = mapView.getPointByPlace(selectedPlaceId);
		if (pointByPlace != null) {
			// Distance that brings the place's point to the view centre: a point at (700, 400) in
			// a 1000x600 view gives a move of (200, 100).
			float moveX = pointByPlace[0] - mapView.getWidth() * 0.5f;
			float moveY = pointByPlace[1] - mapView.getHeight() * 0.5f;
			mapView.setMoveWithoutCheck(moveX, moveY);

			mapView.setScale(myScale);
		}
	}

	/**
	 * Returns [tx, ty, scale] from the private "prefs" file, with -1 for any key never written. It
	 * needs parentActivity, so it works only after onCreateView.
	 */
	protected float[] loadMapMatrixDefault() {
		SharedPreferences prefs = parentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return new float[]{
				prefs.getFloat("defMapTx", -1),
				prefs.getFloat("defMapTy", -1),
				prefs.getFloat("defMapScale", -1)
		};
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mScaleFactor = detector.getScaleFactor();

			scaling = true;


			scale(mScaleFactor);

			return true;
		}
	}

	private void scale(float mScaleFactor) {
		if (minScale == 0) {
			minScale = Math.min(mapView.getMatrixScale(), 0.2F);
		}

		float scale = mapView.getMatrixScale() * mScaleFactor;

		// A step outside the range is dropped, not clamped: a current scale of 3 with factor 1.5
		// gives 4.5, which is above maxScale 4, so nothing changes.
		if (scale >= minScale && scale <= maxScale) {
			mapView.setScale(mScaleFactor);
		}
	}

	public void removeOnTouchListener() {
		rootView.setOnTouchListener(null);
	}

	@Override
	public void showData() {

		if (this.data != null) {
			mapView.setMap(this.data);
			mapView.setFit(true);
			mapView.invalidate();
			// highlightAndShiftToPlace reads the view's width and height, which stay zero until
			// layout; the 500 ms delay runs the centring later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (selectedPlaceId > 0) {
						highlightAndShiftToPlace(startScale);
					}

					mapView.invalidate();
				}
			}, 500);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only re-fits and redraws; the place centring done in showData is not repeated here.
		mapView.setFit(true);
		mapView.invalidate();
	}

	public void setStartScale(float v) {
		this.startScale = v;
	}
}
