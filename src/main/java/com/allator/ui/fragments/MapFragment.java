/*
 * Shows one floor map in a MapView, lets the user pan, pinch, zoom and tap it, slides up a panel
 * with details of a tapped place, and builds routes between two chosen points. A tap picks a
 * place, whose details come from the database or from AppmallService via a broadcast. The From/To
 * controls or RoutePointActivity then fill placeMapA and placeMapB. loadRoute asks MapLoader for a
 * route, and RouteLoadedReceiver passes it to createRoute, which draws one route step per floor
 * through loadMapAndBuildRoute. Mode changes reach the host through listener.dataChanged as
 * strings such as "MODE_ROUTE,2". The setters must run before the view exists, because a delayed
 * task reads them 200 ms after onCreateView.
 */
package com.allator.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.GA;
import com.allator.R;
import com.allator.beans.AMap;
import com.allator.beans.MapOverlay;
import com.allator.beans.Offer;
import com.allator.beans.Place;
import com.allator.beans.PlaceCategory;
import com.allator.beans.PlaceDetails;
import com.allator.beans.PlaceMap;
import com.allator.beans.RoutePoint;
import com.allator.beans.ScreenName;
import com.allator.dao.DaoUtils;
import com.allator.dao.DatabaseHelper;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.loaders.MapLoader;
import com.allator.ui.InterchangeListener;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.activities.MainActivity;
import com.allator.ui.activities.OfferDetailsActivity;
import com.allator.ui.activities.PlaceDetailsActivity;
import com.allator.ui.activities.RoutePointActivity;
import com.allator.ui.utils.ColorizedPrefixEnum;
import com.allator.ui.utils.MapMode;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.utils.Utils;
import com.allator.ui.views.ABLayout;
import com.allator.ui.views.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * data holds the floor map now shown (an AMap), and listener receives the mode strings; both
 * fields come from HelperFragment.
 */
public class MapFragment extends HelperFragment<AMap, String> {

	private static final String TAG = MapFragment.class.getName();

	/**
	 * Set only when onCreateView gets past the splash check; on the splash path it stays null
	 * along with mapView.
	 */
	protected BaseActivity parentActivity;
	private Unbinder unbinder;
	@BindView(R.id.slidingRoot)
	View placeSlidingView;

	private ScaleGestureDetector scaleDetector;
	protected MapView mapView;
	private GestureDetector gestureDetector;
	/**
	 * Set to true by ScaleListener during a pinch and reset to false on every ACTION_DOWN, so a
	 * pinch stops panning only within its own gesture.
	 */
	private boolean scaling = false;

	@BindView(R.id.textViewPlaceTitle)
	TextView textViewPlaceTitle;

	@BindView(R.id.textViewPlaceCategory)
	TextView textViewPlaceCategory;

	@BindView(R.id.textViewMapcode)
    @Nullable
	TextView textViewMapcode;

	@BindView(R.id.textViewWorkTime)
	TextView textViewWorkTime;

	@BindView(R.id.textViewFrom)
	View textViewFrom;

	@BindView(R.id.textViewTo)
	View textViewTo;

	@BindView(R.id.fabBubble)
    @Nullable
	View fabBubble;

	/**
	 * NaN while the place panel is hidden; after the show animation it holds the panel's top in
	 * pixels, which calcOverlap uses.
	 */
	private float placeInfoBorderY = Float.NaN;
	private float density;

	private ABLayout abLayout;
	/**
	 * Route endpoints; loadRoute does nothing until both are non-null, and cancelRouteAnimation
	 * resets both to null.
	 */
	private PlaceMap placeMapA;
	private PlaceMap placeMapB;
	/**
	 * The map code to colorize; when it and parkingNumber are both set, the endpoint is a parking
	 * spot rather than a database place.
	 */
	private String selectedMapCode;
	private String parkingNumber;
	/**
	 * Zero means the lower zoom limit has not been worked out yet; scale() computes it on first
	 * use.
	 */
	private float minScale = 0f;
	private float maxScale = 4f;
	private float defScale = 2f;

	private View routeNavLayout;
	/**
	 * Steps of the loaded route, one RoutePoint per floor segment; currentRouteIndex is the step
	 * on screen and is moved by the route nav buttons.
	 */
	protected List<RoutePoint> route;
	protected int currentRouteIndex;
	/**
	 * The place under the last tap; the From/To labels in the sliding panel copy it into placeMapA
	 * or placeMapB.
	 */
	private PlaceMap currentPlaceMap;

	protected boolean routeTo;
	private int selectedPlaceId;
	protected int categoryId;

	protected List<Offer> offers;

	/**
	 * The two sizes below are in dp and are multiplied by density once in onCreateView; at density
	 * 2, 214 becomes 428 px and 108 becomes 216 px.
	 */
	protected int layoutId = R.layout.fragment_map;
	protected float placeInfoViewHeight = 214f;
	protected int abLayoutHeight = 108;

	private PlaceDetailsLoadedReceiver placeDetailsLoadedReceiver;
	private MapLoader routeLoader;
	private RouteLoadedReceiver routeLoadedReceiver;
	private ScheduledExecutorService executor;

