package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.fenletro.cloud.activity.McldActivityMyLocalDownloadGrid;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MResource;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs E3, E15 and E17: recording live video to the phone, downloading a recorded clip, and the files saved there. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	/** Records from the live view: the camera is told to record, and the phone keeps the video and its record. */
	static void record() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage mounted
		McldActivityPlay play = LiveViewTest.play();
		CheckBox record = view(play, "checkbox_record");
		until(() -> record.getVisibility() == View.VISIBLE);
		record.setChecked(true);
		until(() -> "start".equals(LiveViewTest.setting("record_ctl", "keep_time")));
		record.setChecked(false);
		until(() -> "stop".equals(LiveViewTest.setting("record_ctl", "keep_time")));
	}

	static GridView grid(McldActivityLocalResource local) {
		return ((PullToRefreshGridView) view(local, "pull_refresh_grid")).getRefreshableView();
	}

	@Test
	public void recordingIsSavedAndListedUnderTheCamerasLocalFiles() throws Exception {
		record();
		McldActivityLocalResource local = launch(McldActivityLocalResource.class, new Intent().putExtra("SerialNumber", LiveViewTest.SN));
		assertEquals(1, grid(local).getAdapter().getCount());
		GridView mine = view(launch(McldActivityMyLocalDownloadGrid.class, new Intent()), "grid_local");
		assertTrue(mine.getAdapter().getItem(0).toString().startsWith(LiveViewTest.SN));
	}

	@Test
	public void localFileIsDeletedFromThePopup() throws Exception {
		record();
		McldActivityLocalResource local = launch(McldActivityLocalResource.class, new Intent().putExtra("SerialNumber", LiveViewTest.SN));
		GridView grid = grid(local);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_delete).performClick();
		assertEquals(0, grid(local).getAdapter().getCount());
	}

	@Test
	public void recordedClipPlaysBackAndDownloadsToThePhone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signedIn(account(LiveViewTest.SN));
		serve().raiseAlarm(LiveViewTest.SN, "record");
		Activity history = launch(McldActivityHistory.class, new Intent().putExtra("SerialNumber", LiveViewTest.SN));
		AbsListView list = ((PullToRefreshGridView) view(history, "pull_refresh_grid")).getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(MResource.getViewIdByName(history, "imageview_snap")).performClick();
		Activity clip = next(history);
		click(clip, "startplay");
		until(() -> texts(view(clip, "text_playspeed")).toString().matches("\\[\\d+KB\\]"));
		click(clip, "download");
		until(() -> view(clip, "download_statuss").getVisibility() == View.VISIBLE);
		File[] clips = new File(Environment.getExternalStorageDirectory(), ((McldApp) clip.getApplication()).LOCAL_VIDEO).listFiles((d, n) -> n.endsWith(".mp4"));
		assertTrue(clips[0].length() > 0);
		McldActivityLocalResource local = launch(McldActivityLocalResource.class, new Intent().putExtra("SerialNumber", LiveViewTest.SN));
		assertEquals(1, grid(local).getAdapter().getCount());
	}
}
