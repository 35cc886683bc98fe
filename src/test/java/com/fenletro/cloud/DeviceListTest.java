package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.LocalDevlistActivity;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.fragment.DevlistFragment;
import com.fenletro.util.MResource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs B1-B8: the camera list after sign-in, and the home screen the newer screens return to. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	static final String FRONT = "1jfiegaa00001", GARAGE = "1jfiegaa00003";

	private static GridView grid(Activity list, int count) {
		GridView grid = ((PullToRefreshGridView) view(list, "pull_refresh_grid")).getRefreshableView();
		until(() -> grid.getAdapter().getCount() == count);
		return grid;
	}

	/** Signs in (root list), then opens the home screen as a newer screen going home does. */
	private static FragmentManageActivity home(String user) {
		grid(signIn(user, PASS), 2);
		app().isLogin = true;
		return launch(FragmentManageActivity.class, new Intent());
	}

	private static McldApp app() {
		return (McldApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void listsTheAccountsCamerasAndPromptsOnAnEmptyList() throws Exception {
		Activity list = signIn(account(FRONT, GARAGE), PASS);
		assertTrue(list instanceof McldActivityDevList);
		GridView grid = grid(list, 2);
		assertTrue(texts(grid).toString(), texts(grid).contains("Front door"));
		grid(signIn(account(), PASS), 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void opensAnOnlineCameraInLiveViewAndAnOfflineOneInSettings() throws Exception {
		Activity list = signIn(account(FRONT, GARAGE), PASS);
		GridView grid = grid(list, 2);
		grid.performItemClick(null, 0, 0);
		assertEquals(McldActivityPlay.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		Intent manage = shadowOf(list).getNextStartedActivity();
		assertEquals(McldActivityManage.class.getName(), manage.getComponent().getClassName());
		assertEquals(GARAGE, manage.getStringExtra("SerialNumber"));
	}

	@Test
	public void reEntersAnExpiredCameraPassword() throws Exception {
		String user = account(FRONT, GARAGE), other = account(FRONT);
		long sid = call("sign_in", new JSONObject().put("user", other).put("passwd", PASS)).getLong("sid");
		call("dev_passwd_set", new JSONObject().put("sid", sid).put("sn", FRONT).put("old_passwd", "front4321").put("new_passwd", "front9999"));
		FragmentManageActivity home = home(user);
		DevlistFragment.mCurrentPosition = 0;
		home.showDialog(3);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(MResource.getViewIdByName(home, "edit_pass"))).setText("front9999");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "Online".equalsIgnoreCase(app().mAgent.mDevs.get_dev_by_index(0).status));
	}

	@Test
	public void deletesACameraFromTheDeviceMenu() throws Exception {
		FragmentManageActivity home = home(account(FRONT, GARAGE));
		DevlistFragment.mCurrentPosition = 1;
		home.showDialog(1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> app().mAgent.mDevs.get_dev_counts() == 1);
		assertEquals(FRONT, app().mAgent.mDevs.get_dev_by_index(0).sn);
	}

	@Test
	public void choosesTheStreamResolutionFromTheMenu() throws Exception {
		Activity list = signIn(account(FRONT), PASS);
		click(list, "button_function");
		String[] items = list.getResources().getStringArray(MResource.getArrayIdByName(list, "popupwindow_string_by_username_four_cpu_guest_pwd"));
		int d1 = java.util.Arrays.asList(items).indexOf(MResource.getStringValueByName(list, "mcs_normal_640x360"));
		((McldActivityDevList) list).onPopupWindowItemClick(d1);
		assertEquals("d1", app().GetParam("profile_token"));
	}

	@Test
	public void listsOnlyTheCamerasReachableOnTheLan() throws Exception {
		grid(signIn(account(FRONT, GARAGE), PASS), 2);
		Activity lan = launch(LocalDevlistActivity.class, new Intent().putExtra("mine", true));
		ListView list = view(lan, "listview_local_dev");
		until(() -> list.getAdapter().getCount() == 1);
		assertTrue(list.getAdapter().getItem(0).toString().contains(FRONT));
	}

	@Test
	public void offersANewerAppVersionAndStaysQuietOnTheSameOne() throws Exception {
		String user = account(FRONT, GARAGE);
		serve().setAppVersion("9.9.9");
		app().isshow = true;
		home(user);
		until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("9.9.9"));
		serve().setAppVersion(null);
		ShadowDialog.reset();
		app().isshow = true;
		home(user);
		Dialog latest = ShadowDialog.getLatestDialog();
		assertTrue(latest == null || !texts(latest.getWindow().getDecorView()).contains("9.9.9"));
	}
}
