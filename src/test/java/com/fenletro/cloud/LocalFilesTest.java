package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.fenletro.cloud.activity.McldActivityMyLocalDownloadGrid;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A recorded clip, which stops at the licence check, and the files saved on the phone. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	/** A recording of the camera left on the phone, saved as the live view saves one (nothing records here: the
	 * engine that would refuses the key). */
	static void recorded() {
		recorded(String.valueOf(System.currentTimeMillis() / 1000));
	}

	static void recorded(String date) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage mounted
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		McldLocalVideo video = new McldLocalVideo();
		video.serialNumber = LiveViewTest.SN;
		video.videoAddress = "LocalVideo";
		video.picAddress = "p2_abcdefghijkl";
		video.date = date;
		video.duration = "3000";
		new LocalVideoUtils(FileUtils.getInstance(app, app.getFilesDir().getPath()), app).saveVedio(video);
	}

	static GridView grid(McldActivityLocalResource local) {
		return ((PullToRefreshGridView) view(local, "pull_refresh_grid")).getRefreshableView();
	}

	@Test
	public void recordingIsListedUnderTheCamerasLocalFiles() throws Exception {
		recorded();
		McldActivityLocalResource local = launch(McldActivityLocalResource.class, new Intent().putExtra("SerialNumber", LiveViewTest.SN));
		assertEquals(1, grid(local).getAdapter().getCount());
		GridView mine = view(launch(McldActivityMyLocalDownloadGrid.class, new Intent()), "grid_local");
		assertTrue(mine.getAdapter().getItem(0).toString().startsWith(LiveViewTest.SN));
	}

	/** A record saved without its date is not listed, so the phone's list says it is empty instead of going blank. */
	@Test
	public void aRecordWithoutItsDateIsNotListedOnThePhone() {
		recorded(null);
		Activity mine = launch(McldActivityMyLocalDownloadGrid.class, new Intent());
		assertEquals(0, ((GridView) view(mine, "grid_local")).getAdapter().getCount());
		assertEquals(View.VISIBLE, view(mine, "text_empty").getVisibility());
	}

	@Test
	public void localFileIsDeletedFromThePopup() throws Exception {
		recorded();
		McldActivityLocalResource local = launch(McldActivityLocalResource.class, new Intent().putExtra("SerialNumber", LiveViewTest.SN));
		GridView grid = grid(local);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_delete).performClick();
		assertEquals(0, grid(local).getAdapter().getCount());
	}

	/** A recorded clip opened from the history neither plays nor downloads. */
	@Test
	public void recordedClipStopsAtTheLicenceCheck() throws Exception {
		signedIn(account(LiveViewTest.SN));
		serve().raiseAlarm(LiveViewTest.SN, "record");
		Activity history = launch(McldActivityHistory.class, new Intent().putExtra("SerialNumber", LiveViewTest.SN));
		AbsListView list = ((PullToRefreshGridView) view(history, "pull_refresh_grid")).getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(MResource.getViewIdByName(history, "imageview_snap")).performClick();
		Activity clip = next(history);
		click(clip, "startplay");
		click(clip, "download");
		stoppedAtTheLicenceCheck(LiveViewTest.SN);
	}
}
