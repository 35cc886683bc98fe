/*
 * Robolectric tests for alarm notifications, message history, the event info screen and the push
 * service PickService, all against the shared camera service. Helpers either sign in and stop
 * before the next screen opens, or build the device list and run the push service it starts. That
 * service is kept in pick so that @After destroys it. serve().raiseAlarm creates messages the app
 * then reads; lastMessageFields reaches into the service's account storage so that a test can
 * alter a stored message before the app loads it.
 */
package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;

import com.fenletro.util.MResource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.simple.eventbus.EventBus;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;


/** Alarm history, messages and the push service. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * Two cameras, so that one test can raise an alarm on a camera whose history is not the open
	 * one.
	 */
	static final String SN = "1jfiegaa00001", GARDEN = "1jfiegaa00002";

	/** Signs in on the sign-in screen (the agent now holds the session) without opening the device list. */
	static String signedIn(String... cameras) throws Exception {
		// AppTestSupport.signedIn waits until the sign-in screen starts its next activity but
		// never creates it, so only the agent's session remains.
		String user = account(cameras);
		AppTestSupport.signedIn(user);
		return user;
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The fields of the last message the service holds for user (one object shared by every account of its camera). */
	static JSONObject lastMessageFields(String user) throws Exception {
		// stored reads the service's private account map by reflection. The last message is the
		// newest alarm, and editing its fields changes what the service later returns.
		List<?> list = (List<?>) stored(user, "msgs");
		return ((JSONObject) list.get(list.size() - 1)).getJSONObject("fields");
	}

	ServiceController<PickService> pick;

	/** The signed-in device list, with the push service it starts running (until the test ends). */
	ActivityController<McldActivityDevList> listWithPushService(String... cameras) throws Exception {
		signedIn(cameras);
		ActivityController<McldActivityDevList> list = Robolectric.buildActivity(McldActivityDevList.class).setup();
		// Robolectric only records the service start the list asks for; the recorded intent is
		// used below to build, create and start the service.
		until(() -> shadowOf(list.get()).peekNextStartedService() != null);
		pick = Robolectric.buildService(PickService.class, shadowOf(list.get()).getNextStartedService()).create().startCommand(0, 1);
		return list;
	}

	@After
	public void stopPushService() {
		if (pick != null) pick.destroy();
	}

	/** When the push service's queue is lost it signs in again with the stored password; a refused sign-in is tried
	 * again 5 s later, not at once. */
	@Test
	public void aRefusedSignInOfThePushServiceIsTriedAgainFiveSecondsLater() throws Exception {
		listWithPushService(SN);
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		AtomicInteger signIns = new AtomicInteger();
		// Swaps in an agent that counts sign_in calls and still delegates each one, so retries can
		// be counted.
		app.mAgent = new mcld_agent(app) {
			@Override
			public void sign_in(mcld_ctx_sign_in ctx) {
				signIns.incrementAndGet();
				super.sign_in(ctx);
			}
		};
		// The push service signs in again with the stored password, so a wrong one makes that
		// sign-in refused.
		prefs().edit().putString("pass", "wrong").commit();
		pick.get().handleSiginTask.sendEmptyMessage(0); // the recovery timer fires
		// Idles for one second of real time without moving the virtual clock: the agent's threads
		// answer and the refusal arrives, but the 5 s retry cannot fire yet, so exactly one
		// sign-in is counted.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, signIns.get());
		// Advancing the virtual clock by five seconds fires the retry, bringing the count to two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, signIns.get());
	}

	@Test
	public void anAlarmOnACameraRaisesANotificationThatOpensTheEvent() throws Exception {
		ActivityController<McldActivityDevList> list = listWithPushService(SN);
		serve().raiseAlarm(SN, "alert");
		// The alarm notification is posted with id 4 and appears only after the push service has
		// received the alarm.
		until(() -> shadowOf(notifications()).getNotification(4) != null);
		Notification n = shadowOf(notifications()).getNotification(4);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SN, open.getStringExtra("sn"));
		assertEquals(McldActivityDevList.class.getName(), open.getComponent().getClassName());
		// Delivering the saved intent to the open list does what tapping the notification would;
		// the list then opens the info page for that serial.
		list.newIntent(open);
		Activity info = next(list.get());
		assertTrue(info instanceof McldActivityInfo);
		assertEquals(SN, info.getIntent().getStringExtra("SerialNumber"));
		AbsListView events = view(info, "listView_info");
		until(() -> events.getAdapter() != null && events.getAdapter().getCount() >= 1);
	}

	@Test
	public void anAlarmUpdatesTheOpenHistoryAndTheListsCountOfTheOtherCameras() throws Exception {
		ActivityController<McldActivityDevList> list = listWithPushService(SN, GARDEN);
		AbsListView devs = ((PullToRefreshGridView) view(list.get(), "pull_refresh_grid")).getRefreshableView();
		// Both cameras must be listed before the history opens, so the count on the second item
		// can be checked later.
		until(() -> devs.getAdapter().getCount() == 2);
		Activity history = launch(McldActivityHistory.class, new Intent().putExtra("SerialNumber", SN));
		AbsListView grid = ((PullToRefreshGridView) view(history, "pull_refresh_grid")).getRefreshableView();
		// The loading dialog closing means the history has loaded; with no alarms yet the grid is
		// empty.
		until(() -> !ShadowDialog.getLatestDialog().isShowing()); // its messages are loaded: none yet
		assertEquals(0, grid.getAdapter().getCount());
		serve().raiseAlarm(SN, "alert");
		until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("", ((TextView) view(history, "prompt")).getText().toString()); // no "empty" prompt over it
		serve().raiseAlarm(GARDEN, "alert");
		// The count badge is rendered with padding spaces; the second item (GARDEN) gets it, while
		// the first does not, because its alarm was seen in the open history.
		until(() -> texts(devs.getAdapter().getView(1, null, devs)).contains("  1  "));
		// the alarm seen in the open history counts as read
		assertFalse(texts(devs.getAdapter().getView(0, null, devs)).contains("  1  "));
	}

	@Test
	public void historyListsTheCameraMessagesAndOpensPictureAndRecord() throws Exception {
		signedIn(SN);
		serve().raiseAlarm(SN, "alert");
		serve().raiseAlarm(SN, "record");
		Activity history = launch(McldActivityHistory.class, new Intent().putExtra("SerialNumber", SN));
		AbsListView grid = ((PullToRefreshGridView) view(history, "pull_refresh_grid")).getRefreshableView();
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Newest first: the record raised last is at position 0 and shows its clip length, and
		// tapping it opens the video player with a token.
		assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("00:00:30"));
		int snap = MResource.getViewIdByName(history, "imageview_snap");
		grid.getAdapter().getView(0, null, grid).findViewById(snap).performClick();
		Intent record = shadowOf(history).getNextStartedActivity();
		assertEquals(McldActivityVideoPlay.class.getName(), record.getComponent().getClassName());
		assertNotNull(record.getStringExtra("token"));
		grid.getAdapter().getView(1, null, grid).findViewById(snap).performClick();
		Intent picture = shadowOf(history).getNextStartedActivity();
		assertEquals(McldActivitySnapshot.class.getName(), picture.getComponent().getClassName());
		assertNotNull(picture.getStringExtra("img_token"));
		Activity shot = launch(McldActivitySnapshot.class, picture);
		until(() -> ((ImageView) view(shot, "snapshot_image")).getDrawable() != null);
	}

	@Test
	public void aRecordStillWithoutItsLengthSaysItIsRecordingWhenTapped() throws Exception {
		String user = signedIn(SN);
		serve().raiseAlarm(SN, "record");
		lastMessageFields(user).remove("video_length"); // the camera has not finished the clip yet
		Activity history = launch(McldActivityHistory.class, new Intent().putExtra("SerialNumber", SN));
		AbsListView grid = ((PullToRefreshGridView) view(history, "pull_refresh_grid")).getRefreshableView();
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.getAdapter().getView(0, null, grid).findViewById(MResource.getViewIdByName(history, "imageview_snap")).performClick();
		// Without a length the tap only toasts the recording text and starts no player.
		assertEquals(MResource.getStringValueByName(history, "mcs_recording"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(history).getNextStartedActivity());
	}

	@Test
	public void infoScreenOpenedForACameraShowsItsMessages() throws Exception {
		signedIn(SN);
		serve().raiseAlarm(SN, "alert");
		// Opened directly with type 2 and the serial, the info screen still loads at least the one
		// raised alarm.
		Activity info = launch(McldActivityInfo.class, new Intent().putExtra("SerialNumber", SN).putExtra("type", 2));
		AbsListView list = view(info, "listView_info");
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
	}

	@Test
	public void minuteTickRestartsThePushService() {
		Application app = RuntimeEnvironment.getApplication();
		// Posting under this tag starts the service. Taking that start off the queue means the
		// check below sees only the new start that the time tick causes.
		EventBus.getDefault().post(new SubEvent(), "startPickService");
		assertNotNull(shadowOf(app).getNextStartedService());
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		until(() -> shadowOf(app).peekNextStartedService() != null);
	}
}
