package com.fenletro.cloud.bean;

/** A settings list row: its name and the action it opens. */
public class McldInfoCb {
	private String mName;
	private int mAction;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public int getmAction() {
		return mAction;
	}

	public void setmAction(int mAction) {
		this.mAction = mAction;
	}
}
