package com.fenletro.cloud;

import com.fenletro.cloud.base.McldActivity;

/** Compile-only form (area acct): the real snapshot screen belongs to area play, whose version replaces this one. */
public class McldActivitySnapshot extends McldActivity {
}
