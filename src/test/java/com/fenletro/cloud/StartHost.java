package com.fenletro.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would: the camera service replacement first, then the application from the manifest
 * and its LAUNCHER activity; prints the screen shown and its visible texts. Run: mvn -B -q test -Dtest=StartHost
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {
	@Test
	public void start() throws Exception {
		System.out.println("camera service on " + AppTestSupport.serve().address());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity shown = AppTestSupport.launch(type, main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
		System.out.println("shown: " + shown.getClass().getName());
		for (String text : AppTestSupport.texts(shown.getWindow().getDecorView())) System.out.println("  " + text);
	}
}
