package com.fenletro.cloud;

/**
 * Compile-only form (the Info screen's area owns this adapter): just the row click callback that
 * VideoAdapter declares.
 */
public class infoAdapt {
	public interface OnListItemClickListener {
		void onListItemClick(int position, String token);
	}
}
