/*
 * Robolectric tests of sign-in, registration, password recovery and change, the guest password,
 * sign-out and deep links, each run against the test service from AppTestSupport. Screens are
 * driven through views found by resource name. Results are checked on screen, through toasts,
 * started activities and dialogs, and on the service with signsIn. Screens reached before any
 * sign-in read the server from preferences, so those tests call serverSetting first. The sign-out
 * tests also check that the agent forgets its devices and that the push service stops.
 */
package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.activity.FragmentManageActivity;

import com.fenletro.util.MResource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The account screens and the agent's error paths they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * SN is the camera most tests attach with account(SN); GARDEN is used for the camera-serial
	 * sign-in and the sign-out alarm.
	 */
	static final String SN = "1jfiegaa00001", GARDEN = "1jfiegaa00002";

	static String text(Activity a, String name) {
		// Looks up a string resource by name, so expected texts follow the current locale.
		return MResource.getStringValueByName(a, name);
	}

	static void toast(String expected) {
		// Toasts appear after asynchronous replies, so the latest toast text is polled.
		until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Screens reached before any sign-in use the server setting: point it at the service. */
	static void serverSetting() {
		// commit writes at once, so the screen launched next already sees the server.
		prefs().edit().putString("server", serve().address()).commit();
	}

	/** Opens the device list's menu and picks the entry with this label; returns the screen it opens. */
	static Activity menu(Activity list, String label) {
		click(list, "button_function");
		// The menu is a popup window whose content view is the list of entries.
		ListView menu = (ListView) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
		int i = 0;
		while (!menu.getAdapter().getItem(i).toString().equals(text(list, label))) i++;
		menu.performItemClick(null, i, i);
		// Exit asks for confirmation in a dialog instead of opening a screen, so nothing is
		// returned.
		return label.equals("mcs_exit") ? null : next(list);
	}

	static void signedOut() {
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		// Signed out means the login flag is cleared and the agent holds no lists and no devices.
		assertFalse(app.isLogin);
		assertTrue(app.mAgent.Lists.isEmpty());
		assertEquals(0, app.mAgent.mDevs.get_dev_counts());
	}

	static boolean signsIn(String user, String pass) throws Exception {
		// A reply carrying a result field is treated as a refusal; its absence means the
		// credentials were accepted.
		return !call("sign_in", new JSONObject().put("user", user).put("passwd", pass)).has("result");
	}

	@Test
	public void signInWithUserAndPasswordOpensTheDeviceList() throws Exception {
		assertTrue(signIn(account(), PASS) instanceof McldActivityDevList);
	}

	@Test
	public void serverTypedAsAnHttpsAddressWithAPathIsUsedForSignIn() throws Exception {
		String user = account();
		Activity signIn = launch(McldActivitySignIn.class, new Intent());
		// The server is typed with scheme and path, and sign-in must still reach the service from
		// it.
		type(signIn, "edittext_server", "https://" + serve().address() + "/cloud/app");
		type(signIn, "edittext_user", user);
		type(signIn, "edittext_pass", PASS);
		click(signIn, "button_signin");
		assertTrue(next(signIn) instanceof McldActivityDevList);
	}

	@Test
	public void wrongPasswordShowsTheServiceErrorAndStays() throws Exception {
		Activity signIn = signInScreen(account(), "wrong12");
		toast(text(signIn, "mcs_invalid_password"));
		assertNull(shadowOf(signIn).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
		Activity signIn = signInScreen(account(), "");
		// Checked at once without until: the blank password is refused on the spot, before any
		// request.
		assertEquals(text(signIn, "mcs_blank_password"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(signIn).getNextStartedActivity());
	}

	@Test
	public void unreachableServiceShowsTheNetworkError() {
		serve();
		// Port 1 on loopback has no listener, so the sign-in request cannot connect.
		prefs().edit().putString("manual_server", "127.0.0.1:1").commit();
		Activity signIn = launch(McldActivitySignIn.class, new Intent());
		type(signIn, "edittext_user", "nobody@example.com");
		type(signIn, "edittext_pass", PASS);
		click(signIn, "button_signin");
		toast(text(signIn, "mcs_available_network"));
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void signInWithACameraSerialAndItsPassword() {
		Intent[] started = new Intent[1];
		Activity signIn = signInScreen(GARDEN, serve().password(GARDEN));
		// A serial sign-in finishes asynchronously, so the started intent is polled; the array
		// lets the lambda keep what it found.
		until(() -> (started[0] = shadowOf(signIn).getNextStartedActivity()) != null);
		assertEquals(McldActivityDevList.class.getName(), started[0].getComponent().getClassName());
	}

	@Test
	public void registerThenSignIn() throws Exception {
		serverSetting();
		Activity signIn = launch(McldActivitySignIn.class, new Intent());
		click(signIn, "button_regist");
		// The intent is kept so the registration result can be delivered as the reply to it.
		Intent started = shadowOf(signIn).getNextStartedActivity();
		Activity regist = launch(McldActivityRegist.class, started);
		type(regist, "edittext_user", "newuser1");
		type(regist, "edittext_pass", "newpass1");
		type(regist, "edittext_pass2", "newpass1");
		click(regist, "button_signin");
		until(regist::isFinishing);
		// Hands the registration screen's result to the sign-in screen, which should then hold the
		// new account so a plain Sign in works.
		shadowOf(signIn).receiveResult(started, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
		click(signIn, "button_signin");
		assertTrue(next(signIn) instanceof McldActivityDevList);
		assertTrue(signsIn("newuser1", "newpass1"));
	}

	@Test
	public void recoverThePasswordByEmail() throws Exception {
		String user = account();
		serverSetting();
		Activity reset = launch(McldActivityResetPwd.class, new Intent());
		type(reset, "edittext_forgetpwd_user", user);
		click(reset, "button_reset_pwd");
		until(() -> serve().recoveryMail(user) != null);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void changeTheAccountPassword() throws Exception {
		String user = account();
		Activity modify = menu(signIn(user, PASS), "mcs_user_admin_password");
		type(modify, "pwd", PASS);
		type(modify, "newpwd", "changed1");
		type(modify, "confirmpwd", "changed1");
		click(modify, "button_apply");
		Activity signIn = next(modify);
		// After the change the sign-in screen reopens with the new password already filled in.
		assertEquals("changed1", ((TextView) view(signIn, "edittext_pass")).getText().toString());
		assertFalse(signsIn(user, PASS));
		assertTrue(signsIn(user, "changed1"));
	}

	@Test
	public void resetThePasswordFromTheMailedLink() throws Exception {
		String user = account();
		call("account_recovery", new JSONObject().put("user", user));
		String mail = serve().recoveryMail(user);
		// The token is the text after the mail's last space, e.g. "use abc" gives abc.
		String token = mail.substring(mail.lastIndexOf(' ') + 1);
		serverSetting();
		Activity blank = launch(McldActivityBlankToChoose.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("mcld://open?m=pr&u=" + Uri.encode(user) + "&t=" + token)));
		Activity modify = next(blank);
		type(modify, "newpwd", "fromlink1");
		type(modify, "confirmpwd", "fromlink1");
		click(modify, "button_apply");
		Activity signIn = next(modify);
		assertTrue(signIn instanceof McldActivitySignIn);
		assertTrue(signsIn(user, "fromlink1"));
	}

	@Test
	public void setTheGuestPassword() throws Exception {
		String user = account();
		Activity guest = menu(signIn(user, PASS), "mcs_user_guest_password");
		type(guest, "pwd", PASS);
		type(guest, "newpwd", "guest12");
		type(guest, "confirmpwd", "guest12");
		click(guest, "button_apply");
		// signsIn throws checked exceptions, so a failed request counts as not yet and the poll
		// goes on.
		until(() -> { try { return signsIn(user, "guest12"); } catch (Exception e) { return false; } });
	}

	@Test
	public void signOutFromTheListMenuStopsThePushServiceAndReturnsToSignIn() throws Exception {
		Activity signIn = signInScreen(account(GARDEN), PASS);
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(signIn).getNextStartedActivity()) != null);
		// The list is built by hand so the test decides when it is destroyed.
		ActivityController<McldActivityDevList> screen = Robolectric.buildActivity(McldActivityDevList.class, started[0]).setup();
		Activity list = screen.get();
		// Waits until the list has started the push service and the agent holds one list.
		until(() -> shadowOf(list).peekNextStartedService() != null && ((McldApp) list.getApplication()).mAgent.Lists.size() == 1);
		// PickService is created and started with the list's intent, so it is running when the
		// user signs out.
		ServiceController<PickService> pick = Robolectric.buildService(PickService.class, shadowOf(list).getNextStartedService()).create().startCommand(0, 1);
		menu(list, "mcs_exit");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(next(list) instanceof McldActivitySignIn);
		signedOut();
		// Destroying the list screen must stop the service it started.
		screen.destroy();
		assertNotNull(shadowOf(list.getApplication()).getNextStoppedService());
		pick.destroy();
		// the watch still held by the service gets this alarm: it neither notifies nor watches again
		serve().raiseAlarm(GARDEN, "alert");
		// The alarm is handled off the main thread; the sleep lets it arrive before the main
		// looper is idled.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The alarm must leave no notification under id 4.
		assertNull(shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4));
	}

	@Test
	public void signOutFromTheMineTabLeavesTheSignInButton() throws Exception {
		signIn(account(SN), PASS);
		until(() -> ((McldApp) RuntimeEnvironment.getApplication()).mAgent.Lists.size() == 1);
		Activity home = launch(FragmentManageActivity.class, new Intent());
		// Opening the tabbed home screen starts the push service.
		assertNotNull(shadowOf(home.getApplication()).getNextStartedService());
		click(home, "tab_mine");
		click(home, "layout_exit");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ArrayList<View> ok = new ArrayList<>();
		dialog.findViewsWithText(ok, text(home, "mcs_ok"), View.FIND_VIEWS_WITH_TEXT);
		// Several views can carry the OK text; the last one found is clicked.
		ok.get(ok.size() - 1).performClick();
		// The stopped push service marks sign-out as done.
		until(() -> shadowOf(home.getApplication()).getNextStoppedService() != null);
		signedOut();
		// The mine tab now offers a sign-in button that opens the sign-in screen.
		click(home, "btn_login");
		assertTrue(next(home) instanceof McldActivitySignIn);
	}

	@Test
	public void activationLinkShowsTheAccount() {
		Activity blank = launch(McldActivityBlankToChoose.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("mcld://open?m=am&u=someone@example.com&t=abc")));
		Activity mail = next(blank);
		// The screen opened from the link shows the account it names.
		assertTrue(texts(mail.getWindow().getDecorView()).contains("someone@example.com"));
	}

	@Test
	public void storedAccountSignsInAutomatically() throws Exception {
		String user = account();
		serve();
		// With user, pass and keeplogin stored, the sign-in screen goes on to the device list with
		// nothing typed.
		prefs().edit().putString("user", user).putString("pass", PASS).putBoolean("keeplogin", true).commit();
		Activity signIn = launch(McldActivitySignIn.class, new Intent());
		assertTrue(next(signIn) instanceof McldActivityDevList);
	}
}
