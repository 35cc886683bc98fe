package com.fenletro.cloud;

import org.robolectric.TestLifecycleApplication;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Method;

/**
 * The application Robolectric makes for each test (it looks for "Test" + the manifest's application class). The app
 * runs one application per process, but the test JVM makes one per test while the event bus is static: each test's
 * application leaves the bus when its test ends, so later tests' events reach only their own.
 */
public class TestMcldApp extends McldApp implements TestLifecycleApplication {
	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		EventBus.getDefault().unregister(this);
	}
}
