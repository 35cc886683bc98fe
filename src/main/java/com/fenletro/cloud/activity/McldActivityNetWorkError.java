package com.fenletro.cloud.activity;

import com.fenletro.cloud.base.McldActivity;

public class McldActivityNetWorkError extends McldActivity {
}
