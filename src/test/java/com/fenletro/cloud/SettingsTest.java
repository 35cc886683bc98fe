package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.bean.McldInfoCb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CameraService;

/** Jobs D1-D24: the per-camera settings menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static final String FRONT = "1jfiegaa00001", GARAGE = "1jfiegaa00003", BOX = "1jfiegbx00004";

	/** Signs in with an account holding the camera, then opens its settings as the camera list does. */
	private static Activity manage(String sn, String status) throws Exception {
		signIn(account(sn), PASS);
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		until(() -> !app.mdevslist.isEmpty());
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
		Activity online = manage(FRONT, "online");
		assertTrue(texts(rows(online)).containsAll(java.util.Arrays.asList("About", "Nickname", "Device admin password", "Network", "OSD", "SD card", "Date and time", "System", "Others")));
		assertEquals(java.util.Arrays.asList("About"), texts(rows(manage(GARAGE, "offline"))));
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
}
