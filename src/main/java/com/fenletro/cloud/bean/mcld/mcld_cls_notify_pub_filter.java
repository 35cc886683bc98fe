/*
 * Two boolean switches, alert and record, read and written by the notification requests.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_notify_pub_filter {
	public boolean alert;
	public boolean record;
}
