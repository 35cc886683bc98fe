/*
 * Drives the cloud-storage screens under Robolectric against the test service, using the shared
 * AppTestSupport helpers. Each test first sets up accounts and box bindings with direct service
 * calls, then opens activities by intent and steps through them. The web page's side is played by
 * js, so results show up as loaded javascript URLs, toasts or started activities. boxOwner's
 * box_log_in has to come after any other camera's login for the same box, because the box is bound
 * to the camera that logs in last.
 */
package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenletro.cloud.activity.McldActivityCloudStorage;
import com.fenletro.cloud.activity.McldActivityCloudStorageAdd;
import com.fenletro.cloud.activity.McldActivityCloudStorageList;

import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.bean.McldInfoCb;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Cloud storage: buying (stays unpaid), adding a storage box, watching its recordings. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
	static final String CAM = "1jfiegaa00001", BOX = "1jfiegbx00004";

	/** Calls a method of the page's JavaScript bridge as the page would. */
	static void js(WebView web, String bridge, String method, String... args) throws Exception {
		// Looks up the object the activity registered on the WebView under the bridge name. Every
		// declared method with that name and argument count is invoked, so a name with no matching
		// method does nothing.
		Object o = shadowOf(web).getJavascriptInterface(bridge);
		for (Method m : o.getClass().getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				// The cast spreads the strings as separate arguments instead of passing the whole
				// array as one argument.
				m.invoke(o, (Object[]) args);
			}
	}

	static WebView web(Activity a, String id) {
		return view(a, id);
	}

	static long sid(String user) throws Exception {
		return call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
	}

	/** An account holding the camera and the box, the box recording the camera. */
	static String boxOwner() throws Exception {
		String owner = account(CAM, BOX);
		// Binds the box to CAM: the owner's session logs the box in on the camera, using the box's
		// own password from the service.
		call("box_log_in", new JSONObject().put("sid", sid(owner)).put("sn", CAM).put("enable", 1).put("username", BOX).put("password", serve().password(BOX)));
		return owner;
	}

	static Activity cloudStorage() {
		return launch(McldActivityCloudStorage.class, new Intent().putExtra("mSerialNumber", CAM).putExtra("mVboxSerialNumber", BOX)
				.putExtra("mAuthority", "owner").putExtra("Model", "M3S").putExtra("Nick", "Front door"));
	}

	@Test
	public void purchaseStepStaysUnpaidAndSaysSo() throws Exception {
		String garden = "1jfiegaa00002"; // the box records it too, but is bound to the camera that logs in last
		// Garden's box login goes first, so boxOwner's later login leaves the box bound to CAM.
		call("box_log_in", new JSONObject().put("sid", sid(account(garden))).put("sn", garden).put("enable", 1).put("username", BOX).put("password", serve().password(BOX)));
		String owner = boxOwner();
		// The cloud-storage flag is granted only for this sign-in; the finally block clears it so
		// later tests start with no flags.
		serve().setFlags("f_cld", "1");
		try {
			signIn(owner, PASS);
		} finally {
			serve().setFlags();
		}
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		// The manage screen is opened only after the agent holds the device lists from sign-in.
		until(() -> !app.mAgent.Lists.isEmpty());
		Activity manage = launch(McldActivityManage.class, new Intent().putExtra("SerialNumber", CAM).putExtra("status", "online"));
		ListView rows = view(manage, "listview_info");
		int row = 0;
		while (!"Cloud storage".equals(((McldInfoCb) rows.getAdapter().getItem(row)).getmName())) row++;
		rows.performItemClick(null, row, row);
		Activity storage = next(manage);
		assertEquals(McldActivityCloudStorage.class, storage.getClass());
		// Both extras are joined into one string, so a single assertion checks the box serial and
		// the owner authority together.
		assertEquals(BOX + " owner", storage.getIntent().getStringExtra("mVboxSerialNumber") + " " + storage.getIntent().getStringExtra("mAuthority"));
		WebView web = web(storage, "cloud_storage_webview");
		assertEquals("file:///android_asset/cloudstorage/vbox/main.htm", shadowOf(web).getLastLoadedUrl());
		js(web, "JsCallAndroid", "getOrderParamForAliPay", "order");
		// The AliPay step ends with the page called back with a mark, not with a paid order.
		until(() -> "javascript:product.get_alipay_mark('4000')".equals(shadowOf(web).getLastLoadedUrl()));
		js(web, "JsCallAndroid", "getOrderParamForWeiXin", "{\"prepayid\":\"p1\"}");
		// The WeChat step gets a prepay id, and here it ends in a toast asking for the app to be
		// installed.
		until(() -> "Please install wechat".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void storageBoxOfAnotherAccountIsAddedWithItsPassword() throws Exception {
		boxOwner();
		String me = account(CAM);
		signedIn(me);
		Activity add = launch(McldActivityCloudStorageAdd.class, new Intent().putExtra("SerialNumber", CAM).putExtra("vbox_sn", BOX));
		assertTrue(texts(add.getWindow().getDecorView()).contains(BOX));
		type(add, "edittext_pass", "wrong");
		click(add, "button_add");
		// A wrong password shows a toast and leaves the screen open; the real password then closes
		// it.
		until(() -> ShadowToast.getTextOfLatestToast() != null && !add.isFinishing());
		type(add, "edittext_pass", serve().password(BOX));
		click(add, "button_add");
		until(add::isFinishing);
		// The box is looked for in the service's refresh reply for me, so the add must have
		// reached the account itself.
		String boxes = call("devs_refresh", new JSONObject().put("sid", sid(me))).getJSONArray("boxes").toString();
		assertTrue(boxes.contains(BOX));
	}

	@Test
	public void recordingsOnTheBoxAreListedAndOnePlaysBack() throws Exception {
		String owner = boxOwner();
		serve().raiseAlarm(CAM, "record");
		signedIn(owner);
		Activity storage = cloudStorage();
		// The query string names the box, the camera bound to it and the authority, in the form
		// the page passes them.
		js(web(storage, "cloud_storage_webview"), "JsCallAndroid", "jumpToWatch", "SerialNumber=" + BOX + "&bind_dev=" + CAM + "&Authority=owner");
		Activity list = next(storage);
		assertTrue(list instanceof McldActivityCloudStorageList);
		ListView rows = view(list, "listview_records");
		until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		shadowOf(rows).performItemClick(0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(McldActivityVideoPlay.class.getName(), play.getComponent().getClassName());
		// Only the token's prefix is checked: the box serial, then p0, then the box serial again.
		assertTrue(play.getStringExtra("token").startsWith(BOX + "_p0_" + BOX));
	}
}
