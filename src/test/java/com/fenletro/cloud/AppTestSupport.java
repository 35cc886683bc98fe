package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletro.util.MResource;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.CameraService;

/** What the tests share: the camera service replacement on a free loopback port, and driving the real screens. */
public final class AppTestSupport {
	public static final String PASS = "secret1";
	private static CameraService service;
	private static final AtomicInteger accounts = new AtomicInteger();

	/** Starts the service once and points the app's server setting (the sign-in screen's server field) at it. */
	public static CameraService serve() {
		if (service == null) try { service = CameraService.start(0); } catch (java.io.IOException e) { throw new AssertionError(e); }
		prefs().edit().putString("manual_server", service.address()).commit();
		return service;
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SharedPrefsUtils.FILE_NAME, Context.MODE_PRIVATE);
	}

	/** Sends one request to the service as the agent would, for setting up state. */
	public static JSONObject call(String request, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + serve().address() + "/ccm/" + request).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes("UTF-8")); }
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.hasNext() ? s.next() : "{}");
		}
	}

	/** A request to the service as the account. */
	public static JSONObject as(String user, String request, JSONObject body) throws Exception {
		return call(request, body.put("sid", call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid")));
	}

	/** A field of the user's account in the service (logs, csfs, msgs). */
	public static Object stored(String user, String field) throws Exception {
		Field accounts = CameraService.class.getDeclaredField("accounts");
		accounts.setAccessible(true);
		Object account = ((Map<?, ?>) accounts.get(serve())).get(user);
		Field f = account.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(account);
	}

	/** A new account with password PASS holding the given cameras; returns its user name. */
	public static String account(String... cameras) throws Exception {
		String user = "user" + accounts.incrementAndGet() + "@example.com";
		call("account_create", new JSONObject().put("user", user).put("passwd", PASS));
		long sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		for (String sn : cameras)
			call("dev_add", new JSONObject().put("sid", sid).put("sn", sn).put("passwd", service.password(sn)));
		return user;
	}

	/** Runs the main looper until the condition holds (the agent answers from its own threads). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 20 s");
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the screen that the activity starts next, and creates it with the intent it was given. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
			return launch(type, started[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <V extends View> V view(Activity activity, String id) {
		return (V) activity.findViewById(MResource.getViewIdByName(activity, id));
	}

	public static void type(Activity activity, String id, String text) {
		TextView field = view(activity, id);
		field.setText(text);
	}

	public static void click(Activity activity, String id) {
		view(activity, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the user and password on the sign-in screen and taps sign in; returns the sign-in screen. */
	public static Activity signInScreen(String user, String pass) {
		serve();
		Activity signIn = launch(McldActivitySignIn.class, new Intent());
		type(signIn, "edittext_user", user);
		type(signIn, "edittext_pass", pass);
		click(signIn, "button_signin");
		return signIn;
	}

	/** Signs in on the sign-in screen as a person would, and returns the screen it opens. */
	public static Activity signIn(String user, String pass) {
		return next(signInScreen(user, pass));
	}

	/** Signs in with PASS and waits until the sign-in screen opens its next screen, which is left unopened. */
	public static void signedIn(String user) {
		Activity signIn = signInScreen(user, PASS);
		until(() -> shadowOf(signIn).getNextStartedActivity() != null);
	}

	/** The screen just opened showed "invalid licence key" (the engine stand-in refuses every key) and, left running
	 * a moment, asked the service for no stream of sn. */
	public static void stoppedAtTheLicenceCheck(String sn) throws InterruptedException {
		assertEquals("invalid licence key", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(serve().streamed(sn));
	}

	/** The texts a person sees on the screen. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
