package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	@Before
	public void beepIsPlayable() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** A request to the service as the account. */
	static JSONObject as(String user, String request, JSONObject body) throws Exception {
		return call(request, body.put("sid", call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid")));
	}

	/** From the device list: add, type the serial, a wrong then the right password; the camera is in the account. */
	@Test
	public void addByTypingSerialAndPassword() throws Exception {
		String user = account();
		Activity home = signIn(user, PASS);
		click(home, "button_back");
		Activity capture = next(home);
		assertTrue(capture instanceof McldActivityCapture);
		click(capture, "button_manual");
		Activity sn = next(capture);
		type(sn, "edittext_sn", "1jfiegaa00002");
		click(sn, "button_next");
		Activity pass = next(sn);
		assertTrue(pass instanceof McldActivityWizardAddDevPass);
		type(pass, "edittext_pass", "wrong-pass");
		click(pass, "button_add");
		until(() -> ShadowToast.getLatestToast() != null);
		type(pass, "edittext_pass", serve().password("1jfiegaa00002"));
		click(pass, "button_add");
		Activity finish = next(pass);
		assertTrue(finish instanceof McldActivityWizardFinish);
		assertTrue(texts(finish.getWindow().getDecorView()).contains("1. " + finish.getString(R.string.mcs_action_add_device)));
		assertTrue(as(user, "devs_refresh", new JSONObject()).toString().contains("1jfiegaa00002"));
	}
}
