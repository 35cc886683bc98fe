/*
 * Shows the final outcome of adding an accessory, chosen by the int extra "result": 0 shows the
 * success panel, −1 the first failure panel and −2 the second. A missing extra counts as 0, and
 * any other value leaves every panel as the layout sets it. The serial number and local-operation
 * flag are carried forward to McldActivityExdev when the user confirms success or cancels a
 * failure.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * Shows the result of adding an accessory.
 *
 */
public class McldActivityExdevAddComplete extends McldActivity {

	private View ok_layout;
	private View add_success_layout;
	private View retry_layout1;
	private View add_fail_layout1;
	private View retry_layout2;
	private View add_fail_layout2;
	private View button_cancel;
	private View mButtonBack;
	/**
	 * Both are read from the intent and passed unchanged to McldActivityExdev.
	 */
	private Boolean isLocalDevOperation;
	private String mSerialNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getLayoutIdByName(this, "exdev_add_result"));

		setActivityBackEvent();

		int result = getIntent().getIntExtra("result", 0);
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		mSerialNumber=getIntent().getStringExtra("SerialNumber");
		add_success_layout = findViewById(MResource.getViewIdByName(activity,"add_success_layout"));
		retry_layout1 = findViewById(MResource.getViewIdByName(activity,"retry_layout1"));
		add_fail_layout1 = findViewById(MResource.getViewIdByName(activity,"add_fail_layout1"));
		retry_layout2 = findViewById(MResource.getViewIdByName(activity,"retry_layout2"));
		add_fail_layout2 = findViewById(MResource.getViewIdByName(activity,"add_fail_layout2"));
		button_cancel = findViewById(MResource.getViewIdByName(activity,"button_cancel"));
		mButtonBack=findViewById(MResource.getViewIdByName(this,"button_back"));
		
		
		//添加失败，蒙版左上角添加不显示，显示取消按钮
		switch (result) {
		case 0:
			setActivityTitle(getString(MResource.getStringIdByName(this,"mcs_add_successfully")));
			add_success_layout.setVisibility(View.VISIBLE);
			
			// ok_layout is only looked up in the success case, so it stays null on both failure
			// screens.
			ok_layout = findViewById(MResource.getViewIdByName(this,"ok_layout"));
			ok_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
										
					finish();
					// Confirming success goes to the accessory list rather than back to the
					// previous screen.
					Intent intent=createIntent(McldActivityExdev.class);
					intent.putExtra("SerialNumber", mSerialNumber);
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);
					startActivity(intent);
				}
			});
			break;
			
		// Retry only closes this screen and goes back to the previous one. Cancel opens the list
		// and closes this screen.
		case -1:
			setActivityTitle(getString(MResource.getStringIdByName(this,"mcs_add_failed")));
			add_success_layout.setVisibility(View.GONE);
			add_fail_layout1.setVisibility(View.VISIBLE);
			mButtonBack.setVisibility(View.GONE);
			button_cancel.setVisibility(View.VISIBLE);	
			
			button_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					startActivity(createIntent(McldActivityExdev.class)
							.putExtra("SerialNumber",mSerialNumber)
							.putExtra("isLocalDevOperation", isLocalDevOperation));
					finish();
				}
			});
			
			retry_layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			break;
			
		// Same handling as −1, but with the second failure panel and its own retry button.
		case -2:
			setActivityTitle(getString(MResource.getStringIdByName(this,"mcs_add_failed")));
			add_success_layout.setVisibility(View.GONE);
			add_fail_layout2.setVisibility(View.VISIBLE);
			mButtonBack.setVisibility(View.GONE);
			button_cancel.setVisibility(View.VISIBLE);	
			
			button_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					startActivity(createIntent(McldActivityExdev.class)
							.putExtra("SerialNumber",mSerialNumber)
							.putExtra("isLocalDevOperation", isLocalDevOperation));
					finish();
				}
			});
			
			retry_layout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			break;
		default:
			break;
		}
	}
}
