package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.fenletro.cloud.custom.view.HorizontalListView;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.media.MediaEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs E16 and E18: timeline playback of a camera's recordings on its storage box, and the box's cameras. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	static final String SN = "1jfiegaa00002", BOX = "1jfiegbx00004";

	/** An account holding the camera and the box; the camera records to the box and has raised one recorded alarm. */
	static void boxRecording() throws Exception {
		String user = account(SN, BOX);
		long sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		call("box_log_in", new JSONObject().put("sid", sid).put("sn", SN).put("enable", 1)
				.put("username", BOX).put("password", serve().password(BOX)));
		serve().raiseAlarm(SN, "record");
		LiveViewTest.signInOnly(user);
	}

	/** Taps the first recording on the timeline screen; returns once the box's stream reached the renderer. */
	static void playFirst(McldActivityNewPlayBack1 playback) {
		HorizontalListView list = view(playback, "alarm_list");
		until(() -> list.getAdapter() != null && list.getChildCount() == 1);
		View item = list.getChildAt(0).findViewById(R.id.img_alarm_pic);
		long t = SystemClock.uptimeMillis();
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		MediaEngine engine = view(playback, "media_engine");
		until(() -> playback.mChannelId > 0 && engine.channelCtrl(playback.mChannelId, "query", "{}").data.matches(".*\"total_bytes\":[1-9].*"));
	}

	@Test
	public void timelinePlaysACamerasRecordingFromItsBox() throws Exception {
		boxRecording();
		playFirst(launch(McldActivityNewPlayBack1.class, new Intent().putExtra("SerialNumber", SN).putExtra("FirmwareVersion", "v1.6.2.1501281808")));
	}

	@Test
	public void storageBoxListsItsCamerasAndPlaysTheirRecordings() throws Exception {
		boxRecording();
		McldActivityBoxInfo box = launch(McldActivityBoxInfo.class, new Intent().putExtra("SerialNumber", BOX));
		GridView grid = ((PullToRefreshGridView) view(box, "pull_refresh_grid")).getRefreshableView();
		until(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity playback = next(box);
		assertEquals(SN, playback.getIntent().getStringExtra("SerialNumber1"));
		playFirst((McldActivityNewPlayBack1) playback);
	}
}
