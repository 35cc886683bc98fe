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
import android.widget.AbsListView;

import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_mmq_create;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;

import com.fenletro.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;

/** Alarm history, messages and the push service (E13, E14, H1, H3, H4). */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	static final String SN = "1jfiegaa00001";

	/** Signs in on the sign-in screen (the agent now holds the session) without opening the device list. */
	static String signedIn() throws Exception {
		String user = account(SN);
		serve();
		Activity signIn = launch(McldActivitySignIn.class, new Intent());
		type(signIn, "edittext_user", user);
		type(signIn, "edittext_pass", PASS);
		click(signIn, "button_signin");
		until(() -> shadowOf(signIn).getNextStartedActivity() != null);
		return user;
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void anAlarmOnACameraRaisesANotificationThatOpensTheEvent() throws Exception {
		signedIn();
		((McldApp) RuntimeEnvironment.getApplication()).mAgent.mmq_create(new mcld_ctx_mmq_create());
		Robolectric.buildService(PickService.class).create().startCommand(0, 1);
		Thread.sleep(300);
		serve().raiseAlarm(SN, "alert");
		until(() -> shadowOf(notifications()).getNotification(4) != null);
		Notification n = shadowOf(notifications()).getNotification(4);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SN, open.getStringExtra("sn"));
		assertEquals(McldActivityDevList.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void historyListsTheCameraMessagesAndOpensPictureAndRecord() throws Exception {
		signedIn();
		serve().raiseAlarm(SN, "alert");
		serve().raiseAlarm(SN, "record");
		Activity history = launch(McldActivityHistory.class, new Intent().putExtra("SerialNumber", SN));
		AbsListView grid = ((PullToRefreshGridView) view(history, "pull_refresh_grid")).getRefreshableView();
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		int snap = MResource.getViewIdByName(history, "imageview_snap");
		grid.getAdapter().getView(0, null, grid).findViewById(snap).performClick();
		Intent record = shadowOf(history).getNextStartedActivity();
		assertEquals(McldActivityVideoPlay.class.getName(), record.getComponent().getClassName());
		assertNotNull(record.getStringExtra("token"));
		grid.getAdapter().getView(1, null, grid).findViewById(snap).performClick();
		Intent picture = shadowOf(history).getNextStartedActivity();
		assertEquals(McldActivitySnapshot.class.getName(), picture.getComponent().getClassName());
		assertNotNull(picture.getStringExtra("img_token"));
	}

	@Test
	public void infoScreenOpenedForACameraShowsItsMessages() throws Exception {
		signedIn();
		serve().raiseAlarm(SN, "alert");
		Activity info = launch(McldActivityInfo.class, new Intent().putExtra("SerialNumber", SN).putExtra("type", 2));
		AbsListView list = view(info, "listView_info");
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
	}

	@Test
	public void minuteTickRestartsThePushService() {
		Application app = RuntimeEnvironment.getApplication();
		EventBus.getDefault().post(new SubEvent(), "startPickService");
		assertNotNull(shadowOf(app).getNextStartedService());
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		until(() -> shadowOf(app).peekNextStartedService() != null);
	}
}
