/*
 * Tests the device list shown after sign-in and the FragmentManageActivity home screen. Each test
 * builds its accounts on the service, then acts on the grid inside the PullToRefreshGridView. Grid
 * positions follow the order in which serials are passed to account: FRONT is 0, GARAGE is 1, and
 * the box, when added, is 2. The helpers share no state beyond the service. grid waits for an
 * exact row count, pull fakes a drag gesture, and home needs an account with exactly two cameras
 * because it waits for two rows.
 */
package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.LocalDevlistActivity;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;
import com.fenletro.cloud.bean.GridItemMineOption;
import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MResource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The camera list after sign-in, and the home screen the newer screens return to. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	static final String FRONT = "1jfiegaa00001", GARAGE = "1jfiegaa00003", BOX = "1jfiegbx00004";

	/** An account holding the front-door camera and the garage camera, which is offline (added while it was up). */
	private static String frontAndGarage(String... more) throws Exception {
		// GARAGE is reachable only while the account is created, so adding it succeeds. The
		// finally block takes it offline again even if account fails, so it is listed as offline.
		serve().setOnline(GARAGE, true);
		// Builds FRONT, GARAGE, then any extra serials, in that order, which fixes their grid
		// positions.
		try { return account(java.util.stream.Stream.concat(java.util.stream.Stream.of(FRONT, GARAGE), java.util.stream.Stream.of(more)).toArray(String[]::new)); }
		finally { serve().setOnline(GARAGE, false); }
	}

	private static GridView grid(Activity list, int count) {
		GridView grid = ((PullToRefreshGridView) view(list, "pull_refresh_grid")).getRefreshableView();
		// Returns only once the adapter holds exactly count rows, not at least count.
		until(() -> grid.getAdapter().getCount() == count);
		return grid;
	}

	/** Pulls the list down past the threshold and lets go. */
	private static void pull(Activity list) {
		PullToRefreshGridView pull = view(list, "pull_refresh_grid");
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then move and up at y 600, all at x 50: a 590-pixel downward drag. Each
		// event uses t as both its down time and its event time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	/** Signs in (root list), then opens the home screen as a newer screen going home does. */
	private static FragmentManageActivity home(String user) {
		// Both cameras must show on the root list first, so sign-in is complete before the home
		// screen launches.
		grid(signIn(user, PASS), 2);
		return launch(FragmentManageActivity.class, new Intent());
	}

	private static AlertDialog dialog() {
		// The cast holds only while the most recent dialog is an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void listsTheAccountsCamerasAndPromptsOnAnEmptyList() throws Exception {
		Activity list = signIn(frontAndGarage(), PASS);
		assertTrue(list instanceof McldActivityDevList);
		GridView grid = grid(list, 2);
		assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("Front door"));
		assertTrue(texts(grid.getAdapter().getView(1, null, grid)).contains("Garage"));
		// FRONT's thumbnail is found by its serial tag; the wait ends when its scale type becomes
		// FIT_XY.
		until(() -> ((ImageView) grid.findViewWithTag(FRONT)).getScaleType() == ImageView.ScaleType.FIT_XY);
		until(() -> shadowOf(list).peekNextStartedService() != null);
		// Robolectric only records services that are started, so the test runs the started intent
		// as PickService by hand and destroys it in the finally block.
		ServiceController<PickService> pick = Robolectric.buildService(PickService.class, shadowOf(list).getNextStartedService()).create().startCommand(0, 0);
		try {
			serve().raiseAlarm(FRONT, "alert");
			// After an alert on FRONT, the first tile's text gains the count 1 with two spaces on
			// each side.
			until(() -> texts(grid.getChildAt(0)).contains("  1  "));
		} finally {
			pick.destroy();
		}
		String user = account();
		Activity empty = signIn(user, PASS);
		grid(empty, 0);
		// An account with no cameras gets a prompt dialog over the empty grid.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		long sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		// The camera is added on the service and not through the app, so only a refresh can bring
		// it into the list.
		call("dev_add", new JSONObject().put("sid", sid).put("sn", FRONT).put("passwd", serve().password(FRONT)));
		// Tapping the prompt's empty-text view closes the dialog; the pull then refreshes the grid
		// to one row.
		ShadowDialog.getLatestDialog().findViewById(MResource.getViewIdByName(empty, "textview_empty")).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pull(empty);
		grid(empty, 1);
	}

	@Test
	public void opensAnOnlineCameraInLiveViewAnOfflineOneInSettingsAndABoxInItsScreen() throws Exception {
		Activity list = signIn(frontAndGarage(BOX), PASS);
		GridView grid = grid(list, 3);
		grid.performItemClick(null, 0, 0);
		// FRONT is online, so tapping it starts live view.
		assertEquals(McldActivityPlay.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		Intent manage = shadowOf(list).getNextStartedActivity();
		// GARAGE is offline, so tapping it opens the settings screen for its serial instead.
		assertEquals(McldActivityManage.class.getName(), manage.getComponent().getClassName());
		assertEquals(GARAGE, manage.getStringExtra("SerialNumber"));
		grid.performItemClick(null, 2, 2);
		assertEquals(McldActivityBoxInfo.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reEntersAnExpiredCameraPassword() throws Exception {
		String user = frontAndGarage(), other = account(FRONT);
		long sid = call("sign_in", new JSONObject().put("user", other).put("passwd", PASS)).getLong("sid");
		// Another account that holds FRONT changes its password, so the password user saved for
		// FRONT no longer matches.
		call("dev_passwd_set", new JSONObject().put("sid", sid).put("sn", FRONT).put("old_passwd", "front4321").put("new_passwd", "front9999"));
		Activity list = signIn(user, PASS);
		grid(list, 2).performItemClick(null, 0, 0);
		Activity pass = next(list);
		// Tapping FRONT with the stale password opens the password step of the add wizard instead
		// of live view.
		assertTrue(pass instanceof McldActivityWizardAddDevPass);
		type(pass, "edittext_pass", "front9999");
		click(pass, "button_add");
		until(() -> shadowOf(pass).getNextStartedActivity() != null);
		sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		// The first device in user's refresh, FRONT, is reported online once the new password is
		// entered.
		assertEquals("online", call("devs_refresh", new JSONObject().put("sid", sid)).getJSONArray("devs").getJSONObject(0).getString("status"));
	}

	@Test
	public void deletesACameraFromTheDeviceMenu() throws Exception {
		Activity list = signIn(frontAndGarage(), PASS);
		GridView grid = grid(list, 2);
		// Long-press on GARAGE at position 1. The menu's second item is delete, and the
		// confirmation message names the camera.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Delete camera Garage?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only FRONT remains; the same delete is then repeated from the home screen until the grid
		// is empty.
		assertEquals(FRONT, ((com.fenletro.cloud.bean.mcld.mcld_dev) grid(list, 1).getAdapter().getItem(0)).sn);
		FragmentManageActivity home = launch(FragmentManageActivity.class, new Intent());
		grid = grid(home, 1);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Delete camera " + ((com.fenletro.cloud.bean.mcld.mcld_dev) grid.getAdapter().getItem(0)).name + "?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		grid(home, 0);
	}

	@Test
	public void infoOpensTheHistoryTabsOfACameraWithoutTheNewerPlayback() throws Exception {
		Activity list = signIn(account("1jfiegaa00005"), PASS);
		GridView grid = grid(list, 1);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// For this camera the long-press menu's second item opens the tabbed history screen.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(McldActivityTabVideo.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choosesTheStreamResolutionFromTheMenu() throws Exception {
		Activity list = signIn(account(FRONT), PASS);
		String d1 = MResource.getStringValueByName(list, "mcs_normal_640x360");
		for (int round = 0; round < 2; round++) {
			click(list, "button_function");
			ListView menu = (ListView) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
			int i = 0;
			while (!menu.getAdapter().getItem(i).toString().contains(d1)) i++;
			// The chosen entry carries a leading check sign: absent in the first round, present in
			// the second because the first round picked it.
			assertEquals(round == 1, menu.getAdapter().getItem(i).toString().startsWith("\u221A"));
			menu.performItemClick(null, i, i);
		}
		// The pick ends up stored as the app's profile_token parameter with the value d1.
		assertEquals("d1", ((McldApp) list.getApplication()).GetParam("profile_token"));
	}

	@Test
	public void listsOnlyTheCamerasReachableOnTheLan() throws Exception {
		FragmentManageActivity home = home(frontAndGarage());
		click(home, "tab_mine");
		GridView tiles = view(home, "gridview_mine_option");
		int i = 0;
		while (!"mcs_local_search".equals(((GridItemMineOption) tiles.getAdapter().getItem(i)).textKey)) i++;
		tiles.performItemClick(null, i, i);
		Activity lan = next(home);
		assertTrue(lan instanceof LocalDevlistActivity);
		ListView list = view(lan, "listview_local_dev");
		// Only FRONT is listed; GARAGE is offline.
		until(() -> list.getAdapter().getCount() == 1);
		assertTrue(list.getAdapter().getItem(0).toString().contains(FRONT));
		list.performItemClick(null, 0, 0);
		Activity manage = next(lan);
		assertTrue(manage instanceof McldActivityManage);
		ListView rows = view(manage, "listview_info");
		boolean osd = false; // the settings know the camera found on the LAN, with its firmware's rows (OSD among them)
		for (int r = 0; r < rows.getAdapter().getCount(); r++)
			osd |= ((McldInfoCb) rows.getAdapter().getItem(r)).getmName().equals(manage.getString(R.string.mcs_osd));
		assertTrue(osd);
	}

	@Test
	public void theHomeScreenRecreatedWithItsStateListsTheCamerasOnce() throws Exception {
		signIn(frontAndGarage(), PASS);
		ActivityController<FragmentManageActivity> screen = Robolectric.buildActivity(FragmentManageActivity.class).setup();
		grid(screen.get(), 2);
		// recreate rebuilds the activity from its saved state. The grid must again show two rows,
		// and the name must appear only once rather than twice.
		screen.recreate(); // as on rotation
		grid(screen.get(), 2);
		assertEquals(1, java.util.Collections.frequency(texts(screen.get().getWindow().getDecorView()), "Front door"));
	}

	/** Signs user in on the sign-in screen that the home list opened, and returns to the home list. */
	private static void signInFromHome(ActivityController<FragmentManageActivity> screen, String user) {
		Activity signIn = next(screen.get());
		// The home list opens sign-in with the dev extra set to true.
		assertTrue(signIn.getIntent().getBooleanExtra("dev", false));
		type(signIn, "edittext_user", user);
		type(signIn, "edittext_pass", PASS);
		click(signIn, "button_signin");
		until(signIn::isFinishing);
		// Pausing and resuming the home screen stands in for returning to it after sign-in
		// finishes.
		screen.pause().resume();
	}

	@Test
	public void theSignedOutHomeListSignsInAndShowsTheCameras() throws Exception {
		String user = frontAndGarage();
		serve();
		ActivityController<FragmentManageActivity> screen = Robolectric.buildActivity(FragmentManageActivity.class).setup();
		signInFromHome(screen, user); // the signed-out list opens sign-in by itself
		grid(screen.get(), 2);
	}

	@Test
	public void signingInAgainFromTheHomeListShowsNoneOfTheEarlierAccountsCameras() throws Exception {
		signIn(frontAndGarage(), PASS);
		ActivityController<FragmentManageActivity> screen = Robolectric.buildActivity(FragmentManageActivity.class).setup();
		FragmentManageActivity home = screen.get();
		GridView grid = grid(home, 2);
		click(home, "tab_mine");
		click(home, "layout_exit");
		// Signs out from the Mine tab by pressing the OK button in the confirmation dialog.
		MineTest.clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.mcs_ok));
		click(home, "tab_devlist");
		click(home, "btn_login");
		signInFromHome(screen, account("1jfiegaa00005"));
		// Checked right after sign-in, before the refresh reply arrives: the grid must already
		// hold none of the previous account's cameras.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) // before the list refresh replies
			assertFalse(java.util.Arrays.asList(FRONT, GARAGE).contains(((com.fenletro.cloud.bean.mcld.mcld_dev) grid.getAdapter().getItem(i)).sn));
		assertEquals("1jfiegaa00005", ((com.fenletro.cloud.bean.mcld.mcld_dev) grid(home, 1).getAdapter().getItem(0)).sn);
	}

	@Test
	public void offersANewerAppVersionAndStaysQuietOnTheSameOne() throws Exception {
		// With no version on offer, the home screen's check completes (shown by the lasttime
		// preference) and no prompt appears.
		serve().setAppVersion(null);
		home(frontAndGarage());
		until(() -> prefs().contains("lasttime"));
		assertNull(updatePrompt());
		serve().setAppVersion("9.9.9");
		try {
			launch(FragmentManageActivity.class, new Intent());
			until(() -> updatePrompt() != null && texts(updatePrompt().getWindow().getDecorView()).contains("9.9.9"));
		} finally {
			serve().setAppVersion(null); // later tests' home screens would offer it too
		}
	}

	private static Dialog updatePrompt() {
		// Scans every dialog shown so far and returns the first one still showing that has a
		// download_btn view, or null if there is none.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(MResource.getViewIdByName(d.getContext(), "download_btn")) != null) return d;
		return null;
	}
}
