package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.fenletro.cloud.bean.mcld.mcld_cls_ipcs;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The storage box's cameras, and the timeline playback of their recordings, which
 * stops at the licence check. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	static final String SN = "1jfiegaa00002", BOX = "1jfiegbx00004";

	/** An account holding the camera and the box; the camera records to the box and has raised one recorded alarm. */
	static long boxRecording() throws Exception {
		String user = account(SN, BOX);
		long sid = call("sign_in", new JSONObject().put("user", user).put("passwd", PASS)).getLong("sid");
		call("box_log_in", new JSONObject().put("sid", sid).put("sn", SN).put("enable", 1)
				.put("username", BOX).put("password", serve().password(BOX)));
		serve().raiseAlarm(SN, "record");
		signedIn(user);
		return sid;
	}

	/** The box info screen once its grid shows every camera the box records (other tests bind cameras to it too). */
	static McldActivityBoxInfo boxInfo(long sid) throws Exception {
		int cameras = call("box_get", new JSONObject().put("sid", sid).put("sn", BOX)).getJSONArray("ipcs").length();
		McldActivityBoxInfo box = launch(McldActivityBoxInfo.class, new Intent().putExtra("SerialNumber", BOX));
		until(() -> grid(box).getAdapter().getCount() == cameras);
		return box;
	}

	static GridView grid(McldActivityBoxInfo box) {
		return ((PullToRefreshGridView) view(box, "pull_refresh_grid")).getRefreshableView();
	}

	/** The grid cell of the camera SN, scrolled into view. */
	static View cell(GridView grid) {
		int at = 0;
		while (!SN.equals(((mcld_cls_ipcs) grid.getAdapter().getItem(at)).sn)) at++;
		grid.setSelection(at);
		int p = at;
		until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); return grid.getChildAt(p - grid.getFirstVisiblePosition()) != null; });
		return grid.getChildAt(at - grid.getFirstVisiblePosition());
	}

	@Test
	public void storageBoxListsItsCamerasWhosePlaybackStopsAtTheLicenceCheck() throws Exception {
		McldActivityBoxInfo box = boxInfo(boxRecording());
		GridView grid = grid(box);
		View cell = cell(grid);
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		Activity playback = next(box);
		assertEquals(SN, playback.getIntent().getStringExtra("SerialNumber1"));
		assertTrue(playback instanceof McldActivityNewPlayBack1);
		stoppedAtTheLicenceCheck(BOX);
	}

	@Test
	public void storageBoxDeletesACamerasRecordingsFromThePopup() throws Exception {
		long sid = boxRecording();
		GridView grid = grid(boxInfo(sid));
		View cell = cell(grid);
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.getPositionForView(cell), 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_delete).performClick();
		JSONObject query = new JSONObject().put("sid", sid).put("sn", SN).put("dev_sn", SN);
		until(() -> { try { return call("cloud_vbox_query_req", query).getJSONArray("segs_sdc").length() == 0; } catch (Exception e) { throw new AssertionError(e); } });
	}
}
