/*
 * Robolectric tests that drive the add-camera wizard through its real screens against the camera
 * service that AppTestSupport starts, from scanning or typing a serial through password, Wi-Fi,
 * time-zone and finish pages. serialPage, passwordPage and addWith build on each other: each
 * creates the next screen through next(), which waits for the activity the current page starts.
 * Tests change shared service state for the two serials (passwords, online flags, network and time
 * settings). They put it back in finally blocks or in the @After method, so that later tests find
 * each camera as they expect. polled moves the main looper's clock forward for pages that poll the
 * camera on timers, while until only runs tasks already due.
 */
package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.activity.McldActivityConnectNetwork;
import com.fenletro.cloud.activity.McldActivityWifiCfg;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;
import com.fenletro.cloud.activity.McldActivityWizardSetTimeZone;
import com.fenletro.cloud.custom.qrcode.view.ZXingView;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	/**
	 * A camera the tests expect online; whenever a test takes it offline, a finally block puts it
	 * back online. Its current password is always read from serve().password, because some tests
	 * change it.
	 */
	static final String GARDEN = "1jfiegaa00002";

	@Before
	public void beepIsPlayable() {
		// Gives every media source a 100 ms length and no preparation delay, so the app's beep can
		// be prepared and played under Robolectric's media player shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** From the device list through the scanner's manual entry to the serial page. */
	static Activity serialPage(String user) {
		// A fresh account from account() holds no cameras; the screen sign-in opens has the
		// control with id button_back, which starts the capture (scanner) page.
		Activity home = signIn(user, PASS);
		click(home, "button_back");
		Activity capture = next(home);
		assertTrue(capture instanceof McldActivityCapture);
		// The manual button leaves scanning for typing the serial; the returned page is the serial
		// page that passwordPage and networkingMode start from.
		click(capture, "button_manual");
		return next(capture);
	}

	static Activity passwordPage(String user, String sn) {
		Activity page = serialPage(user);
		type(page, "edittext_sn", sn);
		// For an online camera the serial page goes straight to the password page; networkingMode
		// shows that an offline serial leads to the networking-mode page instead.
		click(page, "button_next");
		Activity pass = next(page);
		assertTrue(pass instanceof McldActivityWizardAddDevPass);
		return pass;
	}

	/**
	 * Returns whatever page the add leads to, so each caller asserts which wizard step follows:
	 * finish, change password, Wi-Fi or time zone, depending on the camera's state in the service.
	 */
	static Activity addWith(String user, String sn, String password) {
		Activity pass = passwordPage(user, sn);
		type(pass, "edittext_pass", password);
		click(pass, "button_add");
		return next(pass);
	}

	@Test
	public void addByTypingSerialAndPassword() throws Exception {
		String user = account();
		Activity pass = passwordPage(user, GARDEN);
		type(pass, "edittext_pass", "wrong-pass");
		click(pass, "button_add");
		// The service refuses the wrong password, and the toast must carry the app's mapped text
		// for that error code. The page stays open, so the second attempt reuses it.
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(ErrorCode.getErrorInfo(pass, "accounts.pass.invalid"), ShadowToast.getTextOfLatestToast());
		type(pass, "edittext_pass", serve().password(GARDEN));
		click(pass, "button_add");
		Activity finish = next(pass);
		assertTrue(finish instanceof McldActivityWizardFinish);
		// The finish page numbers the steps it shows; this checks that the first one names adding
		// a device.
		assertTrue(texts(finish.getWindow().getDecorView()).contains("1. " + finish.getString(R.string.mcs_action_add_device)));
		// as() signs in on its own session with PASS, so this reads the account's camera list from
		// the service itself rather than from the app.
		assertTrue(as(user, "devs_refresh", new JSONObject()).toString().contains(GARDEN));
		click(finish, "button_ok");
		// Reached from the device list, the finish page's OK only closes the wizard;
		// finishAfterSignInAsCameraOpensTheList shows it opening the list when sign-in went
		// through the camera.
		assertTrue(finish.isFinishing());
	}

	/** A preview frame (NV21) of the camera showing a QR code of the text. */
	static byte[] frame(Camera camera, String text) throws Exception {
		// The QR is drawn at the shadow camera's preview size, so the code fills the whole frame
		// the scanner decodes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds a full-size luminance plane followed by chroma at a quarter of the pixels
		// (half as many bytes again). For example, a 640×480 preview needs 307200 + 153600 =
		// 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Only the luminance plane is written: 0 (black) for a set module, 255 (white) otherwise.
		// The chroma half stays zero.
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
		return frame;
	}

	@Test
	public void addByScanningQrCode() throws Exception {
		Activity home = signIn(account(), PASS);
		click(home, "button_back");
		Activity capture = next(home);
		ZXingView scanner = view(capture, "zxingview");
		// Under Robolectric this returns a shadow camera. Frames are handed to the scanner
		// directly instead of coming from a running preview.
		Camera camera = Camera.open();
		// A QR code that is not a device code must raise the invalid-code toast and leave the
		// scanner page open for the next frame.
		scanner.onPreviewFrame(frame(camera, "https://example.com/"), camera);
		until(() -> capture.getString(R.string.mcs_invalid_qrcode).equals(ShadowToast.getTextOfLatestToast()));
		// The serial is upper-cased here but expected in lower case in the field, so the scanner
		// lower-cases the ID. The scan opens the serial page already filled in, not the password
		// page.
		scanner.onPreviewFrame(frame(camera, "ID:" + GARDEN.toUpperCase() + ",password:x"), camera);
		Activity sn = next(capture);
		assertEquals(GARDEN, ((TextView) view(sn, "edittext_sn")).getText().toString());
		click(sn, "button_next");
		assertTrue(next(sn) instanceof McldActivityWizardAddDevPass);
	}

	@Test
	public void weakPasswordMustBeChanged() throws Exception {
		// The owner holds the camera under its current password, then sets it to a three-character
		// one that the wizard must make the next adder replace.
		String owner = account(GARDEN);
		as(owner, "dev_passwd_set", new JSONObject().put("sn", GARDEN).put("old_passwd", serve().password(GARDEN)).put("new_passwd", "123"));
		// A second account adding with that short password lands on the change-password page
		// instead of finishing.
		Activity change = addWith(account(), GARDEN, "123");
		assertTrue(change instanceof McldActivityWizardChangePass);
		// A five-character password fails the range check before the two fields are compared.
		type(change, "edittext_newpass", "12345");
		type(change, "edittext_newpass_again", "12345");
		click(change, "button_apply");
		assertEquals(change.getString(R.string.mcs_password_range_hint), ShadowToast.getTextOfLatestToast());
		// With a ten-character password passing the range check, the mismatch between the two
		// fields is what the toast reports.
		type(change, "edittext_newpass", "garden4321");
		type(change, "edittext_newpass_again", "garden");
		click(change, "button_apply");
		assertEquals(change.getString(R.string.mcs_password_input_inconsistent), ShadowToast.getTextOfLatestToast());
		type(change, "edittext_newpass_again", "garden4321");
		// With the camera offline the change fails: the offline toast shows and the progress
		// dialog is dismissed, leaving the page open for the retry below.
		serve().setOnline(GARDEN, false);
		try {
			click(change, "button_apply");
			until(() -> change.getString(R.string.mcs_offline).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			serve().setOnline(GARDEN, true);
		}
		click(change, "button_apply");
		assertTrue(next(change) instanceof McldActivityWizardFinish);
		// The service now holds the new password; the other tests read it through
		// serve().password, so nothing has to change it back.
		assertEquals("garden4321", serve().password(GARDEN));
	}

	/** The camera back on its home Wi-Fi (connected at the second poll), as the other tests expect it. */
	@After
	public void gardenBackOnHomeWifi() throws Exception {
		String owner = account(GARDEN);
		// A single network entry naming the home SSID undoes the empty SSID that wifiPage sets.
		JSONObject home = new JSONObject().put("token", "ra0").put("use_wifi_ssid", "HomeNet");
		as(owner, "net_set", new JSONObject().put("sn", GARDEN).put("networks", new JSONArray().put(home)));
		// The service moves the camera's Wi-Fi status forward on each net_get, and it reports
		// connected on the second, so both calls are needed before the next test.
		for (int i = 0; i < 2; i++) as(owner, "net_get", new JSONObject().put("sn", GARDEN));
	}

	/** The Wi-Fi page after adding a camera whose owner cleared its Wi-Fi (it is on its cable alone). */
	static Activity wifiPage() throws Exception {
		// An empty SSID leaves the camera on its cable only, which makes the wizard show its Wi-Fi
		// page after adding.
		JSONObject noWifi = new JSONObject().put("token", "ra0").put("use_wifi_ssid", "");
		as(account(GARDEN), "net_set", new JSONObject().put("sn", GARDEN).put("networks", new JSONArray().put(noWifi)));
		Activity wifi = addWith(account(), GARDEN, serve().password(GARDEN));
		assertTrue(wifi instanceof McldActivityWizardConfigWifi);
		return wifi;
	}

	/** Runs the main looper's clock on until the condition holds (the page polls the camera every few seconds). */
	static void polled(java.util.function.BooleanSupplier condition) {
		// Each round moves the main looper's virtual clock by one second before checking, so the
		// page's polling timers fire. until still bounds the whole wait at 20 s of real time.
		until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return condition.getAsBoolean(); });
	}

	@Test
	public void connectToWifi() throws Exception {
		Activity wifi = wifiPage();
		click(wifi, "edittext_ssid");
		Activity list = next(wifi);
		ListView ssids = view(list, "wifi_list");
		// The SSID list fills in asynchronously; more than one entry ensures that position 1, the
		// network asserted below, exists.
		until(() -> ssids.getCount() > 1);
		shadowOf(ssids).performItemClick(1);
		// Robolectric does not pass results between activities by itself, so the list page's
		// result is handed back to the Wi-Fi page together with the intent it started the list
		// with.
		shadowOf(wifi).receiveResult(shadowOf(wifi).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("Office-5G", ((TextView) view(wifi, "edittext_ssid")).getText().toString());
		type(wifi, "edittext_pass", "wifi-pass");
		click(wifi, "button_apply");
		// The state line ends with the SSID once the service has stored it; status ok comes only
		// later, after the page has polled.
		until(() -> ((TextView) view(wifi, "textview_state")).getText().toString().endsWith("Office-5G"));
		assertTrue(serve().setting(GARDEN, "net").toString().contains("\"use_wifi_ssid\":\"Office-5G\""));
		// When the polled status reaches ok, the page starts the finish page by itself.
		polled(() -> shadowOf(wifi).peekNextStartedActivity() != null);
		assertTrue(next(wifi) instanceof McldActivityWizardFinish);
		assertTrue(serve().setting(GARDEN, "net").toString().contains("\"use_wifi_status\":\"ok\""));
	}

	@Test
	public void unknownWifiFailsToConnect() throws Exception {
		Activity wifi = wifiPage();
		type(wifi, "edittext_ssid", "Nowhere");
		type(wifi, "edittext_pass", "wifi-pass");
		click(wifi, "button_apply");
		TextView state = view(wifi, "textview_state");
		// The service marks an SSID it does not know as err, and the page shows the failure text
		// once it polls that status.
		polled(() -> state.getText().toString().equals(wifi.getString(R.string.mcs_state_config_wifi_fail)));
		assertTrue(serve().setting(GARDEN, "net").toString().contains("\"use_wifi_status\":\"err\""));
	}

	@Test
	public void refusedWifiSetLetsTheUserRetryOrSkip() throws Exception {
		Activity wifi = wifiPage();
		type(wifi, "edittext_ssid", "HomeNet");
		type(wifi, "edittext_pass", "wifi-pass");
		// The camera goes offline before apply, so the set is refused; both apply and skip must
		// stay visible to retry or go on.
		serve().setOnline(GARDEN, false);
		try {
			click(wifi, "button_apply");
			until(() -> wifi.getString(R.string.mcs_offline).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.VISIBLE, view(wifi, "button_apply").getVisibility());
			assertEquals(View.VISIBLE, view(wifi, "button_skip").getVisibility());
		} finally {
			serve().setOnline(GARDEN, true);
		}
	}

	@Test
	public void setTimeZoneWhenItDiffersFromThePhone() throws Exception {
		TimeZone phone = TimeZone.getDefault();
		// The phone's zone is made to differ from the UTC the camera is put back to below, so
		// adding shows the time-zone page.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		String user = account();
		try {
			Activity zone = addWith(user, GARDEN, serve().password(GARDEN));
			assertTrue(zone instanceof McldActivityWizardSetTimeZone);
			ListView zones = view(zone, "listview_timezone");
			// An item is checked once the zone list has loaded and the page has chosen one; OK
			// then sends it, and Tokyo is what the service must store.
			until(() -> zones.getCheckedItemPosition() >= 0);
			click(zone, "button_ok");
			assertTrue(next(zone) instanceof McldActivityWizardFinish);
			assertEquals("Asia/Tokyo", serve().setting(GARDEN, "time").getString("timezone"));
		} finally {
			TimeZone.setDefault(phone);
			// Puts the phone's zone back and the camera to UTC with automatic sync for the tests
			// that follow.
			as(user, "time_set", new JSONObject().put("sn", GARDEN).put("timezone", "UTC").put("auto_sync", 1));
		}
	}

	@Test
	public void forgotPasswordShowsResetHelp() throws Exception {
		Activity pass = passwordPage(account(), GARDEN);
		click(pass, "forgot_your_password");
		Activity help = next(pass);
		assertTrue(help instanceof McldActivityResetWizard);
	}

	/**
	 * A camera the tests expect offline; every test that brings it online takes it offline again
	 * in a finally block.
	 */
	static final String GARAGE = "1jfiegaa00003";

	/** The serial of an offline camera with smart Wi-Fi typed on the serial page: the networking-mode page opens. */
	static Activity networkingMode() throws Exception {
		Activity page = serialPage(account());
		type(page, "edittext_sn", GARAGE);
		click(page, "button_next");
		Activity mode = next(page);
		// An offline serial opens the networking-mode page instead of the password page.
		assertTrue(mode instanceof McldActivityConnectNetwork);
		return mode;
	}

	@Test
	public void wiredCameraIsAwaitedUntilOnline() throws Exception {
		Activity mode = networkingMode();
		click(mode, "select_ethernet_cfg");
		Activity offline = next(mode);
		assertTrue(offline instanceof McldActivityWizardAddDevOffline);
		// Five virtual seconds of polling while the camera is offline must not move the page on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(offline).peekNextStartedActivity());
		try {
			serve().setOnline(GARAGE, true);
			// Once the camera is online, the page's next poll opens the password page.
			polled(() -> shadowOf(offline).peekNextStartedActivity() != null);
			assertTrue(next(offline) instanceof McldActivityWizardAddDevPass);
		} finally {
			serve().setOnline(GARAGE, false);
		}
	}

	/** The waiting page adds with a fixed password: a camera that takes it is added once online, and listed. */
	@Test
	public void wiredCameraIsAddedOnceOnlineAndListed() throws Exception {
		serve().setOnline(GARAGE, true);
		String owner = account(GARAGE);
		// The camera is brought online for the password change, then offline again so that the
		// wizard first finds it offline.
		as(owner, "dev_passwd_set", new JSONObject().put("sn", GARAGE).put("old_passwd", serve().password(GARAGE)).put("new_passwd", "hack_pass_null"));
		serve().setOnline(GARAGE, false);
		try {
			Activity mode = networkingMode();
			click(mode, "select_ethernet_cfg");
			Activity offline = next(mode);
			serve().setOnline(GARAGE, true);
			// The waiting page adds the camera with the fixed password itself and goes straight to
			// the device list, skipping the password page.
			polled(() -> shadowOf(offline).peekNextStartedActivity() != null);
			Activity list = next(offline);
			assertTrue(list instanceof McldActivityDevList);
			GridView grid = ((PullToRefreshGridView) view(list, "pull_refresh_grid")).getRefreshableView();
			// The new account holds only this camera, so the grid settles at exactly one item.
			until(() -> grid.getAdapter().getCount() == 1);
			assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("Garage"));
		} finally {
			serve().setOnline(GARAGE, true);
			// Puts the camera back on its usual password, online for the call, then offline again.
			as(owner, "dev_passwd_set", new JSONObject().put("sn", GARAGE).put("old_passwd", "hack_pass_null").put("new_passwd", "garage4321"));
			serve().setOnline(GARAGE, false);
		}
	}

	@Test
	public void smartWifiSetupFindsTheCamera() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Makes the phone look connected to the home Wi-Fi so that the smart setup fills in the
		// SSID; the empty DhcpInfo gives zero addresses rather than null.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		WifiInfo phoneWifi = ShadowWifiInfo.newInstance();
		shadowOf(phoneWifi).setSSID("HomeNet");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(phoneWifi);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		Activity mode = networkingMode();
		((McldApp) app).mSmartVi = true; // the camera takes sound-wave setup
		click(mode, "select_wifi_cfg");
		Activity pass = next(mode);
		assertEquals("HomeNet", ((TextView) view(pass, "edittext_ssid")).getText().toString());
		type(pass, "edittext_pass", "wifi-pass");
		click(pass, "button_next");
		Activity guide = next(pass);
		click(guide, "button_next");
		Activity cfg = next(guide);
		assertTrue(cfg instanceof McldActivityWifiCfg);
		// With sound-wave setup on, the voice checkbox starts checked and its layout is shown.
		assertTrue(((android.widget.CheckBox) view(cfg, "checkbox_voice")).isChecked());
		assertEquals(View.VISIBLE, view(cfg, "voice_cfg_layout").getVisibility());
		try {
			serve().setOnline(GARAGE, true);
			// The success layout appears once the page's polling finds the camera online.
			polled(() -> view(cfg, "success_layout").getVisibility() == View.VISIBLE);
		} finally {
			serve().setOnline(GARAGE, false);
		}
		click(cfg, "wifi_cfg_btn");
		// Going on from the success page returns to the serial page with the found serial filled
		// in.
		Activity sn = next(cfg);
		assertEquals(GARAGE, ((TextView) view(sn, "edittext_sn")).getText().toString());
	}

	/** Signed in as the camera with a weak password: new password, then the finish page leads to the list. */
	@Test
	public void finishAfterSignInAsCameraOpensTheList() throws Exception {
		String owner = account(GARDEN);
		as(owner, "dev_passwd_set", new JSONObject().put("sn", GARDEN).put("old_passwd", serve().password(GARDEN)).put("new_passwd", "123"));
		// Signing in with the camera's serial and its short password opens the change-password
		// page directly.
		Activity change = signIn(GARDEN, "123");
		assertTrue(change instanceof McldActivityWizardChangePass);
		type(change, "edittext_newpass", "garden4321");
		type(change, "edittext_newpass_again", "garden4321");
		click(change, "button_apply");
		// The page moves on only after the service has confirmed the change through tasks run
		// later, so the clock is advanced until the next page is started.
		polled(() -> shadowOf(change).peekNextStartedActivity() != null);
		assertEquals("garden4321", serve().password(GARDEN));
		Activity finish = next(change);
		assertTrue(finish instanceof McldActivityWizardFinish);
		click(finish, "button_ok");
		// After a sign-in as the camera, OK on the finish page opens the device list rather than
		// only closing.
		assertTrue(next(finish) instanceof McldActivityDevList);
	}
}
