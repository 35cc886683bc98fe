/*
 * Stand-in for the outside library class org.simple.eventbus.EventBus (AndroidEventBus):
 * register(obj) collects obj's @Subscriber methods; post(event, tag) calls every registered
 * method with that tag whose parameter accepts the event, on the main thread (at once when
 * posted from the main thread, else through the main looper).
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
	private static final EventBus sDefault = new EventBus();

	private static class Registration {
		final Object subscriber;
		final Method method;
		final String tag;

		Registration(Object subscriber, Method method, String tag) {
			this.subscriber = subscriber;
			this.method = method;
			this.tag = tag;
		}
	}

	private final List<Registration> mRegistrations = new ArrayList<Registration>();
	private Handler mMainHandler;

	public static EventBus getDefault() {
		return sDefault;
	}

	public synchronized void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		for (Registration r : mRegistrations) {
			if (r.subscriber == subscriber) {
				return;
			}
		}
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				Subscriber s = m.getAnnotation(Subscriber.class);
				if (s != null && m.getParameterTypes().length == 1) {
					m.setAccessible(true);
					mRegistrations.add(new Registration(subscriber, m, s.tag()));
				}
			}
		}
	}

	public synchronized void unregister(Object subscriber) {
		for (int i = mRegistrations.size() - 1; i >= 0; i--) {
			if (mRegistrations.get(i).subscriber == subscriber) {
				mRegistrations.remove(i);
			}
		}
	}

	public void post(final Object event, final String tag) {
		final List<Registration> targets = new ArrayList<Registration>();
		synchronized (this) {
			for (Registration r : mRegistrations) {
				if (r.tag.equals(tag) && (event == null || r.method.getParameterTypes()[0].isInstance(event))) {
					targets.add(r);
				}
			}
		}
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				for (Registration r : targets) {
					try {
						r.method.invoke(r.subscriber, event);
					} catch (Exception e) {
						throw new RuntimeException("EventBus: " + r.method + " failed", e);
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver.run();
		} else {
			synchronized (this) {
				if (mMainHandler == null) {
					mMainHandler = new Handler(Looper.getMainLooper());
				}
			}
			mMainHandler.post(deliver);
		}
	}
}
