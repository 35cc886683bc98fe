/*
 * Shows a one-time set of four full-screen guide images in a ViewPager, then hands off to sign-in.
 * onCreate reads the guide flag from shared preferences, clears it, picks an image set by app name
 * or locale, fills mViews through setData and attaches PageAdapter. Later launches go straight to
 * sign-in. Tapping the page at index 3 also opens sign-in.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.fenletro.cloud.McldActivitySignIn;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.utils.OnNoDoubleClickListener;
import com.fenletro.cloud.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldGuideActivity extends McldActivity {
	ViewPager pager;
	List<View> mViews = new ArrayList<View>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this activity is not the root of its task it closes at once and shows nothing.
		if (!isTaskRoot()) {
            finish();
            return;
        }
		setContentView(MResource.getLayoutIdByName(McldGuideActivity.this, "activity_guide"));
		MLog.i("McldGuideActivity-onCreate");
		// the guide pages are shown only once
		if ((Boolean) SharedPrefsUtils.getParam(McldGuideActivity.this, "guide")) {
			SharedPrefsUtils.setParam(McldGuideActivity.this, "guide",false);
			pager = (ViewPager) findViewById(MResource.getViewIdByName(McldGuideActivity.this, "guidepager"));
			// An app name of PCBOX IPCAM selects the ipcam images; otherwise country code CN picks
			// the ch set and any other country the en set.
			if ("PCBOX IPCAM".equals(MResource.getStringValueByName(McldGuideActivity.this, "mcs_app_name"))) {
				setData(MResource.getDrawableIdByName(McldGuideActivity.this, "ipcam1"),
						MResource.getDrawableIdByName(McldGuideActivity.this, "ipcam2"),
						MResource.getDrawableIdByName(McldGuideActivity.this, "ipcam3"),
						MResource.getDrawableIdByName(McldGuideActivity.this, "ipcam4"));
			}else {
				if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
					setData(MResource.getDrawableIdByName(McldGuideActivity.this, "ch1"),
							MResource.getDrawableIdByName(McldGuideActivity.this, "ch2"),
							MResource.getDrawableIdByName(McldGuideActivity.this, "ch3"),
							MResource.getDrawableIdByName(McldGuideActivity.this, "ch4"));
				} else {
					setData(MResource.getDrawableIdByName(McldGuideActivity.this, "en1"),
							MResource.getDrawableIdByName(McldGuideActivity.this, "en2"),
							MResource.getDrawableIdByName(McldGuideActivity.this, "en3"),
							MResource.getDrawableIdByName(McldGuideActivity.this, "en4"));
				}
			}
			pager.setAdapter(new PageAdapter());
		} else {
			Intent intent = new Intent(McldGuideActivity.this, McldActivitySignIn.class);
			startActivity(intent);
			finish();
		}
		Utils.StatusBarLightMode(this);
	}

	/**
	 * Appends one ImageView per resource id in call order, which is the order the pager shows
	 * them.
	 */
	public void setData(@DrawableRes int... resIds) {
		for (int resId : resIds) {
			mViews.add(getItemImageView(this, resId));
		}
	}


	/**
	 * The view is made clickable so the page click listener receives taps; CENTER_CROP fills the
	 * page and crops whatever overflows.
	 */
	public static ImageView getItemImageView(Context context, @DrawableRes int placeholderResId) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(placeholderResId);
		imageView.setClickable(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}


	private class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mViews == null ? 0 : mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so a data-set change makes the pager
			// rebuild all pages.
			return PagerAdapter.POSITION_NONE;
		}

		/**
		 * Pages are left in the container; instantiateItem detaches a view from any parent before
		 * adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}


		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// getCount equals mViews.size(), so position is already in range and the modulo leaves
			// it unchanged, e.g. position 2 of 4 stays 2.
			int finalPosition = position % mViews.size();
			View view = mViews.get(finalPosition);
			view.setOnClickListener(new OnNoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View view) {
					// tapping the last guide page opens sign-in
					if (pager.getCurrentItem() % mViews.size() == 3) {
						Intent intent = new Intent(McldGuideActivity.this, McldActivitySignIn.class);
						startActivity(intent);
						finish();
					}
				}
			});
			// A View can have only one parent, so it is removed from its previous container before
			// addView, which would otherwise throw IllegalStateException.
			ViewParent viewParent = view.getParent();
			if (viewParent != null) {
				ViewGroup viewGroup = (ViewGroup) viewParent;
				viewGroup.removeView(view);
			}
			container.addView(view);
			return view;
		}
	}

}
