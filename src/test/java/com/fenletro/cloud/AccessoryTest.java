/*
 * Robolectric tests that drive the accessory and scene screens against the test service from
 * AppTestSupport, and check results by asking that service directly. Each test starts from
 * signedIn: a fresh account with this camera and no accessories, a session in sid for direct
 * requests, and the app's device list already showing the camera. pairDoor pairs an accessory
 * straight on the service when a test only needs one to exist; the search screens are used when
 * pairing itself is tested. Replies arrive asynchronously, so screens and service state are polled
 * with until.
 */
package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.activity.LocalDevlistActivity;
import com.fenletro.cloud.activity.McldActivityExdev;
import com.fenletro.cloud.activity.McldActivityExdevAddComplete;
import com.fenletro.cloud.activity.McldActivityExdevNick;
import com.fenletro.cloud.activity.McldActivityExdevRecord;
import com.fenletro.cloud.activity.McldActivitySceneSet;
import com.fenletro.cloud.activity.McldActivitySynchronize;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Base64;

/** Accessories and scenes of the camera with accessories. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryTest {
	/**
	 * Serial of the camera every test works on; ask adds it to each request.
	 */
	static final String SN = "1jfiegaa00001";
	/**
	 * Session of the direct sign_in below, used only by the test's own requests; the app signs in
	 * separately through signIn.
	 */
	long sid;

	@Before
	public void signedIn() throws Exception {
		String user = account(SN);
		sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		ask("restore", new JSONObject()); // the camera starts without accessories
		Activity home = signIn(user, PASS);
		GridView cameras = ((PullToRefreshGridView) view(home, "pull_refresh_grid")).getRefreshableView();
		// The grid fills asynchronously; waiting for the one camera ensures the app has loaded its
		// devices before a test opens camera screens.
		until(() -> cameras.getAdapter().getCount() == 1);
	}

	JSONObject ask(String request, JSONObject body) throws Exception {
		// Puts sid and sn into the caller's body in place, overwriting any values already there.
		return call(request, body.put("sid", sid).put("sn", SN));
	}

	/** Pairs a door sensor named nick on the service; returns its id. */
	String pairDoor(String nick) throws Exception {
		ask("exdevs_discover", new JSONObject().put("flag", 1));
		// exdevs_get with flag 2 lists what discovery found, while added() reads flag 1 for paired
		// accessories; getJSONObject(0) throws if nothing was found, failing the test.
		String id = ask("exdevs_get", new JSONObject().put("flag", 2)).getJSONArray("exdevs").getJSONObject(0).getString("id");
		ask("exdev_add", new JSONObject().put("id", id));
		ask("exdev_set", new JSONObject().put("exdev", new JSONObject().put("id", id).put("name", nick)));
		// Discovery is switched on with flag 1 above and off again here, once the sensor is added
		// and named.
		ask("exdevs_discover", new JSONObject().put("flag", 0));
		return id;
	}

	/** The first paired accessory as the service holds it. */
	JSONObject added() {
		try {
			// Failures become an AssertionError so this can be used inside until lambdas and
			// assertions without a throws clause; an empty list also fails here.
			return ask("exdevs_get", new JSONObject().put("flag", 1)).getJSONArray("exdevs").getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The accessory screen as the settings menu opens it. */
	Activity accessories() {
		// isLocalDevOperation false is the cloud case; the LAN test below passes true.
		return launch(McldActivityExdev.class, new Intent().putExtra("SerialNumber", SN).putExtra("isLocalDevOperation", false));
	}

	static void tap(AdapterView<?> list, int position) {
		// A row built by the adapter is passed as the clicked view so listeners reading it get a
		// bound row; idling the main looper then runs posted work and queues any started screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsAccessoriesWithTheirSceneFlags() throws Exception {
		String id = pairDoor("Back door");
		JSONObject in = new JSONObject().put("name", "in").put("flag", 0).put("scene_exdevs",
				new JSONArray().put(new JSONObject().put("id", id).put("name", "Back door").put("type", 6).put("flag", 5)));
		ask("scene_set", new JSONObject().put("scene", in));
		Activity exdev = accessories();
		ListView list = view(exdev, "attachmentlist");
		// Two rows: the paired sensor and the add entry checked at the end.
		until(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row).contains("Back door"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.scene).getVisibility()); // an action is set in one scene
		ListView flags = row.findViewById(R.id.listview); // at home, then away
		assertTrue(texts(flags.getAdapter().getView(0, null, flags)).contains(exdev.getString(R.string.mcs_at_home) + ":"));
		// The away row shows no text because only the in scene holds this sensor.
		assertTrue(texts(flags.getAdapter().getView(1, null, flags)).isEmpty());
		assertEquals(5, added().getJSONArray("flag").getInt(1)); // the home scene's flag is the accessory's flag[1]
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains(exdev.getString(R.string.mcs_add_accessory)));
	}

	/** From the accessory screen: add, door sensor, search, and add the sensor found; returns the screen opened next. */
	static Activity searchAndAddADoor(Activity exdev) {
		ListView list = view(exdev, "attachmentlist");
		// With no accessory paired, the only row is the add entry.
		until(() -> list.getAdapter().getCount() == 1);
		tap(list, 0);
		Activity types = next(exdev);
		click(types, "type_door");
		Activity search = next(types);
		click(search, "search_layout");
		GridView found = view(search, "search_exdevlist");
		// Each poll moves the main looper's clock on by 5 s so timed search steps run; the adapter
		// can be null before the first result.
		until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); return found.getAdapter() != null && found.getAdapter().getCount() == 1; });
		found.getAdapter().getView(0, null, found).findViewById(R.id.add).performClick();
		return next(search);
	}

	@Test
	public void addADoorSensorBySearchingPairingAndNamingIt() throws Exception {
		Activity nick = searchAndAddADoor(accessories());
		assertTrue(nick instanceof McldActivityExdevNick);
		type(nick, "edit_nick", "Garage door");
		click(nick, "button_apply");
		Activity done = next(nick);
		assertTrue(done instanceof McldActivityExdevAddComplete);
		// Checked on the service rather than the screen: the typed name, and type 6 as the door
		// sensors in this class use.
		assertEquals("Garage door", added().optString("name"));
		assertEquals(6, added().optInt("type"));
		click(done, "ok_layout");
		// OK on the completion screen returns to the accessory list.
		assertTrue(next(done) instanceof McldActivityExdev);
	}

	@Test
	public void addADoorSensorToACameraOnTheLocalNetwork() {
		ListView lan = view(launch(LocalDevlistActivity.class, new Intent()), "listview_local_dev");
		until(() -> lan.getAdapter().getCount() == 1); // the camera answers on the LAN
		// Same screen with isLocalDevOperation true; the add flow must reach the naming screen
		// here too.
		Activity exdev = launch(McldActivityExdev.class, new Intent().putExtra("SerialNumber", SN).putExtra("isLocalDevOperation", true));
		assertTrue(searchAndAddADoor(exdev) instanceof McldActivityExdevNick);
	}

	/** Opens the settings of the first accessory from the accessory list. */
	Activity firstAccessory() {
		Activity exdev = accessories();
		ListView list = view(exdev, "attachmentlist");
		// Waits for the paired sensor plus the add row, then taps the sensor.
		until(() -> list.getAdapter().getCount() == 2);
		tap(list, 0);
		return next(exdev);
	}

	@Test
	public void editAnAccessorysNameAndActions() throws Exception {
		pairDoor("Back door");
		Activity set = firstAccessory();
		ListView actions = view(set, "attachmentlist");
		// The actions adapter is set only after the accessory's settings have loaded.
		until(() -> actions.getAdapter() != null);
		type(set, "edit_nick", "Cellar door");
		View row = actions.getAdapter().getView(0, null, actions);
		row.findViewById(R.id.alert).performClick();
		actions.getAdapter().getView(0, row, actions); // a layout pass binds the row again before Apply
		click(set, "button_apply");
		until(() -> added().optString("name").equals("Cellar door"));
		// The alert toggle on the home row is saved as flag[1] = 4.
		assertEquals(4, added().optJSONArray("flag").optInt(1));
	}

	@Test
	public void aRefusedSaveClosesTheProgressDialog() throws Exception {
		String id = pairDoor("Back door");
		Activity set = firstAccessory();
		until(() -> ((TextView) view(set, "daytime_progress")).getText().toString().equals("50")); // loaded
		ask("exdev_del", new JSONObject().put("id", id)); // gone meanwhile: the camera refuses the save
		click(set, "button_apply");
		until(() -> ErrorCode.getErrorInfo(set, "err.system").equals(ShadowToast.getTextOfLatestToast()));
		// Apply shows a progress dialog; the refused save must still close it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deleteAnAccessoryAfterConfirming() throws Exception {
		pairDoor("Back door");
		Activity set = firstAccessory();
		click(set, "button_delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes once the delete succeeds; the service then lists no paired
		// accessory.
		until(set::isFinishing);
		assertEquals(0, ask("exdevs_get", new JSONObject().put("flag", 1)).getJSONArray("exdevs").length());
	}

	/** The scene mode screen, opened by the accessory screen's set button. */
	Activity scenes() {
		Activity exdev = accessories();
		click(exdev, "button_set");
		return next(exdev);
	}

	JSONObject setting(String group) {
		try {
			// Reads a camera setting group straight from the test service, not through the app;
			// failures become AssertionError.
			return serve().setting(SN, group);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void switchTheSceneModeBetweenHomeAwayAndAuto() throws Exception {
		Activity scenes = scenes();
		click(scenes, "away_Layout");
		// away_Layout selects the scene named out, stored as select in the scene_sel group.
		until(() -> setting("scene_sel").optString("select").equals("out"));
		click(scenes, "auto_mode_switch");
		// auto_text is selected only once the switch has been handled, so the setting is read
		// after that.
		until(() -> ((TextView) view(scenes, "auto_text")).isSelected());
		assertEquals("auto", setting("scene_sel").optString("select"));
	}

	@Test
	public void theAutomaticScheduleIsSavedAsOneBitPerHour() throws Exception {
		Activity scenes = scenes();
		click(scenes, "autoSetLayout");
		Activity auto = next(scenes);
		View grid = view(auto, "hourselect");
		// The hour grid has 24 columns and 7 day rows, so w and h are one cell.
		float w = grid.getWidth() / 24f, h = grid.getHeight() / 7f;
		// A drag along the first row from the centre of hour 0 (x = w/2) to the middle of hour 7
		// (x = 7.5w) marks 8 hours; releasing opens the mode picker read below.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w * 7.5f, h / 2, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w * 7.5f, h / 2, 0));
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		modes.findViewById(R.id.home_mode_layout).performClick();
		modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(auto, "button_ok");
		// 21 bytes = 7 days × 24 hours ÷ 8 bits; the 8 marked hours fill exactly the first byte as
		// 0xff, and the other 20 bytes stay 0.
		byte[] hours = new byte[21];
		hours[0] = (byte) 0xff; // day 1, hours 0-7 at home
		// The saved schedule must be the Base64 of those bytes.
		until(() -> setting("schedule").optJSONObject("schedule_info").optString("schedule")
				.equals(Base64.getEncoder().encodeToString(hours)));
	}

	@Test
	public void sceneRecordSwitchesAreSavedTogether() throws Exception {
		Activity record = launch(McldActivityExdevRecord.class, new Intent().putExtra("SerialNumber", SN));
		SwitchCompat home = view(record, "active");
		until(() -> ((TextView) view(record, "select_scene")).getText().toString().startsWith(":")); // the scenes are in
		// Turns on the record switch for the home scene.
		home.performClick();
		click(record, "button_apply");
		// Apply saves both scenes together: in gets flag 1 while out keeps 0.
		until(() -> scene("in").optInt("flag") == 1);
		assertEquals(0, scene("out").optInt("flag"));
	}

	JSONObject scene(String name) {
		try {
			JSONArray list = ask("scene_get", new JSONObject()).getJSONArray("scenes");
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).getString("name").equals(name)) return list.getJSONObject(i);
			// Returns null when no scene has that name.
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void sceneHelpOpensTheScenePage() {
		Activity scenes = scenes();
		click(scenes, "button_help");
		Activity help = next(scenes);
		// The shadow keeps the last URL the help screen loaded, which must end in /scene.html.
		assertTrue(shadowOf((WebView) view(help, "webView")).getLastLoadedUrl().endsWith("/scene.html"));
	}

	@Test
	public void perAccessorySceneActionsAreSavedForTheShownScene() throws Exception {
		String id = pairDoor("Back door");
		Activity set = launch(McldActivitySceneSet.class, new Intent().putExtra("SerialNumber", SN));
		// the quiet page is shown first
		until(() -> set.findViewById(R.id.scene_list) != null && ((ListView) set.findViewById(R.id.scene_list)).getAdapter().getCount() == 1);
		ListView quiet = set.findViewById(R.id.scene_list);
		// Record on the sensor's row of the quiet scene is saved as flag 2 on that scene's
		// scene_exdevs entry.
		quiet.getAdapter().getView(0, null, quiet).findViewById(R.id.record).performClick();
		click(set, "button_ok");
		until(() -> scene("quiet").optJSONArray("scene_exdevs").optJSONObject(0).optInt("flag") == 2);
		assertEquals(id, scene("quiet").getJSONArray("scene_exdevs").getJSONObject(0).getString("id"));
	}

	@Test
	public void sceneButtonsDoNothingWhenTheScenesFailedToLoad() {
		// The camera is marked offline on the service so the scenes cannot load; finally restores
		// it even if an assertion fails.
		serve().setOnline(SN, false);
		try {
			Activity set = launch(McldActivitySceneSet.class, new Intent().putExtra("SerialNumber", SN));
			String offline = ErrorCode.getErrorInfo(set, "accounts.user.offline");
			until(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
			click(set, "button_ok");
			click(set, "activeLayout");
			// Only the offline toast was shown: button_ok and activeLayout did nothing without
			// loaded scenes.
			assertEquals(1, ShadowToast.shownToastCount());
		} finally {
			serve().setOnline(SN, true);
		}
	}

	@Test
	public void theSavedSceneIsPushedToTheCamerasThatDiffer() throws Exception {
		// The locally stored scene, out, is what synch pushes, so the camera's scene_sel must come
		// to read out.
		SharedPrefsUtils.setParam(RuntimeEnvironment.getApplication(), "scene", "out");
		Activity sync = launch(McldActivitySynchronize.class, new Intent());
		click(sync, "synch");
		until(() -> setting("scene_sel").optString("select").equals("out"));
	}
}
