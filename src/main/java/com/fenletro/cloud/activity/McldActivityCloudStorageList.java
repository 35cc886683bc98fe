package com.fenletro.cloud.activity;

import com.fenletro.cloud.base.McldActivity;

public class McldActivityCloudStorageList extends McldActivity {
}
