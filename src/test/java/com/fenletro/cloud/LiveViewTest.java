package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenletro.cloud.activity.McldActivityNetworkTab;

import org.json.JSONObject;
import server.CameraService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/** Jobs E1, E2, E4–E12: the live view of a camera, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	static final String SN = "1jfiegaa00001";

	/** Signs a new account holding the camera in and opens the live view; returns once the renderer has counted bytes
	 * (until the first bytes arrive the player shows "(0%)0KB", buffering) and the player holds the device list it
	 * asked for (the device list screen, left unopened, would have given it). */
	static McldActivityPlay play() throws Exception {
		signedIn(account(SN));
		McldActivityPlay play = launch(McldActivityPlay.class, new Intent().putExtra("SerialNumber", SN));
		until(() -> texts(view(play, "text_downloadspeed")).toString().contains("KB") && !texts(view(play, "text_downloadspeed")).toString().contains("%"));
		until(() -> !((McldApp) play.getApplication()).mdevslist.isEmpty());
		return play;
	}

	static String setting(String group, String key) {
		return setting(SN, group, key);
	}

	static String setting(String sn, String group, String key) {
		try {
			return serve().setting(sn, group).optString(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void liveVideoFromPlayReachesTheRenderer() throws Exception {
		McldActivityPlay play = play();
		assertTrue(texts(view(play, "text_downloadspeed")).get(0).matches("\\d+KB"));
	}

	@Test
	public void snapshotIsTakenAndShown() throws Exception {
		McldActivityPlay play = play();
		click(play, "imageview_snapshot");
		Activity shot = next(play);
		assertTrue(shot instanceof McldActivitySnapshot);
		until(() -> ((ImageView) view(shot, "snapshot_image")).getDrawable() != null);
		assertEquals(setting("snapshot", "last"), shot.getIntent().getStringExtra("img_token"));
	}

	@Test
	public void pushToTalkOpensTheTalkButton() throws Exception {
		McldActivityPlay play = play();
		((CheckBox) view(play, "checkbox_micphone")).setChecked(true);
		View talk = view(play, "button_talk");
		assertEquals(View.VISIBLE, talk.getVisibility());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		until(() -> texts(talk).get(0).equals(play.getString(R.string.mcs_release_stop_talk)));
		assertTrue(((CheckBox) view(play, "checkbox_micphone")).isChecked());
	}

	@Test
	public void dragTurnsTheCamera() throws Exception {
		McldActivityPlay play = play();
		View surface = view(play, "linearlayout_total");
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 100, 0));
		until(() -> !setting("ptz_ctrl", "x").isEmpty());
		assertTrue(Integer.parseInt(setting("ptz_ctrl", "x")) > 0);
	}

	static View popup(McldActivityPlay play, String id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(play.getResources().getIdentifier(id, "id", play.getPackageName()));
	}

	@Test
	public void cruisePointIsStoredFromThePlayer() throws Exception {
		McldActivityPlay play = play();
		click(play, "imageview_setting");
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		popup(play, "radio_curise").performClick();
		popup(play, "btn_curise3").performClick();
		popup(play, "btn_curise_save").performClick();
		until(() -> "3".equals(setting("ptz_ctrl", "curise")));
	}

	@Test
	public void imageSettingsAreSetFromThePlayer() throws Exception {
		McldActivityPlay play = play();
		click(play, "imageview_setting");
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		popup(play, "radio_night").performClick();
		until(() -> "night".equals(setting("cam", "day_night")));
	}

	@Test
	public void sprayRunsTheExternalSwitchAfterConfirming() throws Exception {
		McldActivityPlay play = play();
		click(play, "image_button_spray");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "1".equals(setting("exsw", "enable")));
	}

	@Test
	public void wifiIconOpensTheDevicesWifiSettings() throws Exception {
		McldActivityPlay play = play();
		click(play, "wifi_status");
		Activity net = next(play);
		assertTrue(net instanceof McldActivityNetworkTab);
		assertEquals("wifi", net.getIntent().getStringExtra("interface"));
	}

	@Test
	public void airPurifierModeAndFanAreSetFromThePlayer() throws Exception {
		String ubx = "1jfiegaa00005";
		signedIn(account(ubx));
		McldActivityPlay play = launch(McldActivityPlay.class, new Intent().putExtra("SerialNumber", ubx));
		until(() -> view(play, "imageview_ubx_setting").getVisibility() == View.VISIBLE);
		click(play, "imageview_ubx_setting");
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		popup(play, "radio_plan").performClick();
		until(() -> "plan".equals(setting(ubx, "ubx", "mode")));
		popup(play, "radio_three").performClick();
		until(() -> "3".equals(setting(ubx, "ubx", "wind_speed")));
	}

	@Test
	public void doorbellClickOpensTheCamerasSnapshot() throws Exception {
		String user = account(SN);
		call("mmq_create", new JSONObject().put("sid", call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid")));
		signedIn(user);
		ServiceController<PickService> pick = Robolectric.buildService(PickService.class).create().startCommand(0, 1);
		try {
			McldActivityPlay play = launch(McldActivityPlay.class, new Intent().putExtra("SerialNumber", SN));
			until(() -> texts(view(play, "text_downloadspeed")).toString().matches("\\[\\d+KB\\]") && !((McldApp) play.getApplication()).mdevslist.isEmpty());
			serve().pressButton(SN);
			Activity shot = next(play);
			assertTrue(shot instanceof McldActivityClickSnapshot);
			until(() -> ((ImageView) view(shot, "snopshot0")).getDrawable() != null);
		} finally {
			pick.destroy();
		}
	}
	/** E11: a partner app opens the live view through its link and hands in its shop; the shop button offers the
	 * shop's download while the shop app is missing, and opens the shop app once it is installed. */
	@Test
	public void partnerShopButtonOffersTheDownloadThenOpensTheShop() throws Exception {
		String user = account(SN);
		prefs().edit().putString("server", serve().address()).commit();
		Activity blank = launch(McldActivityBlankToChoose.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mcld://open?m=pv&u="
				+ Uri.encode(user) + "&pass=" + CameraService.md5(PASS) + "&sn=" + SN + "&save=1&settings.shopitel=4008&settings.shopPackageName=com.example.shop"
				+ "&settings.shopStartActivity=com.example.shop.Main&settings.shopDownloadAddress=" + Uri.encode("https://shop.example.com/shop.apk"))));
		Activity play = next(next(blank));
		assertTrue(play instanceof McldActivityPlay);
		assertEquals(View.VISIBLE, view(play, "img_to_shop").getVisibility());
		click(play, "img_to_shop");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://shop.example.com/shop.apk", shadowOf(play).getNextStartedActivity().getDataString());
		PackageInfo shop = new PackageInfo();
		shop.packageName = "com.example.shop";
		shadowOf(play.getPackageManager()).installPackage(shop);
		click(play, "img_to_shop");
		Intent opened = shadowOf(play).getNextStartedActivity();
		assertEquals("com.example.shop.Main", opened.getComponent().getClassName());
		assertEquals("4008", opened.getStringExtra("shopitel"));
	}
}
