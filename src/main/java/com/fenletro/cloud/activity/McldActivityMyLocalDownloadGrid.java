/* Compile-only form (area home needs it to build; area play owns and writes the real screen). */
package com.fenletro.cloud.activity;

import android.app.Activity;

public class McldActivityMyLocalDownloadGrid extends Activity {
}
