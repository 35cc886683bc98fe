package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;

import server.CameraService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
