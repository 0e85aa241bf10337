/*
 * Hosts the main screen: a navigation drawer menu, a content area that setFragment switches
 * between tabs, tooltips, and the photo and video capture entry points. onCreate opens the
 * database helper, creates one view object per tab and registers local broadcast receivers, all of
 * which onDestroy unregisters before releasing the helper. The first onResume runs init, which
 * either opens the tutorial or starts the update check. When the CheckUpdates broadcast arrives,
 * the splash is shown, the Offers tab opens, and any push payload is routed two seconds later.
 * Later intents arrive through onNewIntent, and finish uses prevActivityName to decide whether to
 * close, go back to the previous screen, or broadcast Exit.
 */
package com.allator.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;
import com.allator.GA;
import com.allator.R;
import com.allator.beans.MenuRecord;
import com.allator.beans.MenuRecordType;
import com.allator.beans.PushMessage;
import com.allator.beans.ServiceData;
import com.allator.beans.UserInfo;
import com.allator.conn.ConnectionManager;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.loaders.handlers.HandleRouter;
import com.allator.ui.adapters.MenuAdapter;
import com.allator.ui.fragments.MapFragment;
import com.allator.ui.fragments.PlaceCategoryFragment;
import com.allator.ui.mvp.view.MapParkingViewImplM5;
import com.allator.ui.mvp.view.OffersViewImpl;
import com.allator.ui.mvp.view.PlacesViewImpl;
import com.allator.ui.mvp.view.PresentsViewImpl;
import com.allator.ui.mvp.view.RestaurantsViewImpl;
import com.allator.ui.mvp.view.YabonusViewImpl;
import com.allator.ui.utils.PushRouteManager;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.utils.Utils;
import com.allator.ui.views.TooltipView;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class MainActivity extends DefaultActivity {
	/**
	 * Holds the file URI of the most recent video recording started by chooseCaptureVideo.
	 */
	Uri outputFileUri;
	/**
	 * Cached on creation and set to false once the first-start menu opening or a tab intent has
	 * been handled, so the drawer opens automatically at most once.
	 */
	private boolean isFirst;
	private LoadUserInfoReceiver loadUserInfoReceiver;
	private CheckUpdatesReceiver checkUpdatesReceiver;
	private StopSplashReceiver stopSplashReceiver;
	private ShowLoginReceiver showLoginReceiver;
	private MapLoadedReceiver mapLoadedReceiver;
	private CheckParkingReceiver checkParkingReceiver;
	@BindView(R.id.listViewMainMenu)
	ListView mainMenuList;
	
	@BindView(R.id.tooltipLayoutMain)
	View tooltipLayoutMain;
	@BindView(R.id.tooltipLayoutPrize)
	View tooltipLayoutPrize;
	@BindView(R.id.tooltipLayoutPlace)
	View tooltipLayoutPlace;
	@BindView(R.id.tooltipLayoutMap)
	View tooltipLayoutMap;
	@BindView(R.id.tooltipLayoutBonus)
	View tooltipLayoutBonus;
	@BindView(R.id.imageViewSplash)
	ImageView imageViewSplash;
	@BindView(R.id.splashLayout)
	View splashLayout;
	@BindView(R.id.toolBarLayout)
	ViewGroup toolBarLayout;
	@BindView(R.id.textViewMainTitle)
	TextView textViewMainTitle;
	@BindView(R.id.textViewTooltipPrize)
	TextView textViewTooltipPrize;
	@BindView(R.id.imageButtonSearch)
	ImageButton imageButtonSearch;
	
	/**
	 * These four ids are read from the last onNewIntent, defaulting to 0, and finish passes them
	 * back to the previous activity.
	 */
	private int bonusId;
	private int categoryId;
	private int offerId;
	private int placeId;
	private int parkingFloor;
	private String parkingMapCode;
	private String parkingNumber;
	/**
	 * These map settings are copied into mapParkingView each time the Map tab is set. They keep
	 * their last values until a later intent overwrites them.
	 */
	private boolean showBackButtonOnMap = false;
	private boolean routeTo = false;
	/**
	 * Ensures init runs only on the first onResume, not on every return to the foreground.
	 */
	private boolean justStarted = true;
	/**
	 * Class name from the "activity" extra. In finish, null means close, any other name means
	 * reopen that class, and MainActivity's simple name means broadcast Exit.
	 */
	private String prevActivityName = null;

	private DrawerReceiver drawerReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The database helper is initialised before anything else, because the tab views, init and
		// setFragment all read through DaoUtils.
		super.onCreate(savedInstanceState);
		
		// инициализация хэлпера базы данных
		DaoUtils.initDataBaseHelper(this);
		
		// Resets the shared last-failure timestamp to 0 each time this activity is created.
		HandleRouter.setLastFailureTime(new AtomicLong(0L));
		mHandler = new Handler();
		// закешируем значение в переменную
		isFirst = Utils.loadBooleanInverse(this, "isFirst");
		
		// создаем классы, для работы с каждой вкладкой
		placesView = new PlacesViewImpl(this);
		offersView = new OffersViewImpl(this);
		bonusView = new PresentsViewImpl(this);
		restaurantsView = new RestaurantsViewImpl(this);
		mapParkingView = new MapParkingViewImplM5(this);
		yabonusView = new YabonusViewImpl(this);
		
		Log.i(TAG, "first create ConnectionHolder");
		// осуществляем первое обращение к иницализации
		ConnectionManager.getClient();
		
		// формируем главное меню
		List<MenuRecord> list = MenuRecord.createList();
		// The menu adapter and click handler must be set here, because the drawer can be opened
		// before any tab is shown.
		mainMenuList.setAdapter(new MenuAdapter(this, R.layout.list_item_menu, list));
		mainMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long pos) {
				// The drawer closes before the switch, so the new tab is not hidden behind it.
				closeDrawerIfOpened();
				MenuRecord menuRecord = (MenuRecord) mainMenuList.getItemAtPosition(index);
				switch (menuRecord.getRecordType()) {
				case Offers:
					// The Offers tooltip is shown until removeOffersTip stores "enteredOffers".
					if (!Utils.loadBoolean(getApplicationContext(), "enteredOffers"))
						showOffersTip();
					setFragment(TabEnum.Offers);
					return;
				case Cinema:
					setFragment(TabEnum.Cinema);
					return;
				case Places:
					setFragment(TabEnum.Places);
					return;
				case Bonuses:
					setFragment(TabEnum.Presents);
					return;
				case Restaurants:
					setFragment(TabEnum.Restaurants);
					return;
				case Map:
					setFragment(TabEnum.Map);
					return;
				case My:
					// Without an auth key, "tabAfterLogin" is stored as "My", so the next
					// onNewIntent after login opens the profile instead of a tab.
					if (UserInfo.AUTH_KEY != null) {
						Intent profile = new Intent(MainActivity.this, TransactProfileActivity.class);
						startActivity(profile);
					} else {
						Utils.storeString(MainActivity.this, "tabAfterLogin", "My");
						Intent noreg = new Intent(MainActivity.this, NoregActivity.class);
						noreg.putExtra("tab", "Offers");
						startActivity(noreg);
					}
				}
			}
		});
		
		// Each receiver registered here lives for the whole activity and is unregistered in
		// onDestroy. The CheckUpdates receiver follows onResume and onPause instead.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter stopSplashFilter = new IntentFilter(ActionsEnum.StopSplash.name());
		localBroadcastManager.registerReceiver(stopSplashReceiver = new StopSplashReceiver(), stopSplashFilter);

		loadUserInfoReceiver = new LoadUserInfoReceiver();
		IntentFilter loadUserAccountFilter = new IntentFilter(ActionsEnum.LoadUserAccount.name());
		localBroadcastManager.registerReceiver(loadUserInfoReceiver, loadUserAccountFilter);
		
		drawerReceiver = new DrawerReceiver();
		IntentFilter openUserMenuFilter = new IntentFilter(ActionsEnum.OpenUserMenu.name());
		localBroadcastManager.registerReceiver(drawerReceiver, openUserMenuFilter);

		showLoginReceiver = new ShowLoginReceiver();
		IntentFilter showLoginFilter = new IntentFilter(ActionsEnum.ShowLogin.name());
		localBroadcastManager.registerReceiver(showLoginReceiver, showLoginFilter);
		
		mapLoadedReceiver = new MapLoadedReceiver();
		IntentFilter loadMapFilter = new IntentFilter(ActionsEnum.LoadMap.name());
		localBroadcastManager.registerReceiver(mapLoadedReceiver, loadMapFilter);
		localBroadcastManager.registerReceiver(checkParkingReceiver = new CheckParkingReceiver(), new IntentFilter(ActionsEnum.CheckParking.name()));

		GA.sendAppEvent();

		// устанавливаем лучшую ширину для левого меню
		int scrWidth = getResources().getDisplayMetrics().widthPixels;
		DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mDrawerLinear.getLayoutParams();
		// Makes the drawer 88% of the screen width. For example, 1080 px gives (int)(1080 × 0.88)
		// = (int)950.4 = 950 px.
		layoutParams.width = (int) ((double) scrWidth * 0.88);
		mDrawerLinear.setLayoutParams(layoutParams);
	}

	@Override
	protected void onDestroy() {
		// Drops pending handler work, including the 2000 ms runnable posted by
		// CheckUpdatesReceiver, so it cannot touch views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		ConnectionManager.cancel();
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Unregisters exactly the six receivers registered in onCreate.
		localBroadcastManager.unregisterReceiver(stopSplashReceiver);
		localBroadcastManager.unregisterReceiver(loadUserInfoReceiver);
		localBroadcastManager.unregisterReceiver(drawerReceiver);
		localBroadcastManager.unregisterReceiver(showLoginReceiver);
		localBroadcastManager.unregisterReceiver(mapLoadedReceiver);
		localBroadcastManager.unregisterReceiver(checkParkingReceiver);

		// удаляем значения из хранилища
		Utils.removeKey(this, "bonusIdAfterLogin");
		// The post-login redirect keys do not outlive this activity, so a later launch cannot jump
		// to a stale bonus or tab.
		Utils.removeKey(this, "tabAfterLogin");
		Utils.removeKey(this, "tabWithoutLogin");
		
		Log.i(TAG, "releaseDataBaseHelper");
		// The helper is released last, after every DaoUtils user here has stopped, and before
		// super.onDestroy.
		DaoUtils.releaseDataBaseHelper();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// A fresh receiver is registered on every resume and removed in onPause, so the update
		// result is handled only while the activity is in the foreground.
		checkUpdatesReceiver = new CheckUpdatesReceiver();
		IntentFilter checkUpdatesFilter = new IntentFilter(ActionsEnum.CheckUpdates.name());
		localBroadcastManager.registerReceiver(checkUpdatesReceiver, checkUpdatesFilter);
		
		if (justStarted) {
			init();
			justStarted = false;
		}
		
		// Runs on every resume, including the first one after init.
		checkPlayServices();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(checkUpdatesReceiver);
	}

	@Override
	protected void init() {
        // проинициализировать поля с device id
        String deviceId = Settings.Secure.getString(
        		getContentResolver(), Settings.Secure.ANDROID_ID);
		// The user record is looked up by the device's ANDROID_ID. If there is none, it is created
		// and saved, so later lookups by UserInfo.DEVICE_ID find it.
		UserInfo userInfo = DaoUtils.getUserInfo(deviceId);
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.setDeviceId(deviceId);
			
			DaoUtils.createOrUpdateUserInfo(userInfo);
		}
		
		// инициализируем статические поля в userInfo
		userInfo.setStaticFields();
		// With no stored status, the tutorial opens and the update check is not started here.
		// Otherwise the update check starts at once.
		if (DaoUtils.readStatus() == null) { 
			startActivity(new Intent(MainActivity.this, TutorialActivity.class));
		} else 
			startCheckUpdates();
	}
	
	private void startCheckUpdates() {
		// A progress indicator is shown while AppmallService handles the CheckUpdates action.
		// hideProgress runs later from the CheckUpdates, StopSplash, ShowLogin or LoadMap
		// receivers.
		showProgress(false);
		Intent intent = new Intent(this, AppmallService.class);
		intent.setAction(ActionsEnum.CheckUpdates.name());
		startService(intent);
		
		// регистрация в GCM
		launchGCMRegisterIfNeeded();
	}

	@Override
	protected void setFragment(TabEnum item) {
		// Records the shown tab. MapLoadedReceiver and closeMainMenu read it.
		currentTab = item;
		UserInfo userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
		switch (item) {
		case Places:
			textViewMainTitle.setText(MenuRecordType.Places.getStringId());
			closeMapSearch(null);
			placesView.setView(rootLayout, toolBarLayout);
			break;
		case Presents:
			textViewMainTitle.setText(MenuRecordType.Bonuses.getStringId());
			closeMapSearch(null);
			bonusView.setView(rootLayout, toolBarLayout);
			break;
		case Map:
			// Map and Parking share mapParkingView: type 1 shows the mall map with the stored
			// place, map code, parking id and back-button settings, and type 2 shows the saved
			// parking data. Neither branch sets the title or calls closeMapSearch.
			mapParkingView.setType(1);
			mapParkingView.setRouteTo(routeTo);
			mapParkingView.setSelectedPlaceId(placeId);
			mapParkingView.setSelectedMapCode(parkingMapCode);
			mapParkingView.setSelectedParkingId(parkingNumber);
			mapParkingView.setShowBackButton(showBackButtonOnMap);
			mapParkingView.setView(rootLayout, toolBarLayout, null);
			break;
		case Parking:
			mapParkingView.setType(2);
			mapParkingView.setParkingData(Utils.loadString(this, "parkingNumber"), Utils.loadString(this, "parkingTimestamp"));
			mapParkingView.setView(rootLayout, toolBarLayout, null);
			break;
		case ServiceOrder:
			textViewMainTitle.setText(R.string.service_orders);
			closeMapSearch(null);
			// One offersView serves three tabs, chosen by type: 1 for Offers, 2 for Cinema, 3 for
			// service orders.
			offersView.setType(3);
			offersView.setView(rootLayout, toolBarLayout);
			break;
		case Offers:
			textViewMainTitle.setText(MenuRecordType.Offers.getStringId());
			closeMapSearch(null);
			offersView.setType(1);
			offersView.setView(rootLayout, toolBarLayout);
			break;
		case Restaurants:
			textViewMainTitle.setText(MenuRecordType.Restaurants.getStringId());
			closeMapSearch(null);
			restaurantsView.setView(rootLayout, toolBarLayout);
			break;
		case Cinema:
			textViewMainTitle.setText(MenuRecordType.Cinema.getStringId());
			closeMapSearch(null);
			offersView.setType(2);
			offersView.setView(rootLayout, toolBarLayout);
			break;
		case Cashbacks:
			textViewMainTitle.setText(R.string.cashbacks);
			yabonusView.setView(rootLayout, toolBarLayout);
			break;
		}
		// Logged-in user data is reloaded after every tab switch, but only if a user record exists
		// for the device.
		if (userInfo != null)
			loadLoginedUserInfo();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// This extra skips all routing and only restarts the update check.
		if (intent.getBooleanExtra("hideFavoriteMaster", false)) {
			startCheckUpdates();
			return;
		}
		
		// GCM registration is re-checked on every other new intent.
		launchGCMRegisterIfNeeded();

		// проверка на данные для роутинга
		Bundle routeBundle = intent.getBundleExtra("data");
		// A push payload under "data" takes priority. The stored login redirects and the tab
		// extras are then ignored, and so is "loadUserInfo".
		if (routeBundle != null) {
			Log.i(TAG, "routePush on new intent");
			routePush(routeBundle);
		} else { // проверяем возможность перепрыгнуть на бонус после авторизации
			String tabAfterLogin = Utils.loadString(this
					, "tabAfterLogin");
			int bonusIdAfterLogin = Utils.loadInt(this
					, "bonusIdAfterLogin");

			// A stored bonus id above 0 means login was started from a bonus. The key is removed
			// first so the jump happens once. The Presents tab is set beneath the details screen,
			// and passing this class's canonical name lets finish there come back here.
			if (bonusIdAfterLogin > 0) { // переходим на бонус после авторизации
				// сразу удаляем данные из хранилища
				Utils.removeKey(this, "bonusIdAfterLogin");
				setFragment(TabEnum.Presents);
				// переходим на страницу бонуса
				Intent bonusIntent = new Intent(this,
						BonusDetailsActivity.class);
				bonusIntent.putExtra("bonusId", bonusIdAfterLogin);
				bonusIntent.putExtra("activity", MainActivity.class.getCanonicalName());
				startActivity(bonusIntent);
			} else if (MenuRecordType.My.name().equals(tabAfterLogin)) {
				// удаляем из памяти
				Utils.removeKey(this, "tabAfterLogin");
				// переходим на страницу мои бонусы
				startActivity(new Intent(this, TransactProfileActivity.class));
			} else {
				// Default path: Offers, unless "tab" names a TabEnum constant. valueOf throws for
				// any other name. Presents is never set from here, and "My" opens the profile
				// instead of a tab.
				TabEnum tab = TabEnum.Offers;
				isFirst = false;
				// Marks the first start as handled, just as CheckUpdatesReceiver does.
				Utils.storeBoolean(this, "isFirst", true);
				String tabName = intent.getStringExtra("tab");
				if (MenuRecordType.My.name().equals(tabName)) {
					startActivity(new Intent(this, TransactProfileActivity.class));
				} else {
					if (tabName != null)
						tab = TabEnum.valueOf(tabName);
					// Missing int extras become 0. A missing "showBackButtonOnMap" keeps the
					// current value.
					placeId = intent.getIntExtra("placeId", 0);
					bonusId = intent.getIntExtra("bonusId", 0);
					offerId = intent.getIntExtra("offerId", 0);
					categoryId = intent.getIntExtra("categoryId", 0);
					routeTo = intent.getBooleanExtra("routeTo", false);
					parkingMapCode = intent.getStringExtra("parkingMapCode");
					parkingNumber = intent.getStringExtra("parkingNumber");
					showBackButtonOnMap = intent.getBooleanExtra("showBackButtonOnMap", showBackButtonOnMap);
					// The drawer state follows the "openDrawer" extra on every tab intent, closing
					// it when the extra is absent.
					if (intent.getBooleanExtra("openDrawer", false))
						openDrawerIfClosed();
					else 
						closeDrawerIfOpened();
					prevActivityName = intent.getStringExtra("activity");
					if (tab != TabEnum.Presents)
						setFragment(tab);
					Log.i(TAG, "onNewIntent prevActivityName: " + prevActivityName);
				}
			}
			// Checked after both login redirects and the tab path, but not after a push route.
			if (intent.getBooleanExtra("loadUserInfo", false)) {
				loadUserAccount();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes, in order: the drawer, a running route animation on the map, then the places
		// popup on the category screen. Only if none of these applies does it fall through to the
		// default handling, which ends in finish below.
		if (mDrawerLayout.isDrawerOpen(mDrawerLinear)) 
			mDrawerLayout.closeDrawer(mDrawerLinear);
		else {
			// анимация маршрута запущена
			Fragment rootFragment = getSupportFragmentManager().findFragmentById(R.id.rootLayout);
			if (rootFragment instanceof MapFragment) {
				MapFragment mapFragment = (MapFragment) rootFragment;
				if (mapFragment.isRouteAnimationRunning())
					mapFragment.cancelRouteAnimation();
				else 
					super.onBackPressed();
			}
			else if (rootFragment instanceof PlaceCategoryFragment && placesView.isPopupShowing())
				placesView.dismissPopup();
			else 
				super.onBackPressed();
		}
	}
	
	/**
	 * обработчик вернуть на главную
	 * 
	 * @param view не используется
	 */
	public void backFromMap(View view) {
		// The flag is cleared both here and in the map view, so the back button stays hidden the
		// next time the Map tab is set.
		showBackButtonOnMap = false;
		mapParkingView.setShowBackButton(showBackButtonOnMap);
		onBackPressed();
	}

	@Override
	public void finish() {
		Log.i(TAG, "onFinish prevActivityName: " + prevActivityName);
		// Example: if the last intent carried "activity" set to a fully qualified class name, the
		// first finish reopens that class with the four ids and stores MainActivity's simple name.
		// The next finish then broadcasts Exit and resets to null, and only a finish after that
		// really closes the activity. Class.forName needs a fully qualified name, or the exception
		// is only printed.
		if (prevActivityName == null) {
			// очищаем матрицу при закрытии
			clearMapMatrix();
			super.finish();
		} else if (!prevActivityName.equals(MainActivity.class.getSimpleName())) {
			try {
				Class<?> mClass = Class.forName(prevActivityName);
				Intent mIntent = new Intent(this, mClass);
				mIntent.putExtra("placeId", placeId);
				mIntent.putExtra("bonusId", bonusId);
				mIntent.putExtra("offerId", offerId);
				mIntent.putExtra("categoryId", categoryId);
				startActivity(mIntent);
				prevActivityName = MainActivity.class.getSimpleName();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(ActionsEnum.Exit.name());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			prevActivityName = null;
		}
	}
	
	private void routePush(Bundle bundle) {
		// Routing happens only when the message built from the bundle passes validate.
		PushMessage pushMessage = new PushMessage(bundle);
		Log.i(TAG, "pushMessage created");
		if (pushMessage.validate()) {
			PushRouteManager pushRouteManager = new PushRouteManager(this, pushMessage);
			pushRouteManager.routeTo();
		}
	}
	
	/**
	 * обработчик сьемки короткого видео
	 * 
	 * @param view не используется
	 */
	public void captureVideo(View view) {
		try {
			// Without an auth key, the user goes to NoregActivity, with Presents stored as the tab
			// to return to.
			if (UserInfo.AUTH_KEY == null) {
				Intent intent = new Intent(MainActivity.this, NoregActivity.class);
				Utils.storeString(MainActivity.this, "tabAfterLogin", TabEnum.Presents.name());
				startActivity(intent);
			} else {
				// выбираем параметры захвата видео
				chooseCaptureVideo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Request code that ties the permission prompt from capturePhoto to
	 * onRequestPermissionsResult.
	 */
	private int READ_REQUEST_CODE = 10111;
	/**
	 * обработчик сьемки фотографии
	 * 
	 * @param view не используется
	 */
	public void capturePhoto(View view) {
		// All three permissions must be granted. If any is missing, all three are requested
		// together, and the flow resumes in onRequestPermissionsResult.
		String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		boolean needPermissions = false;
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
				needPermissions = true;
				break;
			}
		}

		if (needPermissions) {
			ActivityCompat.requestPermissions(this, perms, READ_REQUEST_CODE);
		} else {
			try {
				if (UserInfo.AUTH_KEY == null) {
					Intent intent = new Intent(MainActivity.this, NoregActivity.class);
					Utils.storeString(MainActivity.this, "tabAfterLogin", TabEnum.Presents.name());
					startActivity(intent);
				} else {
					// The next screen depends on the stored user's vtype: 1 or 2 opens
					// QRActivityEnter, and 3 opens PhotoTutorialActivity.
					Utils.storeBoolean(this, "photoTutorialStarted", true);
					UserInfo userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
					if (userInfo != null) {
						Intent intent = null;
						int vtype = userInfo.getVtype();
						if (vtype == 2 || vtype == 1)
							intent = new Intent(this, QRActivityEnter.class);
						else if (vtype == 3) 
							intent = new Intent(this, PhotoTutorialActivity.class);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission counts as granted only for this request code and only if the results are
		// non-empty and every entry is GRANTED. An empty array, which Android returns for an
		// interrupted request, counts as denial.
		boolean permGranted = false;
		if (requestCode == READ_REQUEST_CODE) {
			if (grantResults.length > 0) {
				permGranted = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						permGranted = false;
						break;
					}
				}
			}
		}
		if (!permGranted) 
			showMessage(getString(R.string.message), getString(R.string.perm_error));
		else
			capturePhoto(null);
	}
	
	private class LoadUserInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				
				// Any exception while reading the stored user, including a missing record, ends in
				// an error dialog. Nothing else changes.
				UserInfo userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
				String email = userInfo.getEmailNew();
				if (email != null) {
					email.length();
				}
			} catch (Exception e) {
				showMessage(getString(R.string.error), getString(R.string.request_to_developer));
			}
		}
	}
	
	private class CheckUpdatesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the splash image and the Offers tab at once. The rest waits 2000 ms in the
			// handler, and onDestroy cancels it.
			imageViewSplash.setVisibility(View.VISIBLE);
			setFragment(TabEnum.Offers);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// On the first start, the drawer is opened once, and then the flag is cleared
					// both in memory and in storage.
					if (isFirst) 
						openMainMenu(null);
					isFirst = false;
					Utils.storeBoolean(MainActivity.this, "isFirst", true);
					
					// роутим переданный Push
					Bundle routeBundle = getIntent().getBundleExtra("data");
					if (routeBundle != null) {
						routePush(routeBundle);
					}
					hideProgress();
				}
			}, 2000);
			// читаем информацию о заставке
			ServiceData appConfig = DaoUtils.readServiceData();
			// The splash image comes from the stored service config, with the bundled splash
			// drawable as placeholder. With no config stored, the view keeps its current image.
			if (appConfig != null) {
				Glide.with(MainActivity.this).load(appConfig.getStart())
						.apply(new RequestOptions().placeholder(R.drawable.splash_screen))
						.into(imageViewSplash);
			}
			Log.i(TAG, "check update is done. broadcast received");
		}
	}
	
	private class DrawerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same rule as onNewIntent: the drawer opens only when "openDrawer" is true, and any
			// other value closes it.
			if (intent.getBooleanExtra("openDrawer", false)) 
				openDrawerIfClosed();
			else 
				closeDrawerIfOpened();
		}
	}
	
	private class StopSplashReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("StopSplashReceiver", "received");
			hideProgress();
		}
	}

	private class ShowLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			hideProgress();
			Intent registrationIntent = new Intent(MainActivity.this,
					RegistrationActivity.class);
			startActivity(registrationIntent);
		}
	}
	
	private class CheckParkingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setFragment(TabEnum.Parking);
		}
	}
	
	private class MapLoadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// prevActivityName is saved and restored around the redraw, so finish still acts on
			// the value from the last intent. The map is redrawn only if the Map tab is the
			// current one.
			String prevName = prevActivityName;
			hideProgress();
			if (currentTab == TabEnum.Map)
				setFragment(TabEnum.Map);
			prevActivityName = prevName;
		}
	}
	
	private void chooseCaptureVideo() {
		File mediaStorageDir;
		// Recordings go into an "allator" folder on external storage. mkdirs does nothing if the
		// folder already exists.
		mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "allator" + File.separator);
		mediaStorageDir.mkdirs();
		// Naming the file by current milliseconds keeps repeated recordings from overwriting each
		// other.
		String videoFileName = "" + (System.currentTimeMillis()) + ".mp4"; // make sure that file name is not same
		File recordedFile = new File(mediaStorageDir, videoFileName);
		outputFileUri = Uri.fromFile(recordedFile);
		CaptureConfiguration config = new CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution.RES_480P, PredefinedCaptureConfigurations.CaptureQuality.MEDIUM, 30, 20, true);
		Intent intent = new Intent(this, VideoCaptureActivity.class);
		intent.putExtra("com.jmolsmobile.extracaptureconfiguration", config);
		intent.putExtra("com.jmolsmobile.extraoutputfilename", recordedFile.getAbsolutePath());
		// The library receives its configuration and absolute output path under its own extra
		// keys. 111 is the request code for the result.
		startActivityForResult(intent, 111);
	}

	@Override
	public void showOffersTip() {
		// The tooltip stays until removeOffersTip hides it, and the status bar takes the tooltip
		// background colour while it is shown.
		tooltipLayoutMain.setVisibility(View.VISIBLE);
		TooltipView tooltipViewMain = (TooltipView) findViewById(R.id.tooltipViewMain);
		tooltipViewMain.addTipView(findViewById(R.id.imageButtonMenu), true);
		tooltipViewMain.addTipView(findViewById(R.id.imageViewLogo), true);
		tooltipViewMain.addTipView(imageButtonSearch, true);
		setSystemStatusBarColor(getResources().getColor(R.color.tip_bg_color));
	}
	
	@Override
	public void showPrizeTip(Object currentTab) {
	}

	@Override
	public void showPlacesTip() {
		tooltipLayoutPlace.setVisibility(View.VISIBLE);
		((TooltipView) findViewById(R.id.tooltipViewPlace)).addTipView(findViewById(R.id.choiceLayout), true);
		setSystemStatusBarColor(getResources().getColor(R.color.tip_bg_color));
	}

	@Override
	public void showMapTip() {
		// Unlike the other tips, this one leaves the status bar colour alone, so removeMapTip does
		// not restore it.
		tooltipLayoutMap.setVisibility(View.VISIBLE);
		TooltipView tooltipViewMap = (TooltipView) findViewById(R.id.tooltipViewMap);
		tooltipViewMap.addTipView(findViewById(R.id.layoutFloorSpinner), true);
		tooltipViewMap.addTipView(findViewById(R.id.fabRoute), true);
	}

	@Override
	public void showBonusesTip() {
		tooltipLayoutBonus.setVisibility(View.VISIBLE);
		((TooltipView) findViewById(R.id.tooltipViewBonus)).addTipView(findViewById(R.id.fabReceipt), true);
	}

	public void removeOffersTip(View view) {
		// Hides the tip, restores the normal status bar colour, and stores the flag that stops the
		// menu from showing it again.
		tooltipLayoutMain.setVisibility(View.GONE);
		setSystemStatusBarColor(getResources().getColor(R.color.primary_dark));
		Utils.storeBoolean(this, "enteredOffers", true);
	}

	public void removeMapTip(View view) {
		// убираем подсказку
		tooltipLayoutMap.setVisibility(View.GONE);
		Utils.storeBoolean(this, "enteredMap", true);
	}
	
	public void removePrizeTip(View view) {
		// убираем подсказку
		tooltipLayoutPrize.setVisibility(View.GONE);
		setSystemStatusBarColor(getResources().getColor(R.color.primary_dark));
		Utils.storeBoolean(this, "enteredPrises", true);
	}

	public void removePlaceTip(View view) {
		tooltipLayoutPlace.setVisibility(View.GONE);
		setSystemStatusBarColor(getResources().getColor(R.color.primary_dark));
		Utils.storeBoolean(this, "enteredPlaces", true);
	}

	public void removeBonusesTip(View view) {
		// убираем подсказку
		tooltipLayoutBonus.setVisibility(View.GONE);
		setSystemStatusBarColor(getResources().getColor(R.color.primary_dark));
		Utils.storeBoolean(this, "enteredPresents", true);
	}

	@Override
	protected void showBonusCount(UserInfo userInfo) {
		
	}

	@Override
	protected void searchOnMap(String text) {
		mapParkingView.setSearchString(text);
	}
	
	@Override
	protected void openDrawerIfClosed() {
		// Acts as a toggle: an open drawer is closed, and a closed one is opened with the status
		// bar switched to the profile colour.
		if (mDrawerLayout.isDrawerOpen(mDrawerLinear)) 
			mDrawerLayout.closeDrawer(mDrawerLinear); 
		else {
			mDrawerLayout.openDrawer(mDrawerLinear);
			setSystemStatusBarColor(getResources().getColor(R.color.profile));
		}
	}
	
	/**
	 * Обработчик открытия главного меню
	 * 
	 * @param view не используется
	 */
	public void openMainMenu(View view) {
		mDrawerLayout.openDrawer(mDrawerLinear);
	}
	
	/**
	 * Обработчик закрытия главного меню
	 * 
	 * @param view не используется
	 */
	public void closeMainMenu(View view) {
		mDrawerLayout.closeDrawer(mDrawerLinear);
		// If closing the menu leaves no tab shown yet, Offers is opened so the content area is not
		// empty.
		if (currentTab == null)
			setFragment(TabEnum.Offers);
	}
}
