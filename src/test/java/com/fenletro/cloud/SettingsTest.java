package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.bean.McldInfoCb;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs D1-D24: the per-camera settings menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static final String FRONT = "1jfiegaa00001", GARAGE = "1jfiegaa00003", BOX = "1jfiegbx00004", GARDEN = "1jfiegaa00002";

	/** Signs in with an account holding the camera, then opens its settings as the camera list does. */
	private static Activity manage(String sn, String status) throws Exception {
		signIn(account(sn), PASS);
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		until(() -> !app.mdevslist.isEmpty());
		return settings(sn, status);
	}

	private static Activity settings(String sn, String status) {
		return launch(McldActivityManage.class, new Intent().putExtra("SerialNumber", sn).putExtra("status", status));
	}

	private static ListView rows(Activity manage) {
		return view(manage, "listview_info");
	}

	/** Taps the settings row with this name and returns the screen it opens. */
	private static Activity open(Activity manage, String row) {
		ListView list = rows(manage);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((McldInfoCb) list.getAdapter().getItem(i)).getmName().equals(row)) {
				list.performItemClick(null, i, i);
				return next(manage);
			}
		throw new AssertionError("no row " + row);
	}

	/** The screen reported the setting as made. */
	private static boolean done() {
		return "Set successfully".equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuRowsFollowStatusAndType() throws Exception {
		serve().setOnline(GARAGE, true);
		String user = account(FRONT, GARAGE);
		serve().setOnline(GARAGE, false);
		signIn(user, PASS);
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		until(() -> app.mdevslist.size() == 2);
		assertEquals(Arrays.asList("About", "Nickname", "Device admin password", "Device guest password", "Network", "OSD", "SD card", "Storage device", "Motion notification",
				"Scheduled recording", "Date and time", "System", "Others"), texts(rows(settings(FRONT, "online"))));
		assertEquals(Arrays.asList("About"), texts(rows(settings(GARAGE, "offline"))));
	}

	@Test
	public void deviceInfoListsModelAndFirmware() throws Exception {
		Activity info = open(manage(FRONT, "online"), "About");
		until(() -> texts(view(info, "listview_info")).contains("v1.7.3.1603151200"));
		assertTrue(texts(view(info, "listview_info")).contains("M3S"));
	}

	@Test
	public void nicknameIsSetAndReadBack() throws Exception {
		Activity manage = manage(FRONT, "online");
		Activity nick = open(manage, "Nickname");
		until(() -> "Front door".equals(((android.widget.TextView) view(nick, "edit_nick")).getText().toString()));
		type(nick, "edit_nick", "Porch");
		click(nick, "button_apply");
		until(SettingsTest::done);
		Activity again = open(manage, "Nickname");
		until(() -> "Porch".equals(((android.widget.TextView) view(again, "edit_nick")).getText().toString()));
	}

	@Test
	public void adminPasswordChangesOnTheCamera() throws Exception {
		Activity pwd = open(manage(GARDEN, "online"), "Device admin password");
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
		until(() -> "Gate".equals(setting(FRONT, "osd", "text")));
		Activity again = open(manage, "OSD");
		until(() -> "Gate".equals(text(again, "edit_name")));
	}

	@Test
	public void rebootReturnsHome() throws Exception {
		Activity system = open(manage(FRONT, "online"), "System");
		ListView list = view(system, "system_settings");
		until(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains("Reboot")) row.findViewById(com.fenletro.util.MResource.getViewIdByName(system, "button1")).performClick();
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(FragmentManageActivity.class.getName(), started(system));
	}

	@Test
	public void deleteRemovesTheCameraFromTheAccount() throws Exception {
		String user = account(FRONT);
		signIn(user, PASS);
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		until(() -> !app.mdevslist.isEmpty());
		Activity manage = settings(FRONT, "online");
		click(manage, "delete_btn");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(FragmentManageActivity.class.getName(), started(manage));
		long sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		assertEquals(0, call("devs_refresh", new JSONObject().put("sid", sid)).getJSONArray("devs").length());
	}

	@Test
	public void networkTabShowsTheEthernetAddress() throws Exception {
		Activity tab = open(manage(FRONT, "online"), "Network");
		android.view.View screen = tab.getWindow().getDecorView();
		until(() -> texts(screen).toString().contains("dns: 192.168.1.1"));
		((android.support.v4.view.ViewPager) view(tab, "viewpager")).setCurrentItem(1);
		until(() -> texts(screen).toString().contains("wifi status: ok"));
		assertTrue(texts(screen).toString().contains("ip: 192.168.1."));
	}

	/** The screen the activity starts next (its class name), without starting it. */
	private static String started(Activity from) {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	/** One value of a camera's settings group as the service holds it. */
	private static String setting(String sn, String group, String key) {
		try {
			return serve().setting(sn, group).optString(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity a, String id) {
		return ((android.widget.TextView) view(a, id)).getText().toString();
	}
}
