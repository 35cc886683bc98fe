package com.fenletro.cloud.bean;

/** App run statistics: launches, start time and active time (seconds). */
public class AppLiveInfo {
	public Long runTimes;
	public Long runStart;
	public long activeStart;
	public long activeDuration;
	public Long activeTimes;
}
