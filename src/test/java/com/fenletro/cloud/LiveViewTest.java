package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;

import server.CameraService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The live view, opened from the device list or from a partner app's link; it stops at the media
 * engine's licence check, which the engine stand-in never passes. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	static final String SN = "1jfiegaa00001";

	@Test
	public void liveViewFromTheListStopsAtTheLicenceCheck() throws Exception {
		Activity list = signIn(account(SN), PASS);
		GridView grid = ((PullToRefreshGridView) view(list, "pull_refresh_grid")).getRefreshableView();
		until(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		assertTrue(next(list) instanceof McldActivityPlay);
		stoppedAtTheLicenceCheck(SN);
	}

	/** The doorbell snapshots (the live view opens them on the camera's click message, which the engine stand-in
	 * never sends): each picture fetched is saved on the phone under its own name. */
	@Test
	public void eachDoorbellSnapshotIsSavedToItsOwnFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestSupport.signedIn(account(SN));
		ActivityController<McldActivityClickSnapshot> shots = Robolectric.buildActivity(McldActivityClickSnapshot.class,
				new Intent().putExtra("SerialNumber", SN).putExtra("img_token", "p0_xxxxxxxxxx").putExtra("click_times", 2)).setup();
		McldApp app = (McldApp) shots.get().getApplication();
		File saved = new File(FileUtils.getInstance(app, app.getFilesDir().getPath()).getStorageDirectory(app.LOCAL_VIDEO));
		until(() -> saved.list() != null && saved.list().length == 1);
		while (System.currentTimeMillis() % 1000 > 100) Thread.sleep(5); // the next two within one second
		shots.pause().resume(); // back on the screen: the next snapshot
		until(() -> saved.list().length == 2);
		shots.pause().resume();
		until(() -> saved.list().length == 3);
	}

	/** A partner app's link signs its user in with the password's MD5 and opens the camera's live view. */
	@Test
	public void partnerLinkSignsInAndOpensTheLiveView() throws Exception {
		String user = account(SN);
		prefs().edit().putString("server", serve().address()).commit();
		Activity blank = launch(McldActivityBlankToChoose.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mcld://open?m=pv&u="
				+ Uri.encode(user) + "&pass=" + CameraService.md5(PASS) + "&sn=" + SN + "&save=1")));
		Activity play = next(next(blank));
		assertTrue(play instanceof McldActivityPlay);
		assertEquals(SN, play.getIntent().getStringExtra("SerialNumber"));
	}
}
