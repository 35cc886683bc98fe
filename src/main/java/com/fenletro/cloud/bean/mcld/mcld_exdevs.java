package com.fenletro.cloud.bean.mcld;

import java.util.ArrayList;

/** The accessories of a device, filled by exdevs_get (reply key "exdevs"). */
public class mcld_exdevs {
	public ArrayList<mcld_exdev> exdevs = new ArrayList<mcld_exdev>();

	public int get_exdev_counts() {
		return exdevs.size();
	}

	public mcld_exdev get_dev_by_index(int index) {
		return (index >= 0 && index < exdevs.size()) ? exdevs.get(index) : null;
	}

	public mcld_exdev get_exdev_by_id(String id) {
		for (mcld_exdev exdev : exdevs) {
			if (exdev.id != null && exdev.id.equals(id))
				return exdev;
		}
		return null;
	}
}
