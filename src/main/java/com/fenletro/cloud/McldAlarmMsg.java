/*
 * Holds one alarm or message record as plain fields with getters and setters, so it can travel
 * inside an intent as a Serializable extra.
 */
package com.fenletro.cloud;

import java.io.Serializable;
import java.util.HashMap;
import com.fenletro.cloud.bean.mcld.*;

/** An alarm/message record copied from mcld_msg, passed between screens in intents. */
public class McldAlarmMsg implements Serializable {
	/**
	 * A fixed value keeps intents written by an older build of this class readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String sn;
	private int msg_id;
	private String code;
	private String date;
	private String type;
	private String user;
	private HashMap<String, String> hashMap;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public HashMap<String, String> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<String, String> hashMap) {
		this.hashMap = hashMap;
	}
}
