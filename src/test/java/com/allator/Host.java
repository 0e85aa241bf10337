package com.allator;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app under Robolectric: launches activities the app starts (the task's
 * back stack, singleTask MainActivity, results back to the caller), runs the services it starts, idles
 * the main looper, and writes a PNG of each screen it reaches under target/screens.
 */
public class Host {

	/** One screen on the back stack, with what started it. */
	static class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen caller;
		final int requestCode;
		final Intent intent;

		Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode, Intent intent) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
			this.intent = intent;
		}
	}

	public static int serverPort;

	public final List<Screen> stack = new ArrayList<>();
	public final List<String> reached = new ArrayList<>();
	private final boolean shots;
	private static int shotCount;
	private Activity unshot;
	private long reachedAt;
	/** What the camera app photographs when the app asks it to (ACTION_IMAGE_CAPTURE). */
	private Bitmap photo;

	/** The last SMS code the server wrote to its log for each number, as the phone would receive it. */
	public static final java.util.Map<Long, String> smsCodes = new java.util.concurrent.ConcurrentHashMap<>();
	/** What the server wrote to its log (the messages, e-mails and tickets it would send). */
	public static final List<String> serverLog = new java.util.concurrent.CopyOnWriteArrayList<>();

	public Host(boolean shots) {
		this.shots = shots;
		if (serverPort == 0) {
			serverPort = stub.server.MallServer.start();
			com.allator.conn.ConnectionManager.BASE_URL = "http://127.0.0.1:" + serverPort + "/";
			java.util.logging.Logger.getLogger("stub.server").addHandler(new java.util.logging.Handler() {
				@Override
				public void publish(java.util.logging.LogRecord record) {
					serverLog.add(record.getMessage());
					java.util.regex.Matcher m = java.util.regex.Pattern.compile("SMS to \\+7(\\d+): code (\\d+)").matcher(record.getMessage());
					if (m.matches())
						smsCodes.put(Long.parseLong(m.group(1)), m.group(2));
				}

				@Override
				public void flush() {
				}

				@Override
				public void close() {
				}
			});
		}
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app as the launcher does, and runs until it is quiet. */
	public Host launch() {
		// a new process: the app's static state as a fresh start has it (Robolectric keeps statics between tests)
		if (com.allator.dao.DaoUtils.getDbHelper() != null)
			com.allator.dao.DaoUtils.releaseDataBaseHelper();
		com.allator.beans.UserInfo.AUTH_KEY = com.allator.beans.UserInfo.DEVICE_ID = null;
		com.allator.beans.UserInfo.GUEST_ID = com.allator.beans.UserInfo.USER_ID = 0;
		com.allator.beans.UserInfo.MSISDN = 0;
		// and no receivers of the screens an earlier run left behind
		org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
		// nor the FileProvider's folders of an earlier run
		((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
		// Android gives each install its own id
		if (android.provider.Settings.Secure.getString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) == null)
			android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(app(), com.allator.ui.activities.MainActivity.class));
		return start(intent);
	}

	/** Opens the intent as the system does for one from outside the app (a tapped notification), and runs. */
	public Host start(Intent intent) {
		open(intent, null, -1);
		return run();
	}

	/** A first launch through the tutorial and the favourites wizard, to the offers of MainActivity once loaded. */
	public com.allator.ui.activities.MainActivity pastTutorial() {
		launch();
		click(R.id.textViewPass);
		click(R.id.textViewPass);
		com.allator.ui.activities.MainActivity main = waitFor(com.allator.ui.activities.MainActivity.class);
		// the first launch opens the drawer once the server's data is in
		until(() -> ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(main.findViewById(R.id.leftDrawer)));
		return main;
	}

	/** Signs this install in with the number's SMS code, through the requests that the registration screens send. */
	public Host signIn(long msisdn) {
		Intent register = new Intent(app(), com.allator.loaders.AppmallService.class);
		register.setAction(com.allator.loaders.ActionsEnum.Register.name());
		register.putExtra("msisdn", msisdn);
		smsCodes.remove(msisdn);
		app().startService(register);
		until(() -> smsCodes.containsKey(msisdn));
		Intent login = new Intent(register).setAction(com.allator.loaders.ActionsEnum.Login.name());
		login.putExtra("password", smsCodes.get(msisdn));
		app().startService(login);
		until(() -> com.allator.beans.UserInfo.AUTH_KEY != null && com.allator.beans.UserInfo.MSISDN == msisdn);
		return this;
	}

	/** Puts a camera app on the device: asked for a photo, it writes this one to EXTRA_OUTPUT and returns RESULT_OK. */
	public Host camera(Bitmap photo) {
		this.photo = photo;
		android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> cls) {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).controller.get().getClass() == cls)
				return (T) stack.get(i).controller.get();
		return null;
	}

	/** Idles the main looper and serves started activities, services and finished screens until nothing moves. */
	public Host run() {
		return run(0);
	}

	/** As run(), and keeps going for at least minMillis of the main looper's clock (for delayed posts). */
	public Host run(long minMillis) {
		long start = System.currentTimeMillis();
		long clock = android.os.SystemClock.uptimeMillis();
		int quiet = 0;
		while (quiet < 15 || android.os.SystemClock.uptimeMillis() - clock < minMillis) {
			boolean moved = step();
			quiet = moved ? 0 : quiet + 1;
			if (quiet >= 5 && unshot != null && unshot == top() && android.os.SystemClock.uptimeMillis() - reachedAt >= 2000)
				shot();
			if (!moved)
				sleep(20);
			if (System.currentTimeMillis() - start > 60000)
				break;
		}
		return this;
	}

	/** Runs until the condition holds (or 30 s pass). */
	public boolean until(java.util.function.BooleanSupplier condition) {
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 30000) {
			step();
			if (condition.getAsBoolean()) {
				run();
				return true;
			}
			sleep(20);
		}
		return false;
	}

	public <T extends Activity> T waitFor(Class<T> cls) {
		until(() -> top() != null && top().getClass() == cls);
		return find(cls);
	}

	private boolean step() {
		boolean moved = false;
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		frame();
		Application app = app();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			runService(service);
			moved = true;
		}
		ShadowActivity.IntentForResult started;
		while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			open(started.intent, stack.get(stack.size() - 1), started.requestCode);
			moved = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (screen.controller.get().isFinishing()) {
				close(screen);
				moved = true;
			}
		}
		return moved;
	}

	/** Draws the top screen as a frame does, so that scrolls and slides (the drawer's) go on. */
	private void frame() {
		View root = stack.isEmpty() ? null : top().getWindow().getDecorView();
		if (root != null && root.getWidth() > 0 && root.getHeight() > 0)
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void runService(Intent intent) {
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Service service = Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1).get();
			if (!(service instanceof IntentService))
				service.onDestroy();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void open(Intent intent, Screen caller, int requestCode) {
		if (intent.getComponent() == null && photo != null && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			try (java.io.OutputStream out = app().getContentResolver().openOutputStream(intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
				photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(caller.controller.get()).receiveResult(intent, Activity.RESULT_OK, null);
			return;
		}
		if (intent.getComponent() == null) {
			System.out.println("outside the app: " + intent);
			return;
		}
		String name = intent.getComponent().getClassName();
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		boolean singleTask = cls == com.allator.ui.activities.MainActivity.class;
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		for (int i = 0; i < stack.size() && (singleTask || clearTop); i++) {
			Screen screen = stack.get(i);
			if (screen.controller.get().getClass() == cls) {
				while (stack.size() > i + 1)
					destroy(stack.remove(stack.size() - 1));
				screen.controller.newIntent(intent);
				screen.controller.restart().resume();
				reach(screen.controller.get());
				return;
			}
		}
		if (unshot != null && unshot == top())
			shot();
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).controller.pause().stop();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		Screen screen = new Screen(controller, caller, requestCode, intent);
		stack.add(screen);
		controller.setup();
		reach(controller.get());
	}

	private void close(Screen screen) {
		boolean wasTop = top() == screen.controller.get();
		stack.remove(screen);
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> under = stack.get(stack.size() - 1).controller;
			if (screen.requestCode >= 0 && screen.caller != null && stack.contains(screen.caller))
				shadowOf(screen.caller.controller.get()).receiveResult(screen.intent,
						shadowOf(screen.controller.get()).getResultCode(), shadowOf(screen.controller.get()).getResultIntent());
			destroy(screen);
			under.restart().resume();
			reach(under.get());
		} else
			destroy(screen);
	}

	private void destroy(Screen screen) {
		try {
			screen.controller.pause().stop().destroy();
		} catch (RuntimeException e) {
			screen.controller.destroy();
		}
	}

	/** Presses back on the top screen. */
	public Host back() {
		top().onBackPressed();
		return run();
	}

	/** Recreates the top screen as a turn of the phone does (the system's restore), without running. */
	public Host recreate() {
		stack.get(stack.size() - 1).controller.recreate();
		return this;
	}

	/** Sends the top screen to the background (the home key), runs meanwhile, and brings it back. */
	public Host away() {
		ActivityController<? extends Activity> screen = stack.get(stack.size() - 1).controller;
		screen.pause().stop();
		run();
		screen.restart().resume();
		return run();
	}

	/** Clicks the view with this id on the top screen. */
	public Host click(int id) {
		View view = top().findViewById(id);
		if (view == null)
			throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
		view.performClick();
		return run();
	}

	private void reach(Activity activity) {
		String name = activity.getClass().getSimpleName();
		reached.add(name);
		System.out.println("screen: " + name);
		unshot = shots ? activity : null;
		reachedAt = android.os.SystemClock.uptimeMillis();
	}

	/** Writes what the top screen shows to target/screens/NN-name.png (at once when called). */
	public void shot() {
		Activity activity = unshot != null ? unshot : top();
		unshot = null;
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shotCount, activity.getClass().getSimpleName())))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
