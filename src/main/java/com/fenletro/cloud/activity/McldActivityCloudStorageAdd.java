package com.fenletro.cloud.activity;

import com.fenletro.cloud.base.McldActivity;

/** Compile-only form so the settings menu builds; the cloud area owns the real screen. */
public class McldActivityCloudStorageAdd extends McldActivity {
}
