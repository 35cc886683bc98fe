package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static com.fenletro.cloud.CloudStorageTest.js;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityAlertGuide;
import com.fenletro.cloud.activity.McldActivityManageWeb;
import com.fenletro.cloud.activity.McldActivityNetWorkError;
import com.fenletro.cloud.activity.McldActivityWebHybridOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The web pages: the web package, a camera's web settings, the add-device wizard, network-error and help pages. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	static String loaded(Activity a, String id) {
		return shadowOf((WebView) view(a, id)).getLastLoadedUrl();
	}

	static Activity manageWeb() {
		return launch(McldActivityManageWeb.class, new Intent().putExtra("SerialNumber", "1jfiegaa00003")
				.putExtra("html_url", "htmlName=set_main_page.html").putExtra("isManage", true).putExtra("status", "offline"));
	}

	@Test
	public void webPackageIsDownloadedCheckedUnzippedAndUsedAtTheNextStart() throws Exception {
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		prefs().edit().putString("server", serve().address()).commit(); // the server of an earlier sign-in
		app.onCreate(); // the app starts: it asks the service for the web package and downloads the newer one
		until(() -> Boolean.TRUE.equals(SharedPrefsUtils.getParam(app, "web_folderP_trim_exists")));
		assertEquals("v2.0.1", SharedPrefsUtils.getParam(app, "web_trim_version"));
		app.onCreate(); // the next start uses it
		assertEquals("2", SharedPrefsUtils.getParam(app, "web_version_code"));
		assertEquals("v2.0.1", SharedPrefsUtils.getParam(app, "web_version"));
		assertTrue(loaded(manageWeb(), "manage_webview").matches("file:///.*/Add_WebView/set_main_page.html"));
	}

	@Test
	public void offlineCameraIsManagedThroughItsWebSettingsPage() throws Exception {
		Activity manage = manageWeb();
		WebView web = view(manage, "manage_webview");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/set_main_page.html"));
		js(web, "McldActivityNativeJS", "callNative", "get_native_param", "", "index.get_native_param");
		until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:index.get_native_param("));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"sn\":\"1jfiegaa00003\",\"status\":\"offline\""));
		js(web, "McldActivityNativeJS", "callNative", "return_devices_list", "", "");
		assertTrue(manage.isFinishing());
	}

	static Activity addDeviceWizard() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		return launch(McldActivityWebHybridOld.class, new Intent().putExtra("adddev", true)
				.putExtra("html_url", "add_device_html/add_device_input_device_password.html"));
	}

	@Test
	public void addDeviceWizardPageReturnsToTheDeviceList() throws Exception {
		Activity wizard = addDeviceWizard();
		assertEquals("file:///android_asset/add_device_html/add_device_input_device_password.html", loaded(wizard, "hybrid_webview"));
		js(view(wizard, "hybrid_webview"), "McldActivityNativeJS", "callNative", "return_devices_list", "", "");
		Intent home = shadowOf(wizard).getNextStartedActivity();
		assertEquals(FragmentManageActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void networkTipOpensTheNetworkErrorPage() {
		Activity wizard = addDeviceWizard();
		click(wizard, "net_error_tip_layout");
		Activity help = next(wizard);
		assertTrue(help instanceof McldActivityNetWorkError);
		assertTrue(texts(help.getWindow().getDecorView()).contains(help.getString(R.string.mcs_network_error_help)));
	}

	@Test
	public void alertHelpPageAnswersItsPage() throws Exception {
		Activity guide = launch(McldActivityAlertGuide.class, new Intent());
		WebView web = view(guide, "webView");
		assertEquals("file:///android_asset/add_device_html/alarm_notification.html", shadowOf(web).getLastLoadedUrl());
		js(web, "McldActivityNativeJS", "callNative", "get_native_param", "&loadweb=alarm_notification", "index.get_native_param");
		until(() -> shadowOf(web).getLastLoadedUrl().contains("loadweb:\"alarm_notification\""));
	}
}
