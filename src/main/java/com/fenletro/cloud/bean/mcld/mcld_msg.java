/*
 * One message: code, date, sn, type, user, msg_id and a raw fields map.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.HashMap;

public class mcld_msg {
	public String code;
	public long date;
	public HashMap fields;
	public int msg_id;
	public String sn;
	public String type;
	public String user;
}
