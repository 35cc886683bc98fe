/*
 * One recorded segment's ids, long start and end times, a flag and an isVideo marker.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_segs {
	public String cluster_id;
	public long end_time;
	public int flag;
	public boolean isVideo;
	public String node_id;
	public String seg_id;
	public long start_time;
}
