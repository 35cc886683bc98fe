package com.fenletro.cloud;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the open activities (McldActivity adds and removes itself) and finishes them all on exit. */
public class ExitAppUtils {
	private static final ExitAppUtils instance = new ExitAppUtils();
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void delActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public void exit() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}
}
