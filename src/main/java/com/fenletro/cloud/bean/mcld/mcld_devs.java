/*
 * Keeps the device list and looks devices up by position or sn, returning null when nothing
 * matches.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.ArrayList;
import java.util.List;

/** The account's camera list, filled by devs_refresh. */
public class mcld_devs {
	private List<mcld_dev> devs = new ArrayList<mcld_dev>();

	/**
	 * Returns the live list, so a caller's adds and removes change this holder.
	 */
	public List<mcld_dev> getDevs() {
		return devs;
	}

	public int get_dev_counts() {
		return devs.size();
	}

	/**
	 * An out-of-range index gives null: with 3 devices, both -1 and 3 return null.
	 */
	public mcld_dev get_dev_by_index(int index) {
		return (index >= 0 && index < devs.size()) ? devs.get(index) : null;
	}

	public mcld_dev get_dev_by_sn(String sn) {
		for (mcld_dev dev : devs) {
			// The first match wins; a null sn argument matches nothing, since equals(null) is
			// false.
			if (dev.sn != null && dev.sn.equals(sn))
				return dev;
		}
		return null;
	}

	public void reset() {
		devs.clear();
	}
}
