package com.fenletro.cloud;

import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches a picture with the agent's pic_get on a shared thread pool, keeping files in the
 * cache directory (cacheDir, as the agent uses it).
 */
public class McldCallGetPic {
	private static ExecutorService sPool;
	private final mcld_agent mAgent;
	private final mcld_ctx_pic_get mCtx;
	private final String mCacheDir;

	public McldCallGetPic(mcld_agent agent, mcld_ctx_pic_get ctx, String cacheDir) {
		mAgent = agent;
		mCtx = ctx;
		mCacheDir = cacheDir;
	}

	/** Queues the request; the reply goes to the ctx's handler. */
	public void call() {
		synchronized (McldCallGetPic.class) {
			if (sPool == null) {
				sPool = Executors.newFixedThreadPool(3);
			}
			sPool.execute(new Runnable() {
				@Override
				public void run() {
					mAgent.pic_get(mCtx, mCacheDir);
				}
			});
		}
	}

	/** Drops the queued requests. */
	public static void clearThreadPool() {
		synchronized (McldCallGetPic.class) {
			if (sPool != null) {
				sPool.shutdownNow();
				sPool = null;
			}
		}
	}

	/** Deletes the cached picture files. */
	public void clearPicCache() {
		if (mCacheDir == null) {
			return;
		}
		File[] files = new File(mCacheDir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