	/**
	 * onStart sets it to false; RouteLoadedReceiver drops route results while it is true.
	 */
	private boolean isStopped = false;

    /**
     * The setters in this group only store values; they take effect when
     * applyExternalParamsAndShow runs after onCreateView.
     */
    public void setSelectedPlaceId(int selectedPlaceId) {
        this.selectedPlaceId = selectedPlaceId;
    }

    public void setSelectedMapCode(String selectedMapCode) {
        this.selectedMapCode = selectedMapCode;
    }

    public void setParkingNumber(String parkingNumber) {
        this.parkingNumber = parkingNumber;
    }

    public void setRouteTo(boolean routeTo) {
        this.routeTo = routeTo;
    }

    public void setDefScale(float defScale) {
        this.defScale = defScale;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container, false);
        unbinder = ButterKnife.bind(this, view);

		View splashLayout = view.findViewById(R.id.splashLayoutBlank);

		// If the stored map status is not valid, only the splash is shown and the method returns
		// early, before mapView, the detectors, the receivers and the executor are set up;
		// onResume and onDestroyView check mapView for null because of this path.
		boolean isReady = Utils.validateTotalMapStatus(DaoUtils.readStatus());
		if (!isReady) {
			splashLayout.setVisibility(View.VISIBLE);
			return view;
		} else {
			splashLayout.setVisibility(View.GONE);
		}

		mapView = view.findViewById(R.id.mapView);

        parentActivity = (BaseActivity) getActivity();

		scaleDetector = new ScaleGestureDetector(parentActivity, new ScaleListener());

		gestureDetector = new GestureDetector(parentActivity, new ScrollTapListener());

