/*
 * Fetches one camera picture by token and shows it full size. The spinner shows until the agent
 * replies; a failure shows a toast instead of an image.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

/**
 * Shows one picture of a camera: a snapshot just taken (type 1, "img_token" or "token") or a
 * picture message (type 2, "img_token"). spv "1" asks for the picture with flag 1.
 */
public class McldActivitySnapshot extends McldActivity {

	private ImageView mImageView;
	private ProgressBar mProgressBar;

	Handler mAgentPicGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden first, so it disappears on both success and failure.
			mProgressBar.setVisibility(View.GONE);
			mcld_ret_pic_get ret = (mcld_ret_pic_get) msg.obj;
			// Success needs both no error result and an image; an error or a null image leads to
			// the failure toast.
			if (ret.result == null && ret.img != null)
				mImageView.setImageBitmap((Bitmap) ret.img);
			else
				showToast(MResource.getStringValueByName(McldActivitySnapshot.this, "mcs_snapshot_failed"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_snapshot"));
		mImageView = (ImageView) findViewById(MResource.getViewIdByName(this, "snapshot_image"));
		mProgressBar = (ProgressBar) findViewById(MResource.getViewIdByName(this, "snapshot_progress"));
		setActivityBackEvent();

		Intent intent = getIntent();
		String token = intent.getStringExtra("img_token");
		mcld_ctx_pic_get ctx = new mcld_ctx_pic_get();
		ctx.sn = intent.getStringExtra("SerialNumber");
		// "img_token" wins when present; otherwise the "token" extra is used, which may also be
		// null.
		ctx.token = token != null ? token : intent.getStringExtra("token");
		// Any other spv value, or none, leaves flag at its default in ctx.
		if ("1".equals(intent.getStringExtra("spv")))
			ctx.flag = 1;
		ctx.handler = mAgentPicGetHandler;
		mApp.mAgent.pic_get(ctx, mApp.CACHE_PATH);
	}
}
