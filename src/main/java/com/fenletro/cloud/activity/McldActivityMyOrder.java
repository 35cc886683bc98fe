package com.fenletro.cloud.activity;

import android.os.Bundle;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/** My orders: purchases stay unpaid in this build, so the account has no orders to list. */
public class McldActivityMyOrder extends McldActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_my_order"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_my_order"));
		setActivityBackEvent();
	}
}
