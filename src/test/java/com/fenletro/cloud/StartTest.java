package com.fenletro.cloud;

import static com.fenletro.cloud.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenletro.cloud.activity.McldGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensSignIn() {
		McldGuideActivity guide = launch(McldGuideActivity.class, new Intent());
		ViewPager pager = view(guide, "guidepager");
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(next(guide) instanceof McldActivitySignIn);
	}

	@Test
	public void laterStartGoesStraightToSignIn() {
		launch(McldGuideActivity.class, new Intent());
		Activity signIn = next(launch(McldGuideActivity.class, new Intent()));
		assertTrue(signIn instanceof McldActivitySignIn);
		assertEquals(View.VISIBLE, view(signIn, "edittext_user").getVisibility());
		assertEquals(View.VISIBLE, view(signIn, "edittext_pass").getVisibility());
	}
}
