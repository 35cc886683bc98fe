package com.fenletro.cloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One add-device attempt for the add-device log: timings (ms), how the id and the Wi-Fi data
 * reached the camera, and the result.
 */
public class AddDevInfo {
	public long actionStart;
	public long actionEnd;
	public long actionDuration;
	public long devStart;
	public long devRecvTime;
	public long devRecvDuration;
	public long devRouterTime;
	public long devRouterEnd;
	public long devRouterDuration;
	public long devServerTime;
	public long devServerEnd;
	public long devServerDuration;
	public List<AddDevOperation> actionListOperation = new ArrayList<AddDevOperation>();
	public String devIdWay;
	public String devId;
	public String devType;
	public String startStat;
	public String wifiSend;
	public String devRecvWay;
	public String wifiCapt;
	public String wifiSsid;
	public String wifiEx;
	public String result;
}
