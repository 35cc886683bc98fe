package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.fenletro.cloud.activity.McldActivityExdev;
import com.fenletro.cloud.activity.McldActivityExdevAddComplete;
import com.fenletro.cloud.activity.McldActivityExdevNick;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Accessories and scenes of the camera with accessories (jobs F1-F9). */
@RunWith(RobolectricTestRunner.class)
public class AccessoryTest {
	static final String SN = "1jfiegaa00001";
	String user;
	long sid;

	@Before
	public void signedIn() throws Exception {
		user = account(SN);
		sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		ask("restore", new JSONObject());
		signIn(user, PASS);
		until(() -> !((McldApp) org.robolectric.RuntimeEnvironment.getApplication()).mdevslist.isEmpty()); // the accessory screen reads the list
	}

	JSONObject ask(String request, JSONObject body) throws Exception {
		return call(request, body.put("sid", sid).put("sn", SN));
	}

	/** Pairs a door sensor named nick on the service; returns its id. */
	String pairDoor(String nick) throws Exception {
		ask("exdevs_discover", new JSONObject().put("flag", 1));
		String id = ask("exdevs_get", new JSONObject().put("flag", 2)).getJSONArray("exdevs").getJSONObject(0).getString("id");
		ask("exdev_add", new JSONObject().put("id", id));
		ask("exdev_set", new JSONObject().put("exdev", new JSONObject().put("id", id).put("name", nick)));
		ask("exdevs_discover", new JSONObject().put("flag", 0));
		return id;
	}

	/** The first paired accessory as the service holds it. */
	JSONObject added() {
		try {
			return ask("exdevs_get", new JSONObject().put("flag", 1)).getJSONArray("exdevs").getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The accessory screen as the settings menu opens it. */
	Activity accessories() {
		return launch(McldActivityExdev.class, new Intent().putExtra("SerialNumber", SN).putExtra("isLocalDevOperation", false));
	}

	static void tap(AdapterView<?> list, int position) {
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
		until(() -> list.getAdapter().getCount() == 2);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Back door"));
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains(exdev.getString(R.string.mcs_add_accessory)));
	}

	@Test
	public void addADoorSensorBySearchingPairingAndNamingIt() throws Exception {
		Activity exdev = accessories();
		ListView list = view(exdev, "attachmentlist");
		until(() -> list.getAdapter().getCount() == 1);
		tap(list, 0);
		Activity types = next(exdev);
		click(types, "type_door");
		Activity search = next(types);
		click(search, "search_layout");
		GridView found = view(search, "search_exdevlist");
		until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); return found.getAdapter() != null && found.getAdapter().getCount() == 1; });
		found.getAdapter().getView(0, null, found).findViewById(R.id.add).performClick();
		Activity nick = next(search);
		assertTrue(nick instanceof McldActivityExdevNick);
		type(nick, "edit_nick", "Garage door");
		click(nick, "button_apply");
		Activity done = next(nick);
		assertTrue(done instanceof McldActivityExdevAddComplete);
		assertEquals("Garage door", added().optString("name"));
		assertEquals(6, added().optInt("type"));
		click(done, "ok_layout");
		assertTrue(next(done) instanceof McldActivityExdev);
	}

	/** Opens the settings of the first accessory from the accessory list. */
	Activity firstAccessory() {
		Activity exdev = accessories();
		ListView list = view(exdev, "attachmentlist");
		until(() -> list.getAdapter().getCount() == 2);
		tap(list, 0);
		return next(exdev);
	}

	@Test
	public void editAnAccessorysNameAndActions() throws Exception {
		pairDoor("Back door");
		Activity set = firstAccessory();
		EditText nick = view(set, "edit_nick");
		ListView actions = view(set, "attachmentlist");
		until(() -> actions.getAdapter() != null);
		type(set, "edit_nick", "Cellar door");
		actions.getAdapter().getView(0, null, actions).findViewById(R.id.alert).performClick();
		click(set, "button_apply");
		until(() -> added().optString("name").equals("Cellar door"));
		assertEquals(4, added().optJSONArray("flag").optInt(1));
	}

	@Test
	public void deleteAnAccessoryAfterConfirming() throws Exception {
		pairDoor("Back door");
		Activity set = firstAccessory();
		click(set, "button_delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(set::isFinishing);
		assertEquals(0, ask("exdevs_get", new JSONObject().put("flag", 1)).getJSONArray("exdevs").length());
	}
}
