/*
 * Covers the Mine tab of FragmentManageActivity and the screens its tiles start, run against the
 * test service. Most tests call mine, which sets the service's feature flags, signs in on the root
 * screen, and then calls goHome. goHome marks the app as signed in, launches the home screen into
 * the home field and opens the Mine tab. tiles and tile read that field, so they only work after
 * mine or goHome has run. Flags are passed as alternating key and value strings, and
 * grantNoFeatures clears them after each test so none leak into the next. Results are checked in
 * app parameters, preferences, toasts, started intents, or what the service stored for the
 * account.
 */
package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityCloudStorageList;
import com.fenletro.cloud.bean.GridItemMineOption;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.util.MResource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/** The Mine tab and the screens its tiles open, from sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/**
	 * The home screen set by goHome or by a test itself; both tiles and tile read it.
	 */
	private Activity home;

	/** Has the service grant the feature flags, signs user in, goes home as the newer screens do, opens the Mine tab. */
	private void mine(String user, String... flags) {
		// Flags are set before sign-in, so that sign-in's reply carries them.
		serve().setFlags(flags);
		signIn(user, PASS);
		goHome(user);
	}

	@After
	public void grantNoFeatures() {
		serve().setFlags();
	}

	private void goHome(String user) {
		app().isLogin = true; // the root sign-in leaves these to the newer home path
		app().userName = user;
		home = launch(FragmentManageActivity.class, new Intent());
		click(home, "tab_mine");
	}

	private List<String> tiles() {
		GridView grid = view(home, "gridview_mine_option");
		List<String> keys = new ArrayList<>();
		// Keys are returned in grid order, so an index taken from this list is also a click
		// position.
		for (int i = 0; i < grid.getCount(); i++) keys.add(((GridItemMineOption) grid.getItemAtPosition(i)).textKey);
		return keys;
	}

	private Activity tile(String key) {
		GridView grid = view(home, "gridview_mine_option");
		int position = tiles().indexOf(key);
		// Fails with the key in the message when the tile is not shown, for example when its flag
		// was not granted.
		assertTrue(key + " is not on the Mine tab", position >= 0);
		grid.performItemClick(null, position, position);
		return next(home);
	}

	private static McldApp app() {
		return (McldApp) RuntimeEnvironment.getApplication();
	}

	private static String string(String name) {
		return MResource.getStringValueByName(app(), name);
	}

	private static List<String> texts(Activity activity) {
		return AppTestSupport.texts(activity.getWindow().getDecorView());
	}

	static void clickButton(View root, String text) {
		// Depth-first search that clicks every Button whose text equals text exactly. Several
		// matches mean several clicks; no match means no click and no error.
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickButton(((ViewGroup) root).getChildAt(i), text);
		}
	}

	@Test
	public void mineTabShowsTheAccountAndGrantedTilesThenTheSignedOutTiles() throws Exception {
		String user = account();
		// Flags are given as key and value pairs; faq_url carries an address instead of 1.
		mine(user, "f_mall", "1", "f_cld", "1", "f_diagnosis", "1", "f_ticket", "1", "faq_url", "http://127.0.0.1/faq");
		assertTrue(texts(home).contains(user));
		assertTrue(tiles().containsAll(java.util.Arrays.asList("mcs_my_order", "mcs_cloud_storage", "mcs_binding_email",
				"mcs_modify_password_account", "mcs_help_information", "mcs_fault_diagnosis", "mcs_feedback", "mcs_settings", "mcs_about")));
		click(home, "layout_exit");
		clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string("mcs_ok"));
		// After sign-out is confirmed, the account-only tiles disappear and the header asks the
		// user to log in.
		until(() -> !app().isLogin);
		assertFalse(tiles().contains("mcs_my_order"));
		assertFalse(tiles().contains("mcs_binding_email"));
		assertEquals(string("mcs_click_login"), ((TextView) view(home, "txt_login")).getText().toString());
	}

	@Test
	public void signingInFromTheHeaderReturnsToTheMineTabSignedIn() throws Exception {
		String user = account();
		serve();
		app().SetParam("manual", true); // as after a sign-out: the list tab does not open sign-in by itself
		ActivityController<FragmentManageActivity> screen = Robolectric.buildActivity(FragmentManageActivity.class).setup();
		home = screen.get();
		click(home, "tab_mine");
		click(home, "layout_login");
		// The Mine header asks for sign-in for a result; the test launches that intent itself and
		// later hands the result back.
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity signIn = launch(McldActivitySignIn.class, asked);
		type(signIn, "edittext_user", user);
		type(signIn, "edittext_pass", PASS);
		click(signIn, "button_signin");
		until(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		screen.pause();
		// The result is delivered between pause and resume, in the order a returning activity
		// receives it.
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
		screen.resume();
		assertTrue(texts(home).contains(user));
		assertTrue(tiles().contains("mcs_binding_email"));
	}

	@Test
	public void aSignInClearsTheFlagsItsReplyLacks() throws Exception {
		List<String> flagged = java.util.Arrays.asList("mcs_fault_diagnosis", "mcs_feedback", "mcs_my_order", "mcs_cloud_storage");
		mine(account(), "f_diagnosis", "1", "f_ticket", "1", "f_mall", "1", "f_cld", "1");
		assertTrue(tiles().containsAll(flagged));
		// Signing in again with no flags granted must drop all four tiles that were granted
		// earlier.
		mine(account());
		for (String tile : flagged) assertFalse(tile, tiles().contains(tile));
	}

	@Test
	public void optionsStoreBufferTimeSwitchesRingtoneAndOpenTheMarket() throws Exception {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app().getPackageName()));
		// Gives the market link a resolver so the rating row has an activity to start.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		mine(account());
		Activity option = tile("mcs_settings");
		click(option, "video_viewgroup");
		// The buffer-time dialog's third item stores 10000 as butter_time.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals(10000, app().GetParam("butter_time"));
		// Reads the sound setting first, so the toggle check below holds whatever the starting
		// value was.
		boolean sound = (Boolean) app().GetParam("notifycation_sound");
		((ViewGroup) view(option, "switcherButtonSound")).getChildAt(0).performClick();
		assertEquals(!sound, app().GetParam("notifycation_sound"));
		click(option, "notify_ringtone");
		Activity ringtone = next(option);
		// ShadowMediaPlayer needs media info registered for a data source before that source can
		// be played; this registers the raw msg3 resource.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + MResource.getRawIdByName(app(), "msg3")),
				new ShadowMediaPlayer.MediaInfo());
		ListView list = view(ringtone, "list_ringtone");
		list.performItemClick(null, 3, 3);
		// Picking row 3 stores 3 as the ringtone.
		assertEquals(3, app().GetParam("ringtone"));
		click(option, "score_viewgroup");
		assertEquals(market.getData(), shadowOf(option).getNextStartedActivity().getData());
	}

	@Test
	public void clearingTheCacheWipesTheSettingsAndReturnsToSignIn() throws Exception {
		mine(account());
		Activity option = tile("mcs_settings");
		click(option, "cache_clear");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The stored user name becomes empty once the cache is cleared; sign-in then opens with
		// the clear extra set.
		until(() -> prefs().getString("user", "").isEmpty());
		Activity signIn = next(option);
		assertTrue(signIn instanceof McldActivitySignIn);
		assertTrue(signIn.getIntent().getBooleanExtra("clear", false));
	}

	@Test
	public void diagnosisShowsTheFailingCheckAndUploadsItsLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String user = account();
		mine(user, "f_diagnosis", "1");
		Activity check = tile("mcs_fault_diagnosis");
		click(check, "button_check");
		// The check button is enabled again when the run has finished.
		until(() -> view(check, "button_check").isEnabled());
		// this machine has no ping command, so the internet check is the one that fails
		assertEquals(string("mcs_check_internet_fail"), ((TextView) view(check, "textview_check_result")).getText().toString());
		// Any exception from stored is rethrown as an AssertionError, which fails the test.
		until(() -> { try { return !((List<?>) stored(user, "logs")).isEmpty(); } catch (Exception e) { throw new AssertionError(e); } });
		// The first log uploaded for the account is the app's output log entry.
		assertTrue(((List<?>) stored(user, "logs")).get(0).toString().startsWith("log.android." + user + ": {n:'app_output_Mlog'"));
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() throws Exception {
		mine(account());
		Activity about = tile("mcs_about");
		String shown = ((TextView) view(about, "about_version")).getText().toString();
		assertTrue(shown.startsWith(app().getApplicationInfo().loadLabel(app().getPackageManager()).toString()));
	}

	@Test
	public void faqOpensTheAddressTheServiceGives() throws Exception {
		String faq = "http://" + serve().address() + "/faq";
		mine(account(), "faq_url", faq);
		Activity page = tile("mcs_help_information");
		// The help page loads exactly the value of the faq_url flag.
		assertEquals(faq, shadowOf((WebView) view(page, "webview_faq")).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndStoredWithTheAccountWhenWritten() throws Exception {
		String user = account();
		mine(user, "f_ticket", "1");
		Activity feedback = tile("mcs_feedback");
		click(feedback, "button_submit");
		// Empty feedback only shows a toast and keeps the screen open. Written feedback closes the
		// screen and is stored among the account's logs under the user's name.
		assertEquals(string("mcs_feedback_empty"), ShadowToast.getTextOfLatestToast());
		type(feedback, "edittext_feedback", "Night view is too dark");
		click(feedback, "button_submit");
		until(feedback::isFinishing);
		assertTrue(((List<?>) stored(user, "logs")).contains("feedback.android." + user + ": Night view is too dark"));
	}

	@Test
	public void bindEmailRefusesABadAddressAndStoresAGoodOne() throws Exception {
		String user = account();
		mine(user);
		Activity bind = tile("mcs_binding_email");
		type(bind, "edittext_email", "not-an-address");
		click(bind, "button_bind");
		// not-an-address is refused with a toast; a valid address is stored under email.user in
		// the account's csfs map.
		assertEquals(string("mcs_email_invalid"), ShadowToast.getTextOfLatestToast());
		type(bind, "edittext_email", "owner@example.org");
		click(bind, "button_bind");
		until(bind::isFinishing);
		assertEquals("owner@example.org", ((Map<?, ?>) stored(user, "csfs")).get("email." + user));
	}

	@Test
	public void myOrdersListsNoOrderAsNothingIsPaid() throws Exception {
		mine(account(), "f_mall", "1");
		// No payment is ever made, so the orders screen shows the no-order text.
		assertTrue(texts(tile("mcs_my_order")).contains(string("mcs_no_order")));
	}

	@Test
	public void myCloudStorageListsTheBoxCamerasAndOpensTheirRecordings() throws Exception {
		String user = account();
		mine(user, "f_cld", "1");
		// the box joins while the Mine tab shows and the agent's own refresh takes it in
		// (the device lists cannot lay out device rows yet)
		long sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		// The box is added to user's account, then another account's camera logs the box in, so
		// the box records 1jfiegaa00001.
		call("dev_add", new JSONObject().put("sid", sid).put("sn", "1jfiegbx00004").put("passwd", serve().password("1jfiegbx00004")));
		long camSid = call("sign_in", new JSONObject().put("user", account("1jfiegaa00001")).put("passwd", PASS)).getLong("sid");
		call("box_log_in", new JSONObject().put("sid", camSid).put("sn", "1jfiegaa00001").put("enable", 1)
				.put("username", "1jfiegbx00004").put("password", serve().password("1jfiegbx00004")));
		mcld_ctx_devs_refresh refresh = new mcld_ctx_devs_refresh();
		refresh.handler = new android.os.Handler();
		// Starts the agent's own refresh by hand, with a handler on this thread; the test goes on
		// once the agent's third list holds the box.
		app().mAgent.devs_refresh(refresh);
		until(() -> app().mAgent.lists[2].size() == 1);
		Activity mine = tile("mcs_cloud_storage");
		ListView list = view(mine, "listview_cloud_storage");
		until(() -> list.getCount() == 1);
		// The row names the camera the box records, and tapping it opens the recordings list with
		// that camera as bind_dev.
		assertEquals("Storage box: 1jfiegaa00001", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(McldActivityCloudStorageList.class.getName(), open.getComponent().getClassName());
		assertEquals("1jfiegaa00001", open.getStringExtra("bind_dev"));
	}

	@Test
	public void usageStatisticsGoToTheServiceWhenTheAppGoesToTheBackground() throws Exception {
		String user = account();
		mine(user, "f_log", "all");
		// TRIM_MEMORY_UI_HIDDEN is what the app receives when it goes to the background; with the
		// f_log flag set to all, a log for the account then reaches the service.
		app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		until(() -> { try { return !((List<?>) stored(user, "logs")).isEmpty(); } catch (Exception e) { throw new AssertionError(e); } });
		assertTrue(((List<?>) stored(user, "logs")).get(0).toString().startsWith("log.android." + user + ": "));
	}
}
