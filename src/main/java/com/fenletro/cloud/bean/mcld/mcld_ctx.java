package com.fenletro.cloud.bean.mcld;

import java.util.concurrent.atomic.AtomicLong;

import android.os.Handler;

/** Base of every request: the reply goes to handler (may be null); getId() is unique per request. */
public class mcld_ctx {
	private static final AtomicLong sNextId = new AtomicLong(1);
	private final long mId = sNextId.getAndIncrement();

	public Handler handler;
	public String sn;

	public long getId() {
		return mId;
	}
}