		// Every touch goes to both detectors, and true is returned so that move and up events keep
		// arriving; clearing scaling on ACTION_DOWN lets the next one-finger drag pan again after
		// a pinch.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					scaling = false;
				}
				scaleDetector.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

		// The panel gets its own listener, so its taps open details or start a route instead of
		// reaching the map's detectors.
		placeSlidingView = view.findViewById(R.id.slidingRoot);
        placeSlidingView.setOnTouchListener(new FragScrollTapListener());

		density = parentActivity.getResources().getDisplayMetrics().density;
		// Converts the dp values to pixels; the animations and the action bar height below rely on
		// these pixel values.
		placeInfoViewHeight = placeInfoViewHeight * density;
		abLayoutHeight = (int) (abLayoutHeight * density);

		// hide the sliding place view on loading
		ObjectAnimator animation = ObjectAnimator.ofFloat(placeSlidingView, "translationY", placeInfoViewHeight);
		animation.setDuration(1);
		animation.start();

		abLayout = view.findViewById(R.id.abLayoutRoot);
		// Each watcher swaps the icon and tag of its own search button as its field fills or
		// empties.
		TextView editText = (TextView) abLayout.findViewById(R.id.editTextA);
		editText.addTextChangedListener(new ABTextWatcher(R.id.imageButtonA));

		editText = (TextView) abLayout.findViewById(R.id.editTextB);
		editText.addTextChangedListener(new ABTextWatcher(R.id.imageButtonB));

		abLayout.findViewById(R.id.layoutA).setOnClickListener(new OnABSearchClickListener());
		abLayout.findViewById(R.id.layoutB).setOnClickListener(new OnABSearchClickListener());
		// Forwards the action bar's events to the host and moves the map by 38 dp, the reverse of
		// the -38 dp shift in createRouteFieldsWindow; at density 2 this is 76 px.
		abLayout.setListener(new InterchangeListener<String>() {
			@Override
			public void dataChanged(String param) {
				MapFragment.this.listener.dataChanged(param);
				mapView.setMove(0, 38 * density);
			}
		});

		routeNavLayout = view.findViewById(R.id.routeNavRoot);
		ImageButton nextButton = routeNavLayout.findViewById(R.id.routeNextButton);
		ImageButton prevButton = routeNavLayout.findViewById(R.id.routePrevButton);
		nextButton.setOnClickListener(new OnRouteNavClickListener(true));
		prevButton.setOnClickListener(new OnRouteNavClickListener(false));

		// Both receivers are registered here and unregistered in onDestroyView, so their lifetime
		// matches the view.
		placeDetailsLoadedReceiver = new PlaceDetailsLoadedReceiver();
		IntentFilter placeDetailsLoadedFilter = new IntentFilter(ActionsEnum.LoadPlaceDetails.name());
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(placeDetailsLoadedReceiver, placeDetailsLoadedFilter);

		routeLoader = new MapLoader();
		routeLoadedReceiver = new RouteLoadedReceiver();
		IntentFilter routeLoadedFilter = new IntentFilter(ActionsEnum.LoadRoute.name());
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(routeLoadedReceiver, routeLoadedFilter);

		mapView.setMap(data);
		// Asks the MapView to fit the map the next time it draws.
		mapView.setFit(true); //fit before draw

		Runnable r = new Runnable()
		{
			public void run()
			{
				// delayed so the map view has its final size before the default matrix is stored
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MapFragment.this.storeMapMatrixDefault();
						MapFragment.this.applyExternalParamsAndShow();
					}
				});
			}
		};
		// The task runs on a background thread and only posts the real work to the UI thread;
		// onDestroyView calls shutdownNow so a pending task does not run after the view is gone.
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.schedule(r,  200, TimeUnit.MILLISECONDS);

		return view;
	}

    /**
     * Applies the values given through the setters. When routeTo is set, it picks the route
     * target. For a database place, it finds the PlaceMap whose id matches the place on the
     * current floor. For a parking spot, it builds a PlaceMap from its number and map code. It
     * then shows the target and opens the route fields. After that it always centers and scales,
     * restores any route passed through setRoute, and toggles the offer bubbles on.
     */
    public void applyExternalParamsAndShow() {
        if (routeTo) {
            try {
                // Without both parking values the target is a database place; if the query returns
                // null, the following getId throws and the catch below swallows it.
                if (selectedMapCode == null || parkingNumber == null) {
                    Place place = DaoUtils.getDbHelper().getPlaceDao().queryForId(selectedPlaceId);
                    for (PlaceMap map : data.getPlaces()) {
                        if (map.getId() == place.getId()) {
                            placeMapB = map;
                            break;
                        }
                    }
                } else {
                    placeMapB = new PlaceMap();
                    placeMapB.setTitle(parkingNumber);
                    placeMapB.setMapcode(selectedMapCode);
                }
                if (placeMapB != null) {
                    // A positive place id means a database place that can be highlighted on this
                    // floor; otherwise the floor holding the parking map code has to be found
                    // first.
                    if (selectedPlaceId > 0) {
                        highlightAndShiftToPlace(defScale);
                    } else {
                        searchAndShowFloorByMapcode(placeMapB.getMapcode());
                        mapView.setColorizedByMapCode(selectedMapCode);
                    }
                    createRouteFieldsWindow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every call, whether or not routeTo is set.
        highlightAndShiftToPlace(defScale);
        if (route != null) {
            createRoute(route, currentRouteIndex);
        }
        // The bubble button may be missing from the layout; showOffers flips its selected state,
        // so from an unselected button this call switches bubbles on.
        if (fabBubble != null) { // toggle offer bubbles
            showOffers(fabBubble);
        }
    }

	/**
	 * The target scale is relative to the stored default matrix, and it is divided by the current
	 * scale so the view gets a factor. Example: defScale 2, default scale 0.5 and current scale
	 * 1.0 give 2 * 0.5 / 1.0 = 1.0. The selected place is moved to the centre: a point at (700,
	 * 400) in a 1000x600 view gives a move of (200, 100).
	 */
	public void highlightAndShiftToPlace(float scale) {
		float matrixScale = loadMapMatrixDefault()[2];
		scale = scale * matrixScale / mapView.getMatrixScale();
        if (selectedPlaceId > 0) {
            mapView.setSelectedPlace(selectedPlaceId);
            float[] point = mapView.getPointByPlace(selectedPlaceId);
            float moveX = point[0] - 0.5f * mapView.getWidth();
            float moveY = point[1] - 0.5f * mapView.getHeight();
            mapView.setMove(moveX, moveY);
        }
		mapView.setScale(scale);
	}

	/**
	 * Restores the last saved zoom level when the fragment comes back; the splash path has no
	 * mapView and skips this.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			loadAndApplyScale();
			mapView.invalidate();
		}
	}

	/**
	 * The matrix is saved before super.onDestroyView and unbind, while mapView still holds its
	 * final values.
	 */
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(placeDetailsLoadedReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(routeLoadedReceiver);
		if (mapView != null) {
			executor.shutdownNow();
			storeMapMatrix();
		}
		super.onDestroyView();
        unbinder.unbind();
    }

	/**
	 * Called when data changes, for example on a floor switch; bubbles are rebuilt only when the
	 * toggle is on, because they belong to the previous floor's places.
	 */
	@Override
	public void showData() {
		if (data != null) {
			mapView.setMap(data);
			if (fabBubble != null && fabBubble.isSelected()) {
				mapView.clearBubbles();
				showBubbles();
			}
			mapView.invalidate();
		}
	}

	public void showSearchResults(List<Place> places) {
		mapView.setSearchResults(places);
	}

	/**
	 * A size change invalidates the current fit, so the map is refitted and redrawn.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mapView.setFit(true);
        mapView.invalidate();
	}

	/**
	 * Slides the panel down out of view over 200 ms; NaN marks the panel as hidden.
	 */
	private void hidePlaceSlidingView() {
		ObjectAnimator animation = ObjectAnimator.ofFloat(placeSlidingView, "translationY", placeInfoViewHeight);
		animation.setDuration(200);
		animation.start();
		placeInfoBorderY = Float.NaN;
	}

	/**
	 * Protected so the panel tap can open a different screen; the extras carry the place, its
	 * category and the tab to return to.
	 */
	protected Intent createIntentForStartPlacesActivity() {
		Intent intent = new Intent(parentActivity, PlaceDetailsActivity.class);

		intent.putExtra("categoryId", categoryId);
		intent.putExtra("placeId", selectedPlaceId);
		intent.putExtra("activity", MainActivity.class.getCanonicalName());
		intent.putExtra("tab", TabEnum.Map.name());
		return intent;
	}

	/**
	 * Fills the panel and slides it up. When the animation ends, the map is moved up if the panel
	 * would cover the middle of the view.
	 */
	private void createPlaceDetailsFragment(PlaceDetails placeDetails) {
		showPlaceData(placeDetails);

		ObjectAnimator animation = ObjectAnimator.ofFloat(placeSlidingView, "translationY", 0);
		animation.setDuration(200);

		animation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				placeInfoBorderY = placeSlidingView.getTop();
				float overlap = calcOverlap();
				if (overlap < 0f) {
					mapView.setMove(0, -overlap);
				}
			}
		});
		animation.start();
	}

	/**
	 * Distance from the panel top to 10 px above the view's vertical middle; a negative value
	 * means overlap. Example: view height 1200 and panel top 550 give 550 - 600 - 10 = -60, so the
	 * map moves by 60 px.
	 */
	private float calcOverlap() {
		int y1 = getView().getHeight() / 2;
		return placeInfoBorderY - y1 - 10;
	}

	public void showPlaceData(PlaceDetails placeDetails) {
		textViewPlaceTitle.setText(placeDetails.getTitle());
		textViewPlaceCategory.setText(placeDetails.getCategoryTitle());
        // The map code label is optional in the layout, so it is filled only if it was bound.
        if (textViewMapcode != null) {
            textViewMapcode.setText(getString(R.string.pav) + " " + placeDetails.getMapcode());
        }
		textViewWorkTime.setText(placeDetails.getHours());
	}

	public boolean isRouteAnimationRunning() {
		return mapView.isRouteAnimationRunning();

	}

	/**
	 * Clears the drawn route and colors, then returns to map mode. The floor is the current route
	 * step's floor when a route exists, and the current map's floor otherwise. It also hides the
	 * step controls, collapses the route fields and forgets both endpoints.
	 */
	public void cancelRouteAnimation() {
		mapView.clearRoute();
		mapView.clearColorized();

		int floor = data.getFloor();
		if (this.route != null) {
			floor = this.route.get(currentRouteIndex).getFloor();
		}
		String param = MapMode.MODE_MAP.name() + "," + floor;
		listener.dataChanged(param);
		routeNavLayout.setVisibility(View.GONE);

		ViewGroup.LayoutParams params = abLayout.getLayoutParams();
		params.height = 0;
		abLayout.setLayoutParams(params);

		placeMapA = placeMapB = null;
	}

    /**
     * Hides the progress indicator and the panel, collapses the route fields and switches the host
     * to route mode, then draws the step at routePointIndex. Each exception is printed and
     * swallowed.
     */
    public void createRoute(List<RoutePoint> routePointList, int routePointIndex) {
		try {
			parentActivity.hideProgress();
			hidePlaceSlidingView();

			ViewGroup.LayoutParams params = abLayout.getLayoutParams();
			params.height = 0;
			abLayout.setLayoutParams(params);

			String param = MapMode.MODE_ROUTE.name() + ",1";
			listener.dataChanged(param);
			currentRouteIndex = routePointIndex;

			RoutePoint nextRoutePoint = null;
			// The next step is used only for the title; it stays null on the last step. Example:
			// with 3 steps and index 0, step 1 is passed.
			if (routePointList.size() > 1 && routePointIndex < route.size() - 1) {
				nextRoutePoint = routePointList.get(routePointIndex + 1);
			}

			loadMapAndBuildRoute(routePointList.get(routePointIndex), nextRoutePoint);
			// A single-step route fits on one floor, so the prev/next controls are shown only for
			// two or more steps.
			if (routePointList.size() > 1) {
				createRouteNavPanel();
			}
			sendGAEventOnRoute(routePointList);
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Reports the route as the start of the first step and the end of the last step.
     */
    private void sendGAEventOnRoute(List<RoutePoint> routePointList) {
	    String from = routePointList.get(0).getFrom();
	    String to = routePointList.get(routePointList.size() - 1).getTo();
	    GA.sendScreenEvent(ScreenName.RouteResultPage.name() + " " + from + " " + to);
    }

    public void createRouteNavPanel() {
		routeNavLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the step title from a string resource named after the target, cut at the first
	 * underscore. Example: "abc_2" is looked up as "abc". An underscore at index 0 is kept. With
	 * no such resource, or on the last step, the default text is used.
	 */
	private void setRouteTitle(RoutePoint point, RoutePoint nextPoint) {
		TextView routeTitle = routeNavLayout.findViewById(R.id.textViewRouteTitle);
		String to = point.getTo();
		int index = to.indexOf("_");
		if (index > 0) {
			to = to.substring(0, index);
		}
		int stringId = getResources().getIdentifier(to, "string", "com.allator");
		String result = getString(R.string.followTo) + " ";
		if (stringId == 0 || nextPoint == null) {
			result += getString(R.string.defaultTo);
		} else {
			result += getString(stringId) + " " + getString(R.string.further) + " " + (nextPoint != null ? nextPoint.getFloor() : "");
		}
		routeTitle.setText(result);
	}

    /**
     * Loads the map whose id is the step's floor number, then centres on the first path point.
     * applyMatrix converts the point from map to screen coordinates before half the view size is
     * subtracted. The selected map code is colorized, and so are the step's start and end when
     * their prefix is in ColorizedPrefixEnum. Finally the route and title are drawn.
     */
    private void loadMapAndBuildRoute(RoutePoint routePoint, RoutePoint nextPoint) {
        try {
            data = DaoUtils.getDbHelper().getMapDao().queryForId(routePoint.getFloor());

			mapView.setMap(data);
			String param = MapMode.MODE_ROUTE.name() + "," + routePoint.getFloor();
			listener.dataChanged(param);

			float[] nearestPoint = new float[2];
			nearestPoint[0] = routePoint.getPathList().get(0).getX();
			nearestPoint[1] = routePoint.getPathList().get(0).getY();
			nearestPoint = mapView.applyMatrix(nearestPoint[0], nearestPoint[1]);
			final float moveX = nearestPoint[0] - 0.5f * mapView.getWidth();
			final float moveY = nearestPoint[1] - 0.5f * mapView.getHeight();
			mapView.setMove(moveX, moveY);

			mapView.setColorizedByMapCode(selectedMapCode);

			if (ColorizedPrefixEnum.contains(routePoint.getFrom())) {
				mapView.setColorizedByMapCode(routePoint.getFrom());
			}

			if (ColorizedPrefixEnum.contains(routePoint.getTo())) {
				mapView.setColorizedByMapCode(routePoint.getTo());
			}

			mapView.createRoute(routePoint);
            setRouteTitle(routePoint, nextPoint);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Ignored while a route animation runs, so the fields cannot open over a route being drawn.
	 */
	@OnClick(R.id.fab)
	public void onRouteFabClick() {
		System.out.println("OnRouteClickListener");
		if (isRouteAnimationRunning()) {
			return;
		}
		createRouteFieldsWindow();
	}

	@OnClick(R.id.zoomInBtn)
	public void zoomIn() {
		scale(1.5f);
	}

	@OnClick(R.id.zoomOutBtn)
	public void zoomOut() {
		scale(0.75f);
	}

	/**
	 * The lower limit is set once, to the smaller of the scale at first use and 0.2, and 4 is the
	 * upper limit. The projected scale decides whether the factor is applied. Example: current
	 * scale 3 and factor 1.5 give 4.5, which is above 4, so nothing happens.
	 */
	private void scale(float v) {
		if (minScale == 0f) {
			minScale = Math.min(mapView.getMatrixScale(), 0.2f);
		}
		float scale = mapView.getMatrixScale() * v;
		if (scale >= minScale && scale <= maxScale) {
			mapView.setScale(v);
		}
	}

    /**
     * Saves the current scale and translation with commit, which writes synchronously before the
     * view is torn down.
     */
    protected void storeMapMatrix() {
        SharedPreferences sharedPreferences = parentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("mapScale", mapView.getMatrixScale());
        editor.putFloat("mapTx", mapView.getTx());
        editor.putFloat("mapTy", mapView.getTy());
        editor.commit();
    }

    /**
     * Written only while no positive default is stored, so the first measured fit is kept across
     * sessions.
     */
    protected void storeMapMatrixDefault() {
        SharedPreferences sharedPreferences = parentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        float defMapScale = sharedPreferences.getFloat("defMapScale", -1);
        if (defMapScale <= 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat("defMapScale", mapView.getMatrixScale());
            editor.putFloat("defMapTx", mapView.getTx());
            editor.putFloat("defMapTy", mapView.getTy());
            editor.commit();
        }
    }

    /**
     * Returns {tx, ty, scale}, with -1 for each value not yet stored.
     */
    protected float[] loadMapMatrixDefault() {
        SharedPreferences sharedPreferences = parentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        float tx = sharedPreferences.getFloat("defMapTx", -1);
        float ty = sharedPreferences.getFloat("defMapTy", -1);
        float scale = sharedPreferences.getFloat("defMapScale", -1);
        return new float[]{tx, ty, scale};
    }

	/**
	 * Only the scale is read back here; the saved translation is not applied.
	 */
	protected void loadAndApplyScale() {
		SharedPreferences sharedPreferences = parentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		float scale = sharedPreferences.getFloat("mapScale", -1);
		if (scale > 0) {
			mapView.setMatrixScale(scale);
		}
	}

	/**
	 * Opens the route fields, uses the tapped place as the start, and asks for a route, which
	 * starts only if an end is already set.
	 */
	public void onClickFrom() {
		createRouteFieldsWindow();
		placeMapA = currentPlaceMap;
		TextView editTextA = (TextView) abLayout.findViewById(R.id.editTextA);
		editTextA.setText(placeMapA.getTitle());
		loadRoute();
	}

	/**
	 * Same as onClickFrom, but sets the end.
	 */
	public void onClickTo() {
		createRouteFieldsWindow();
		placeMapB = currentPlaceMap;
		TextView editTextB = (TextView) abLayout.findViewById(R.id.editTextB);
		editTextB.setText(placeMapB.getTitle());
		loadRoute();
	}

	/**
	 * The result does not come back here; MapLoader's broadcast reaches RouteLoadedReceiver, which
	 * reads the route from routeLoader.
	 */
	private void loadRoute() {
		if (placeMapA != null && placeMapB != null) {
			parentActivity.showProgress(true);
			routeLoader.loadRoute(getContext(), placeMapA.getMapcode(), placeMapB.getMapcode());
		}
	}

	private class ScrollTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (isRouteAnimationRunning()) {
				return true;
			}
			int bubbleId = mapView.getBubbleByPoint(e.getX(), e.getY());
			if (bubbleId > 0) {
				List<Offer> offers = DaoUtils.readOffers(bubbleId);
				if (offers.size() > 0) {
					Intent intent = new Intent(parentActivity, OfferDetailsActivity.class);
					intent.putExtra("offerId", offers.get(0).getId());
					intent.putExtra("tab", "exit");
					parentActivity.startActivity(intent);
				}
			} else {
				currentPlaceMap = mapView.getPlaceByPoint(e.getX(), e.getY());
				if (currentPlaceMap != null && currentPlaceMap.getTitle() != null && currentPlaceMap.getTitle().length() > 0) {
					selectedPlaceId = currentPlaceMap.getId();
					if (selectedPlaceId == 0) {
						return true;
					}
					try {
						DatabaseHelper dbHelper = DaoUtils.getDbHelper();
						PlaceDetails placeDetails = dbHelper.getPlaceDetailsDao().queryForId(selectedPlaceId);
						if (placeDetails != null) {
							Place place = DaoUtils.readPlace(selectedPlaceId);
							categoryId = place.getCatId();
							PlaceCategory placeCategory = dbHelper.getPlaceCategoryDao().queryForId(MapFragment.this.categoryId);
							placeDetails.setCategoryTitle(placeCategory != null ? placeCategory.getTitle() : "");
							createPlaceDetailsFragment(placeDetails);
						} else {
							parentActivity.showProgress(true);
							Intent msgIntent = new Intent(parentActivity, AppmallService.class);
							msgIntent.setAction(ActionsEnum.LoadPlaceDetails.name());
							msgIntent.putExtra("placeId", currentPlaceMap.getId());
							parentActivity.startService(msgIntent);
						}
					} catch(Exception e1) {
						e1.printStackTrace();
						parentActivity.showMessage(getString(R.string.error), getString(R.string.request_to_developer));
					}
				} else {
					hidePlaceSlidingView();
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.i(ScrollTapListener.class.getName(), "scaling= " + scaling);
			if (scaling) {
				return true;
			}

			if (e1 == null || e2 == null) {
				return true;
			}
			Log.i(ScrollTapListener.class.getName(), "onScroll");
			mapView.setMove(distanceX, distanceY);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			scale(1.5f);
			return true;
		}
	}

	/**
	 * Sends each pinch step through scale(), so pinch zoom has the same limits as the buttons.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			scaling = true;
			scale(scaleFactor);
			return true;
		}
	}

	/**
	 * Runs after AppmallService broadcasts LoadPlaceDetails. It queries the database again for
	 * selectedPlaceId, the id saved by the tap that started the service, and then opens the panel
	 * as a direct tap would.
	 */
	private class PlaceDetailsLoadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				parentActivity.hideProgress();
				Log.i(TAG, "PlaceDetailsLoadedReceiver onReceive");
				DatabaseHelper dbHelper = DaoUtils.getDbHelper();
				PlaceDetails placeDetails = dbHelper.getPlaceDetailsDao().queryForId(selectedPlaceId);
				Place place = DaoUtils.readPlace(selectedPlaceId);
				categoryId = place.getCatId();
				PlaceCategory placeCategory = dbHelper.getPlaceCategoryDao().queryForId(MapFragment.this.categoryId);
				placeDetails.setCategoryTitle(placeCategory != null ? placeCategory.getTitle() : "");
				createPlaceDetailsFragment(placeDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles the field's button first: an empty field becomes "processing" and opens the picker,
	 * while a filled field is cleared and does not open it.
	 */
	private class OnABSearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int imageButtonId;
			if (view.getId() == R.id.layoutA) {
				imageButtonId = R.id.imageButtonA;
			} else {
				imageButtonId = R.id.imageButtonB;
			}
			View imageButton = abLayout.findViewById(imageButtonId);
			changeIconOSearchButton(imageButton);
			if (imageButton.getTag().equals("processing")) {
				startRoutePointActivity(view.getId() == R.id.layoutA);
			}
		}
	}

	/**
	 * Checks map ids 1 to 5 as floors, looking at places first and then overlays, and stops at the
	 * first match of the map code. On a match it shows that floor, centres on the code's point and
	 * reports map mode with the floor number; with no match nothing changes.
	 */
	private void searchAndShowFloorByMapcode(String mapcode) {
		RuntimeExceptionDao<AMap, Integer> mapDao = DaoUtils.getDbHelper().getMapDao();
		AMap map = null;
		int selectedFloor = 0;
		for (int floor = 1; floor <= 5; floor++) {
			map = mapDao.queryForId(floor);
			for (PlaceMap placeMap : map.getPlaces()) {
				if (placeMap.getMapcode() != null && placeMap.getMapcode().equals(mapcode)) {
					selectedFloor = floor;
					break;
				}
			}
			if (selectedFloor > 0) {
				break;
			}
			for (MapOverlay overlay : map.getOverlay()) {
				if (overlay.getMapcode() != null && overlay.getMapcode().equals(mapcode)) {
					selectedFloor = floor;
					break;
				}
			}
			if (selectedFloor > 0) {
				break;
			}
		}
		if (selectedFloor > 0 && map != null) {
			setData(map);
			mapView.setMap(map);
			float[] point = mapView.getPointByMapcode(mapcode);
			if (point != null) {
				float x = point[0] - 0.5f * mapView.getWidth();
				float y = point[1] - 0.5f * mapView.getHeight();
				mapView.setMove(x, y);
				String param = MapMode.MODE_MAP.name() + "," + selectedFloor;
				listener.dataChanged(param);
			}
		}
	}

	/**
	 * Optional because the bubble button is missing from some layouts; each click flips the
	 * selection and shows or clears the bubbles.
	 */
	@Optional
	@OnClick(R.id.fabBubble)
	public void showOffers(View view) {
		view.setSelected(!view.isSelected());
		if (view.isSelected()) {
			showBubbles();
		} else {
			mapView.clearBubbles();
		}
		mapView.invalidate();
	}

	/**
	 * Gathers the bubble offers of every place on the current floor; the list is rebuilt on each
	 * call.
	 */
	private void showBubbles() {
		offers = new ArrayList<>();
		for (PlaceMap placeMap : data.getPlaces()) {
			offers.addAll(DaoUtils.readBubbles(placeMap.getId()));
		}
		for (Offer offer : offers) {
			mapView.showBubble(offer.getTitle(), offer.getPlaceId());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		isStopped = false;
	}

	/**
	 * A button tagged "empty" turns into a clear button. Any other tag resets it and clears its
	 * field, which also fires ABTextWatcher, and forgets that endpoint. Colorization is cleared
	 * only when the removed endpoint had the colorized map code.
	 */
	private void changeIconOSearchButton(View imageButton) {
		if (imageButton.getTag() != null && imageButton.getTag().equals("empty")) {
            imageButton.setTag("processing");
            ((ImageButton)imageButton).setImageResource(R.drawable.ic_clear_search_api_holo_light);
		} else {
			imageButton.setTag("empty");
			if (imageButton.getId() == R.id.imageButtonA) {
				TextView editTextA = (TextView) abLayout.findViewById(R.id.editTextA);
				editTextA.setText("");
				if (placeMapA != null && placeMapA.getMapcode().equals(selectedMapCode)) {
					mapView.clearColorized();
				}
				placeMapA = null;
			} else {
				TextView editTextB = (TextView) abLayout.findViewById(R.id.editTextB);
				editTextB.setText("");
				if (placeMapB != null && placeMapB.getMapcode().equals(selectedMapCode)) {
					mapView.clearColorized();
				}
				placeMapB = null;
			}
		}
	}

	/**
	 * The map is shifted up 38 dp only when the bar was collapsed (height 0), so repeated calls do
	 * not shift it again. The fields show the current endpoints and the host switches to
	 * route-prepare mode.
	 */
	private void createRouteFieldsWindow() {
		ViewGroup.LayoutParams params = abLayout.getLayoutParams();
		if (params.height == 0) {
			mapView.setMove(0, -38 * density);
		}
		params.height = abLayoutHeight;
		abLayout.setLayoutParams(params);
		TextView editTextA = (TextView) abLayout.findViewById(R.id.editTextA);
		TextView editTextB = (TextView) abLayout.findViewById(R.id.editTextB);
		editTextA.setText(placeMapA != null ? placeMapA.getTitle() : "");
		editTextB.setText(placeMapB != null ? placeMapB.getTitle() : "");
		listener.dataChanged(MapMode.MODE_ROUTE_PREPARE.name());
	}

	/**
	 * Steps through the route one step at a time; clicks past either end are ignored. The old
	 * route is cleared before the new step's floor is loaded.
	 */
	private class OnRouteNavClickListener implements  View.OnClickListener {
		boolean forward;

		private OnRouteNavClickListener(boolean forward) {
			this.forward = forward;
		}

		@Override
		public void onClick(View view) {
			if (forward && currentRouteIndex >= route.size() - 1) {
				return;
			}
			if (!forward && currentRouteIndex <= 0) {
				return;
			}
			mapView.clearRoute();
			currentRouteIndex += (forward ? 1 :- 1);
			RoutePoint routePoint = route.get(currentRouteIndex);
			RoutePoint nextRoutePoint = null;
			if (route.size() > currentRouteIndex + 1) {
				nextRoutePoint = route.get(currentRouteIndex + 1);
			}
			loadMapAndBuildRoute(routePoint, nextRoutePoint);
		}
	}

	/**
	 * The ResultReceiver's Handler is created on the calling thread, so results arrive on the UI
	 * thread. Result code 2 only resets the button icon. Otherwise the result is either a database
	 * place id or parking data. The start may switch floors, using the place's own floor when the
	 * result gives 0. The end searches the floors by map code. After that the route is requested.
	 */
	private void startRoutePointActivity(final boolean isFieldFrom) {
		Intent intent = new Intent(parentActivity, RoutePointActivity.class);
		intent.putExtra("isFieldFrom", isFieldFrom); //selected field <- from or to
		ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 2) {
					ImageButton imageButton = isFieldFrom ? (ImageButton) abLayout.findViewById(R.id.imageButtonA) : (ImageButton) abLayout.findViewById(R.id.imageButtonB);
					imageButton.setImageResource(R.drawable.find_red);
					return;
				}
				int floor = 0;
				int placeId = resultData.getInt("placeId");
				parkingNumber = resultData.getString("parkingNumber");
				selectedMapCode = resultData.getString("parkingMapCode");
				floor = resultData.getInt("parkingFloor");
				PlaceMap placeMap = null;
				try {
					if (placeId > 0) {
						List<PlaceMap> places = DaoUtils.getDbHelper().getPlaceMapDao().queryForEq("id", placeId);
						placeMap = places.get(0);
					} else {
						if (selectedMapCode != null && parkingNumber != null) {
							placeMap = new PlaceMap();
							placeMap.setTitle(parkingNumber);
							placeMap.setMapcode(selectedMapCode);
						}
					}
					if (isFieldFrom) {
						TextView editTextA = (TextView) abLayout.findViewById(R.id.editTextA);
						editTextA.setText(placeMap.getTitle());
						placeMapA = placeMap;
						if (floor == 0) {
							floor = placeMapA.getMap().getFloor();
						}
						if (floor != data.getFloor()) {
							RuntimeExceptionDao<AMap, Integer> mapDao = DaoUtils.getDbHelper().getMapDao();
							data = mapDao.queryForId(floor);
							mapView.setMap(data);
							String param = MapMode.MODE_ROUTE.name() + "," + floor;
							listener.dataChanged(param);
						}
					} else {
						TextView editTextB = (TextView) abLayout.findViewById(R.id.editTextB);
						editTextB.setText(placeMap.getTitle());
						placeMapB = placeMap;
						searchAndShowFloorByMapcode(placeMapB.getMapcode());
					}
					if (selectedMapCode != null && parkingNumber != null) {
						mapView.setColorizedByMapCode(selectedMapCode);
					} else {
						mapView.setSelectedPlace(placeId);
					}
					loadRoute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		intent.putExtra("receiver", resultReceiver);
		startActivity(intent);
	}

	/**
	 * New routes always start at step 0.
	 */
	private class RouteLoadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isStopped) {
				return;
			}
			route = routeLoader.getRoute();
			createRoute(route, 0);
		}
	}

    /**
     * Lets a caller pass a route before the view exists; applyExternalParamsAndShow draws it at
     * currentRouteIndex.
     */
    public void setRoute(List<RoutePoint> route) {
        this.route = route;
    }


	/**
	 * Keeps each search button's tag in step with its field, because OnABSearchClickListener
	 * decides what a click does from that tag.
	 */
	private class ABTextWatcher implements TextWatcher {
		private int buttonId;

		private ABTextWatcher(int buttonId) {
			this.buttonId = buttonId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			ImageButton button = (ImageButton) abLayout.findViewById(buttonId);
			// An empty field sets the "empty" tag; the drawn route is cleared only once both
			// endpoints are null.
			if (s.length() == 0) {
				button.setTag("empty");
				button.setImageResource(R.drawable.find_red);
				if (placeMapA == null && placeMapB == null) {
					mapView.clearRoute();
				}
			} else {
				button.setTag("processing");
				button.setImageResource(R.drawable.ic_clear_search_api_holo_light);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

    /**
     * Tells a tap from a drag on the panel. An up event less than 5 px below the down event counts
     * as a tap, and moving upward also counts. Example: down at y 800, up at 803 is a tap; up at
     * 820 hides the panel.
     */
    private class FragScrollTapListener implements View.OnTouchListener {
        private float x;
        private float y = 0f;

        public boolean onTouch (View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    y = event.getRawY();
                    x = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getRawY() - y < 5) {
                        Rect rectTo = new Rect();
                        Rect rectFrom = new Rect();

                        textViewTo.getGlobalVisibleRect(rectTo);
                        textViewFrom.getGlobalVisibleRect(rectFrom);

                        // Hit-tests the down position against the To and From labels; a tap
                        // elsewhere opens the place details screen.
                        if (rectTo.contains((int)x, (int)y)) {
                            onClickTo();
                        } else if (rectFrom.contains((int)x, (int)y)) {
                            onClickFrom();
                        } else {
                            Intent intent = createIntentForStartPlacesActivity();
                            startActivity(intent);
                        }
                    } else {
                        hidePlaceSlidingView();
                    }
            }
            return true;
        }
    }

}
