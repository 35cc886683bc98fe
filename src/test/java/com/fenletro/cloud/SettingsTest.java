/*
 * Drives the per-camera settings screens under Robolectric against the simulated service that
 * serve() exposes, using the sign-in, launch, view lookup, wait and request helpers of
 * AppTestSupport. A typical test signs in an account holding a camera and opens McldActivityManage
 * with the serial and status extras. It taps a named row to reach a screen, changes its widgets
 * and presses apply, then waits with until() for the service's stored value to change. Many tests
 * then reopen the screen from the same menu to check the value is read back. Tests that change
 * state other tests rely on, such as firmware offers, online flags, the external switch, recording
 * plans and network modes, put it back in finally blocks.
 */
package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.bean.McldInfoCb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The per-camera settings menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * GARDEN and BOX are the same serials PlaybackTest uses, so anything that leaves GARDEN logged
	 * in to BOX changes the camera count that test waits for.
	 */
	static final String FRONT = "1jfiegaa00001", GARAGE = "1jfiegaa00003", BOX = "1jfiegbx00004", GARDEN = "1jfiegaa00002";

	/** Signs in with an account holding the camera, then opens its settings as the camera list does. */
	private static Activity manage(String sn, String status) throws Exception {
		// The device list fills asynchronously after sign-in, so the settings screen is only
		// launched once the app's mdevslist holds at least one device.
		signIn(account(sn), PASS);
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		until(() -> !app.mdevslist.isEmpty());
		return settings(sn, status);
	}

	/**
	 * Launches the menu without signing in, for tests that are already signed in or that wait for
	 * the device list themselves; the status extra is passed as given and is not checked against
	 * the service.
	 */
	private static Activity settings(String sn, String status) {
		return launch(McldActivityManage.class, new Intent().putExtra("SerialNumber", sn).putExtra("status", status));
	}

	/**
	 * The About screen uses the same list id, so view(info, "listview_info") in the tests reaches
	 * that screen's list, not the menu's.
	 */
	private static ListView rows(Activity manage) {
		return view(manage, "listview_info");
	}

	/** Taps the settings row with this name and returns the screen it opens. */
	private static Activity open(Activity manage, String row) {
		// Matches rows by McldInfoCb name, so row names must match exactly, with case; for an
		// offline camera only "About" is present and any other name ends in the AssertionError
		// below.
		ListView list = rows(manage);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((McldInfoCb) list.getAdapter().getItem(i)).getmName().equals(row)) {
				// No row view is passed, only the position, which is also used as the id;
				// next(manage) then returns the screen the click started.
				list.performItemClick(null, i, i);
				return next(manage);
			}
		throw new AssertionError("no row " + row);
	}

	/** The screen reported the setting as made. */
	private static boolean done() {
		// Compares with the literal first, so no toast yet (a null text) gives false rather than
		// an exception.
		return "Set successfully".equals(ShadowToast.getTextOfLatestToast());
	}

	/** Sends one request about the camera as another account holding it, for setting up state. */
	private static JSONObject set(String sn, String request, JSONObject body) throws Exception {
		// The sn is put into the caller's body object, so the same JSONObject passed twice carries
		// the serial already; the service's reply is returned unchanged.
		return as(account(sn), request, body.put("sn", sn));
	}

	/** Upgrades the camera to this firmware and reboots it; returns the version it had. */
	private static String firmware(String sn, String version) throws Exception {
		// The offer is cleared in finally, so even a failing upgrade leaves no firmware offered to
		// later tests.
		serve().setFirmwareOffer(version);
		try {
			// The current version is read before upgrading so the caller can pass it back later to
			// restore the camera.
			String was = set(sn, "upgrade_get", new JSONObject()).getString("ver_current");
			set(sn, "upgrade_set", new JSONObject());
			// Three upgrade_get polls come between upgrade_set and reboot, the same sequence
			// scheduledAlertingIsSetAndReadBack sends through its own session.
			for (int i = 0; i < 3; i++) set(sn, "upgrade_get", new JSONObject());
			set(sn, "reboot", new JSONObject());
			return was;
		} finally {
			serve().setFirmwareOffer(null);
		}
	}

	@Test
	public void menuRowsFollowStatusAndType() throws Exception {
		// GARAGE is online only while the account is created and offline by the time the app signs
		// in, so both devices are listed but the second is passed to the menu as offline.
		serve().setOnline(GARAGE, true);
		String user = account(FRONT, GARAGE);
		serve().setOnline(GARAGE, false);
		signIn(user, PASS);
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		// Both devices must be listed before either menu opens; the expected thirteen rows for the
		// online camera are compared in order against the single "About" row of the offline one.
		until(() -> app.mdevslist.size() == 2);
		assertEquals(Arrays.asList("About", "Nickname", "Device admin password", "Device guest password", "Network", "OSD", "SD card", "Storage device", "Motion notification",
				"Scheduled recording", "Date and time", "System", "Others"), texts(rows(settings(FRONT, "online"))));
		assertEquals(Arrays.asList("About"), texts(rows(settings(GARAGE, "offline"))));
	}

	@Test
	public void settingsOpenForAShortFirmwareVersion() throws Exception {
		// Firmware "v2.0" has fewer version parts than the usual four-part versions; the finally
		// block reinstalls whatever version the camera had.
		String was = firmware(GARDEN, "v2.0");
		try {
			assertTrue(texts(rows(manage(GARDEN, "online"))).contains("Scheduled recording"));
		} finally {
			firmware(GARDEN, was);
		}
	}

	@Test
	public void deviceInfoListsModelAndFirmware() throws Exception {
		Activity info = open(manage(FRONT, "online"), "About");
		// The version is filled in asynchronously, so the test waits for it first; the model text
		// is then checked directly because it is on the same list.
		until(() -> texts(view(info, "listview_info")).contains("v1.7.3.1603151200"));
		assertTrue(texts(view(info, "listview_info")).contains("M3S"));
	}

	@Test
	public void nicknameIsSetAndReadBack() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity nick = open(manage, "Nickname");
		// The field starts empty and is filled from the camera, so the test waits for the stored
		// nickname before typing "Porch" into it.
		until(() -> "Front door".equals(((android.widget.TextView) view(nick, "edit_nick")).getText().toString()));
		type(nick, "edit_nick", "Porch");
		click(nick, "button_apply");
		until(SettingsTest::done);
		// Reopened from the same menu activity, so the nickname is loaded again from the service
		// rather than left over from the first screen.
		Activity again = open(manage, "Nickname");
		until(() -> "Porch".equals(((android.widget.TextView) view(again, "edit_nick")).getText().toString()));
	}

	@Test
	public void adminPasswordChangesOnTheCamera() throws Exception {
		Activity pwd = open(manage(GARDEN, "online"), "Device admin password");
		// The current password comes from the service, not a constant, because this test and the
		// guest-password test both change passwords on GARDEN.
		type(pwd, "pwd", serve().password(GARDEN));
		type(pwd, "newpwd", "changed1");
		type(pwd, "confirmpwd", "changed1");
		click(pwd, "button_apply");
		until(() -> "Change password succeed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("changed1", serve().password(GARDEN));
	}

	@Test
	public void osdTextIsSetAndReadBack() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity osd = open(manage, "OSD");
		until(() -> text(osd, "edit_name").length() > 0);
		type(osd, "edit_name", "Gate");
		click(osd, "button_apply");
		// Checked on the service's osd group rather than by toast, then confirmed by reopening the
		// screen.
		until(() -> "Gate".equals(setting(FRONT, "osd", "text")));
		Activity again = open(manage, "OSD");
		until(() -> "Gate".equals(text(again, "edit_name")));
	}

	@Test
	public void rebootReturnsHome() throws Exception {
		Activity system = open(manage(FRONT, "online"), "System");
		// press() idles the main looper, so the confirmation dialog exists before its positive
		// button is clicked.
		press(system, "Reboot");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// started() waits for the next launched activity and returns its class name; reboot is
		// expected to send the app to the device list host.
		assertEquals(FragmentManageActivity.class.getName(), started(system));
	}

	@Test
	public void firmwareUpgradeTakesEffectOnReboot() throws Exception {
		serve().setFirmwareOffer("v1.6.3.1601010000");
		try {
			Activity system = open(manage(GARDEN, "online"), "System");
			press(system, "Upgrade");
			// The upgrade dialog first shows a button reading "OK"; pressing it starts the
			// upgrade.
			until(() -> "OK".equals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			until(() -> {
				// Each poll advances the main looper's clock by five seconds, so delayed progress
				// callbacks run until the button text turns to "Reset now".
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
				return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("Reset now");
			});
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(FragmentManageActivity.class.getName(), started(system));
			// settings() is used instead of manage() because the app is still signed in; About
			// must then show the offered version after the reboot.
			Activity info = open(settings(GARDEN, "online"), "About");
			until(() -> texts(view(info, "listview_info")).contains("v1.6.3.1601010000"));
		} finally {
			serve().setFirmwareOffer(null);
		}
	}

	@Test
	public void factoryResetRestoresTheDefaults() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity other = open(manage, "Others");
		// The frequency label ends in "HZ" only once the screen has loaded its values, so this
		// wait keeps the checkbox change from being overwritten by the load.
		until(() -> text(other, "power_rate").endsWith("HZ"));
		((android.widget.CheckBox) view(other, "filp_enable")).setChecked(true);
		click(other, "button_apply");
		until(() -> "1".equals(setting(FRONT, "cam", "flip")));
		Activity system = open(manage, "System");
		press(system, "Restore");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(FragmentManageActivity.class.getName(), started(system));
		// Read without until() right after the restart, so the restore must already be stored by
		// the time the app has moved home.
		assertEquals("0", setting(FRONT, "cam", "flip"));
	}

	@Test
	public void sdCardFormatsAndRecordingSwitchIsSetAndReadBack() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity sd = open(manage, "SD card");
		// "Mounted" shows once the card state has loaded; Format is found among the rows of the
		// "button_group" list, not the System list.
		until(() -> "Mounted".equals(text(sd, "status")));
		press(sd, "button_group", "Format");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Formatting is taken as done when the service reports usage 0.
		until(() -> "0".equals(setting(FRONT, "sd", "usage")));
		((android.view.ViewGroup) view(sd, "enable")).getChildAt(0).performClick();
		click(sd, "button_apply");
		until(() -> "0".equals(setting(FRONT, "sd", "enable")));
		Activity again = open(manage, "SD card");
		until(() -> "Mounted".equals(text(again, "status")));
		// With recording off the "relative" part of the reopened screen is hidden; the test then
		// switches recording back on, so FRONT ends as it began.
		assertEquals(android.view.View.GONE, view(again, "relative").getVisibility());
		flip(again, "enable");
		click(again, "button_apply");
		until(() -> "1".equals(setting(FRONT, "sd", "enable")));
	}

	@Test
	public void sdCardSwitchTheCameraRefusesIsNotReportedAsSet() throws Exception {
		Activity sd = open(manage(GARDEN, "online"), "SD card");
		until(() -> "Mounted".equals(text(sd, "status")));
		// The camera goes offline only after the screen has loaded, so apply is what meets the
		// refusal; the expected toast is "Offline", not "Set successfully".
		serve().setOnline(GARDEN, false);
		try {
			flip(sd, "enable");
			click(sd, "button_apply");
			until(() -> "Offline".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			serve().setOnline(GARDEN, true);
		}
	}

	@Test
	public void motionAlertSensitivityAndActionsAreSetAndReadBack() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity notify = open(manage, "Motion notification");
		// "Alert on" is the loaded button text while alerting is off; clicking it opens a
		// confirmation whose positive button stores alarm_action enable 1.
		until(() -> "Alert on".equals(text(notify, "button_apply")));
		click(notify, "button_apply");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "1".equals(setting(FRONT, "alarm_action", "enable")));
		click(notify, "motion_detection");
		Activity motion = next(notify);
		// Waits for the loaded defaults, sensitivity 50 with the video switch off, before changing
		// them.
		until(() -> ((android.widget.SeekBar) view(motion, "seekbar_daytime")).getProgress() == 50 && !on(motion, "switcher_video"));
		android.widget.SeekBar day = view(motion, "seekbar_daytime");
		day.setProgress(30);
		((android.widget.SeekBar.OnSeekBarChangeListener) motion).onStopTrackingTouch(day);
		flip(motion, "enable");
		flip(motion, "switcher_video");
		click(motion, "button_apply");
		until(() -> "30".equals(setting(FRONT, "alarm_trigger", "sensitivity")));
		// Recording on alarm is checked in the raw alarm_action JSON text, where it appears as
		// record_enable 1.
		assertTrue(serve().setting(FRONT, "alarm_action").toString().contains("\"record_enable\":1"));
		click(notify, "motion_detection");
		Activity again = next(notify);
		until(() -> ((android.widget.SeekBar) view(again, "seekbar_daytime")).getProgress() == 30 && on(again, "switcher_video"));
		assertTrue(on(again, "enable"));
	}

	@Test
	public void ioAlarmAndNotificationFilterAreSetAndReadBack() throws Exception {
		Activity notify = open(manage(GARDEN, "online"), "Motion notification");
		until(() -> text(notify, "button_apply").startsWith("Alert"));
		click(notify, "io_alarm_viewgroup");
		Activity io = next(notify);
		until(() -> !on(io, "enable"));
		flip(io, "enable");
		click(io, "button_apply");
		until(SettingsTest::done);
		// The I/O alarm setting is the second element of the actions array, index 1, and its
		// enable must now be 1.
		assertTrue(serve().setting(GARDEN, "alarm_action").getJSONArray("actions").getJSONObject(1).getInt("enable") == 1);
		click(notify, "io_alarm_viewgroup");
		Activity ioAgain = next(notify);
		until(() -> on(ioAgain, "enable"));
		click(notify, "notification_viewgroup");
		Activity filter = next(notify);
		until(() -> !on(filter, "switcher_notify_video"));
		flip(filter, "switcher_notify_video");
		click(filter, "button_apply");
		// Turning the video switch on stores "record":false in the notification filter; reopening
		// must show video on and the alarm switch off.
		until(() -> setting(GARDEN, "notification", "cls_notify_pub_filter").contains("\"record\":false"));
		click(notify, "notification_viewgroup");
		Activity again = next(notify);
		until(() -> on(again, "switcher_notify_video") && !on(again, "switcher_notify_alarm"));
	}

	@Test
	public void ioAlertTimeOfALoneMinusIsRefused() throws Exception {
		set(FRONT, "exsw_set", new JSONObject().put("enable", 1)); // the camera has an external switch
		try {
			Activity notify = open(manage(FRONT, "online"), "Motion notification");
			until(() -> text(notify, "button_apply").startsWith("Alert"));
			click(notify, "io_alarm_viewgroup");
			Activity io = next(notify);
			// The hidden layout being GONE is what the test waits on before changing the I/O
			// screen.
			until(() -> view(io, "layout_alert_hide").getVisibility() == android.view.View.GONE);
			flip(io, "enable");
			flip(io, "switcher_io");
			type(io, "edit_alert_time", "-");
			click(io, "button_apply");
			// Asserted straight after the click, without until(), so the refusal toast for a lone
			// "-" must appear during the click itself.
			assertEquals("Io alert range hint", ShadowToast.getTextOfLatestToast());
		} finally {
			set(FRONT, "exsw_set", new JSONObject().put("enable", 0));
		}
	}

	@Test
	public void scheduledRecordingIsSetAndReadBack() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity plan = open(manage, "Scheduled recording");
		until(() -> !on(plan, "enable"));
		flip(plan, "enable");
		flip(plan, "week");
		android.view.View one = view(plan, "plan_one");
		one.findViewById(com.fenletro.util.MResource.getViewIdByName(plan, "time")).performClick();
		android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		// The slot start 08:30 is stored in seconds from midnight: 8 × 3600 + 30 × 60 = 30600, the
		// number awaited below.
		picker.updateTime(8, 30);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		one.findViewById(com.fenletro.util.MResource.getViewIdByName(plan, "repeat_relative")).performClick();
		// choose() picks item 2 of the repeat list, and the dialog's positive button confirms it;
		// the reopened slot must then read "Mon ".
		choose(2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(plan, "button_apply");
		until(() -> setting(FRONT, "record", "times").contains("30600"));
		Activity again = open(manage, "Scheduled recording");
		android.view.View first = view(again, "plan_one");
		until(() -> texts(first).contains("08:30"));
		assertTrue(texts(first).contains("Mon "));
	}

	@Test
	public void scheduledRecordingKeepsItsSlotsWhenTurnedOn() throws Exception {
		set(GARDEN, "record_set", new JSONObject().put("enable", 0).put("full_time", 0)
				.put("times", new JSONArray().put(new JSONObject().put("wday", 2).put("start_time", 30600).put("end_time", 36000))));
		try {
			Activity plan = open(manage(GARDEN, "online"), "Scheduled recording");
			until(() -> view(plan, "plan_one").getVisibility() == android.view.View.GONE);
			flip(plan, "enable");
			click(plan, "button_apply");
			until(SettingsTest::done);
			// Turning the plan on and applying must send that slot again, so its 30600 start is
			// still stored; finally restores full-time recording with no slots.
			assertTrue(setting(GARDEN, "record", "times").contains("30600"));
		} finally {
			set(GARDEN, "record_set", new JSONObject().put("enable", 0).put("full_time", 1).put("times", new JSONArray()));
		}
	}

	@Test
	public void storageBoxLogsInAndOut() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity box = open(manage, "Storage device");
		android.widget.CompoundButton enable = view(box, "memory_enable_switch");
		// The tip layout hides once the box settings have loaded, so the switch is tapped only
		// then.
		until(() -> view(box, "tip_layout").getVisibility() == android.view.View.GONE);
		enable.performClick();
		// The switch starts a search for boxes, and its result list must hold one entry before the
		// name and password are typed.
		until(() -> ((ListView) view(box, "box_list_listview")).getCount() == 1); // the search the switch starts has run
		type(box, "memory_device_box_name", BOX);
		type(box, "memory_device_password_edit", serve().password(BOX));
		click(box, "button_apply");
		until(() -> "Device connected".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(BOX, setting(FRONT, "box_conf", "username"));
		Activity again = open(manage, "Storage device");
		until(() -> BOX.equals(text(again, "memory_device_box_name")));
		// Reopening must show the box name and the switch on; switching it off and applying stores
		// connect 0, after which the success toast is awaited.
		assertTrue(((android.widget.CompoundButton) view(again, "memory_enable_switch")).isChecked());
		((android.widget.CompoundButton) view(again, "memory_enable_switch")).performClick();
		click(again, "button_apply");
		until(() -> "0".equals(setting(FRONT, "box_conf", "connect")));
		until(SettingsTest::done);
	}

	@Test
	public void storageBoxSearchListsTheBoxAndPickingItLogsIn() throws Exception {
		Activity box = open(manage(GARDEN, "online"), "Storage device");
		until(() -> view(box, "tip_layout").getVisibility() == android.view.View.GONE);
		click(box, "memory_enable_switch");
		// After the search the box name field is already filled with BOX, before the list is
		// opened and the entry picked.
		until(() -> BOX.equals(text(box, "memory_device_box_name")));
		click(box, "open_memory_device_list");
		ListView found = view(box, "box_list_listview");
		// The found list must hold exactly BOX and nothing else.
		until(() -> texts(found).equals(Arrays.asList(BOX)));
		found.performItemClick(null, 0, 0);
		type(box, "memory_device_password_edit", serve().password(BOX));
		click(box, "button_apply");
		until(() -> "Device connected".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(BOX, setting(GARDEN, "box_conf", "username"));
		click(box, "memory_enable_switch"); // logs out again: other tests count the box's cameras
		click(box, "button_apply");
		until(() -> "0".equals(setting(GARDEN, "box_conf", "enable")));
	}

	@Test
	public void ethernetStaticAddressIsSetAndReadBack() throws Exception {
		Activity tab = open(manage(FRONT, "online"), "Network");
		click(tab, "button_settings");
		Activity ether = next(tab);
		ListView mode = view(ether, "ether_listview_ip"), fixed = view(ether, "static_ip");
		// The static address list has four rows once loaded.
		until(() -> fixed.getAdapter().getCount() == 4);
		mode.performItemClick(null, 0, 0);
		// Robolectric records the result request without running the chooser, so the test launches
		// McldActivitySettingChange with that intent, picks mode 1 and hands its result back
		// through receiveResult.
		Intent asked = shadowOf(ether).getNextStartedActivityForResult().intent;
		Activity choice = launch(McldActivitySettingChange.class, asked);
		ListView modes = view(choice, "wifi_list");
		modes.performItemClick(null, 1, 1);
		shadowOf(ether).receiveResult(asked, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
		// Row 1 of the static list holds the address; edit() types into the editText of the row
		// view the adapter builds.
		edit(fixed, 1, "192.168.1.50");
		edit(view(ether, "static_dns"), 2, "192.168.1.2"); // every static field must hold an address
		click(ether, "button_apply");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Mode and address are checked as text inside the stored networks JSON.
		until(() -> setting(FRONT, "net", "networks").contains("\"ip\":\"192.168.1.50\""));
		assertTrue(setting(FRONT, "net", "networks").contains("\"mode\":\"static\""));
		click(tab, "button_settings");
		Activity again = next(tab);
		ListView fixedAgain = view(again, "static_ip");
		until(() -> fixedAgain.getVisibility() == android.view.View.VISIBLE && fixedAgain.getAdapter().getCount() == 4);
		// The address is read from a fresh row view built by the adapter for row 1.
		assertTrue(texts(fixedAgain.getAdapter().getView(1, null, fixedAgain)).contains("192.168.1.50"));
	}

	@Test
	public void wifiNetworkAndPasswordAreSetAndReadBack() throws Exception {
		Activity tab = open(manage(GARDEN, "online"), "Network");
		Activity wifi = wifiSettings(tab);
		ListView rows = view(wifi, "wifi_check");
		// The Wi-Fi list has three rows; row 0 is clicked with a real row view because its click
		// starts the network scan screen for a result.
		until(() -> rows.getAdapter().getCount() == 3);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent asked = shadowOf(wifi).getNextStartedActivityForResult().intent;
		// The scan screen is launched by hand with the requested intent, like the Ethernet mode
		// chooser, and its result intent is fed back below.
		Activity scan = launch(com.fenletro.cloud.activity.McldActivitySettingWifiList.class, asked);
		ListView ssids = view(scan, "wifi_list");
		until(() -> ssids.getAdapter().getCount() >= 3);
		for (int i = 0; i < ssids.getAdapter().getCount(); i++)
			if ("Neighbour".equals(ssids.getAdapter().getItem(i))) ssids.performItemClick(null, i, i);
		shadowOf(wifi).receiveResult(asked, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		// Row 1 of the Wi-Fi list holds the password.
		edit(rows, 1, "office123");
		click(wifi, "button_apply");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> setting(GARDEN, "net", "networks").contains("\"use_wifi_ssid\":\"Neighbour\""));
		assertTrue(setting(GARDEN, "net", "networks").contains("\"use_wifi_passwd\":\"office123\""));
		ListView rowsAgain = view(wifiSettings(tab), "wifi_check");
		// A second Wi-Fi screen opened from the same tab must show the chosen network in row 0.
		until(() -> rowsAgain.getAdapter().getCount() == 3 && texts(rowsAgain.getAdapter().getView(0, null, rowsAgain)).contains("Neighbour"));
	}

	@Test
	public void wifiApplyKeepsTheStaticAddressAndDns() throws Exception {
		set(GARDEN, "net_set", new JSONObject().put("networks", new JSONArray().put(new JSONObject().put("token", "ra0")
				.put("ip_obj", new JSONObject().put("mode", "static")))).put("dns", new JSONObject().put("mode", "static").put("secondary_dns", "192.168.1.2")));
		try {
			Activity wifi = wifiSettings(open(manage(GARDEN, "online"), "Network"));
			ListView fixed = view(wifi, "static_ip");
			until(() -> fixed.getVisibility() == android.view.View.VISIBLE && fixed.getAdapter().getCount() == 4);
			click(wifi, "button_apply");
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// After "Connecting" the service's net group is read directly: both the interface
			// address mode and DNS mode must still be static.
			until(() -> "Connecting".equals(ShadowToast.getTextOfLatestToast()));
			JSONObject net = serve().setting(GARDEN, "net");
			assertEquals("static", net.getJSONArray("networks").getJSONObject(0).getJSONObject("ip_obj").getString("mode"));
			assertEquals("static", net.getJSONObject("dns").getString("mode"));
		} finally {
			set(GARDEN, "net_set", new JSONObject().put("networks", new JSONArray().put(new JSONObject().put("token", "ra0")
					.put("ip_obj", new JSONObject().put("mode", "dhcp")))).put("dns", new JSONObject().put("mode", "dhcp").put("secondary_dns", "")));
		}
	}

	@Test
	public void scheduledAlertingIsSetAndReadBack() throws Exception {
		String user = account(GARDEN);
		long sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		// The firmware is raised through this test's own session with the same upgrade, poll and
		// reboot sequence as firmware(); the offer is cleared whatever happens.
		serve().setFirmwareOffer("v1.8.0.1701010000"); // scheduled alerting needs v1.7.6 or later
		try {
			call("upgrade_set", new JSONObject().put("sid", sid).put("sn", GARDEN));
			for (int i = 0; i < 3; i++) call("upgrade_get", new JSONObject().put("sid", sid).put("sn", GARDEN));
			call("reboot", new JSONObject().put("sid", sid).put("sn", GARDEN));
		} finally {
			serve().setFirmwareOffer(null);
		}
		Activity manage = manage(GARDEN, "online");
		Activity plan = open(manage, "Scheduled alerting");
		until(() -> !on(plan, "enable"));
		flip(plan, "enable");
		view(plan, "plan_one").findViewById(com.fenletro.util.MResource.getViewIdByName(plan, "time")).performClick();
		android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		// 18:00 is stored as 18 × 3600 = 64800 seconds from midnight in alarm_action times,
		// together with enable_plan_alert 1.
		picker.updateTime(18, 0);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(plan, "button_apply");
		until(() -> setting(GARDEN, "alarm_action", "times").contains("64800"));
		assertEquals("1", setting(GARDEN, "alarm_action", "enable_plan_alert"));
		Activity again = open(manage, "Scheduled alerting");
		until(() -> texts(view(again, "plan_one")).contains("18:00") && on(again, "enable"));
	}

	/** Opens the Wi-Fi settings from the Wi-Fi tab. */
	private static Activity wifiSettings(Activity tab) {
		// Clicks the settings button inside each WifiInfoFragment the tab holds, then returns the
		// screen that click started.
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) tab).getSupportFragmentManager().getFragments())
			if (f instanceof com.fenletro.cloud.fragment.WifiInfoFragment) f.getView().findViewById(com.fenletro.util.MResource.getViewIdByName(tab, "button_settings")).performClick();
		return next(tab);
	}

	/** Types into the edit field of a row of the Ethernet screen. */
	private static void edit(ListView list, int row, String text) {
		((android.widget.TextView) list.getAdapter().getView(row, null, list).findViewById(com.fenletro.util.MResource.getViewIdByName(list.getContext(), "editText"))).setText(text);
	}

	/** Taps a switch. */
	private static void flip(Activity a, String id) {
		((android.view.ViewGroup) view(a, id)).getChildAt(0).performClick();
	}

	/** Whether a switch shows on. */
	private static boolean on(Activity a, String id) {
		// The switch's state is read from SwitcherButton's private isChecked field by reflection
		// rather than from the widget's visible state.
		try {
			java.lang.reflect.Field f = com.fenletro.cloud.custom.view.SwitcherButton.class.getDeclaredField("isChecked");
			f.setAccessible(true);
			return f.getBoolean(view(a, id));
		} catch (ReflectiveOperationException e) {
			// Reflection errors become AssertionError, so a failed lookup fails the test at that
			// point.
			throw new AssertionError(e);
		}
	}

	/** Presses the button of the System screen's row that holds this text. */
	private static void press(Activity system, String button) {
		// Uses the System screen's "system_settings" list.
		press(system, "system_settings", button);
	}

	private static void press(Activity system, String listId, String button) {
		ListView list = view(system, listId);
		// Rows load asynchronously, so the list must be non-empty before it is searched.
		until(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built by the adapter and its button1 clicked when its texts contain
			// the label, so every matching row is pressed.
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(button)) row.findViewById(com.fenletro.util.MResource.getViewIdByName(system, "button1")).performClick();
		}
		// Idling the main looper runs the work the click posted, so a dialog it shows is the
		// latest one when the caller looks.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteRemovesTheCameraFromTheAccount() throws Exception {
		String user = account(FRONT);
		signIn(user, PASS);
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		until(() -> !app.mdevslist.isEmpty());
		Activity manage = settings(FRONT, "online");
		click(manage, "delete_btn");
		// The confirmation names the device by the name in the app's device list.
		assertEquals("Delete device " + app.mdevslist.get(0).name + "?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(FragmentManageActivity.class.getName(), started(manage));
		// A fresh service session checks that the account now has zero devices.
		long sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		assertEquals(0, call("devs_refresh", new JSONObject().put("sid", sid)).getJSONArray("devs").length());
	}

	@Test
	public void networkTabShowsTheEthernetAddress() throws Exception {
		Activity tab = open(manage(FRONT, "online"), "Network");
		android.view.View screen = tab.getWindow().getDecorView();
		// The decor view's texts include the Ethernet tab's DNS line; page 1 of the pager is the
		// Wi-Fi tab with its status and an address on the same subnet.
		until(() -> texts(screen).toString().contains("dns: 192.168.1.1"));
		((android.support.v4.view.ViewPager) view(tab, "viewpager")).setCurrentItem(1);
		until(() -> texts(screen).toString().contains("wifi status: ok"));
		assertTrue(texts(screen).toString().contains("ip: 192.168.1."));
	}

	@Test
	public void guestPasswordLetsTheGuestSignIn() throws Exception {
		Activity pwd = open(manage(GARDEN, "online"), "Device guest password");
		type(pwd, "pwd", serve().password(GARDEN));
		type(pwd, "newpwd", "guest123");
		type(pwd, "confirmpwd", "guest123");
		click(pwd, "button_apply");
		until(() -> "Change password succeed".equals(ShadowToast.getTextOfLatestToast()));
		// Signing in with the camera's serial and the new guest password must give a reply with no
		// "result" key.
		assertFalse(call("sign_in", new JSONObject().put("user", GARDEN).put("passwd", "guest123")).has("result"));
	}

	@Test
	public void dateTimeZoneAndNtpAreSetAndReadBack() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity time = open(manage, "Date and time");
		until(() -> "192.0.2.1".equals(text(time, "time_server")));
		type(time, "time_server", "127.0.0.1");
		((android.view.ViewGroup) view(time, "switcher_sync")).getChildAt(0).performClick();
		click(time, "layout_timezone");
		choose(6);
		click(time, "button_apply");
		until(() -> "Asia/Shanghai".equals(setting(FRONT, "time", "timezone")));
		assertEquals("127.0.0.1 0", setting(FRONT, "time", "ntp_addr") + " " + setting(FRONT, "time", "auto_sync"));
		Activity again = open(manage, "Date and time");
		until(() -> "127.0.0.1".equals(text(again, "time_server")));
		assertEquals("(UTC+08:00) Shanghai", text(again, "show_timezone"));
	}

	@Test
	public void audioFlipAndPowerFrequencyAreSetAndReadBack() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity other = open(manage, "Others");
		// Loaded values are speaker level 60 and a frequency label ending "HZ"; the seek bar is
		// set to 80 and its stop-tracking callback called by hand, as in the motion test.
		until(() -> ((android.widget.SeekBar) view(other, "speaker")).getProgress() == 60 && text(other, "power_rate").endsWith("HZ"));
		android.widget.SeekBar speaker = view(other, "speaker");
		speaker.setProgress(80);
		((android.widget.SeekBar.OnSeekBarChangeListener) other).onStopTrackingTouch(speaker);
		((android.widget.CheckBox) view(other, "filp_enable")).setChecked(true);
		click(other, "layout_power_frequency");
		choose(1);
		click(other, "button_apply");
		until(SettingsTest::done);
		// flip, flicker_freq and speaker_level in one string; flicker_freq 0 is what the reopened
		// screen shows as "60HZ".
		assertEquals("1 0 80", setting(FRONT, "cam", "flip") + " " + setting(FRONT, "cam", "flicker_freq") + " " + setting(FRONT, "audio", "speaker_level"));
		Activity again = open(manage, "Others");
		until(() -> ((android.widget.SeekBar) view(again, "speaker")).getProgress() == 80 && "60HZ".equals(text(again, "power_rate")));
		assertTrue(((android.widget.CheckBox) view(again, "filp_enable")).isChecked());
	}

	/** Picks an item of the list dialog the screen shows. */
	private static void choose(int item) {
		// Takes the list of the latest AlertDialog, so the screen must have shown its list dialog
		// before this is called.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		list.performItemClick(null, item, item);
		// Idles the main looper so the work posted by the pick runs before the caller continues.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The screen the activity starts next (its class name), without starting it. */
	private static String started(Activity from) {
		// One-element array so the lambda can store the intent it finds; getNextStartedActivity
		// takes each started intent off the queue, so an intent is read only once.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	/** One value of a camera's settings group as the service holds it. */
	private static String setting(String sn, String group, String key) {
		try {
			// optString gives an empty string for a missing key, so until() checks against "0" or
			// "1" keep waiting instead of throwing.
			return serve().setting(sn, group).optString(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Casts the view to TextView, which also covers buttons and edit fields.
	 */
	private static String text(Activity a, String id) {
		return ((android.widget.TextView) view(a, id)).getText().toString();
	}
}
