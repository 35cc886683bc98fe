package com.fenletro.cloud.activity;

import com.fenletro.cloud.base.McldActivity;

/** Compile-only form (owned by the mine area, which writes the real screen). */
public class McldActivityUserFeedback extends McldActivity {
}
