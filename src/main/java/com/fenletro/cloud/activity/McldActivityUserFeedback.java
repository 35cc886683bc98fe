/*
 * The trimmed text of the edit box is sent with log_set, with a progress dialog shown until the
 * reply comes. It goes under a group made of a fixed prefix and the saved "user" parameter. The
 * reply handler shows either the error text or the sent message, and it closes the screen only on
 * success.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenletro.cloud.ErrorUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.util.MResource;

/** Feedback: the text the user writes goes to the account's feedback log on the server. */
public class McldActivityUserFeedback extends McldActivity {
	private EditText mEditFeedback;

	private AgentHandler mHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			// The dialog closes on both paths. A non-null result is an error code; the screen
			// stays open with the text still in the box, so the user can send again.
			dismissProgressDialog();
			mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivityUserFeedback.this, ret.result));
				return;
			}
			showToast(MResource.getStringValueByName(McldActivityUserFeedback.this, "mcs_feedback_sent"));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_user_feedback"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_feedback"));
		setActivityBackEvent();
		mEditFeedback = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_feedback"));
		findViewById(MResource.getViewIdByName(this, "button_submit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEditFeedback.getText().toString().trim();
				// Input of only spaces is empty after trim, so nothing is sent.
				if (TextUtils.isEmpty(text)) {
					showToast(MResource.getStringValueByName(McldActivityUserFeedback.this, "mcs_feedback_empty"));
					return;
				}
				mcld_ctx_log_set ctx = new mcld_ctx_log_set();
				// For a saved user "u1", the group becomes "feedback.android.u1".
				ctx.group = "feedback.android." + SharedPrefsUtils.getParam(McldActivityUserFeedback.this, "user");
				ctx.datas = text;
				ctx.handler = mHandler;
				displayProgressDialog();
				mApp.mAgent.log_set(ctx);
			}
		});
	}
}
