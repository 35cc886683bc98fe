package com.fenletro.cloud.bean;

/** An EventBus payload: a message and an optional object. */
public class SubEvent {
	private String msg;
	private Object object;

	public SubEvent() {
	}

	public SubEvent(String msg) {
		this.msg = msg;
	}

	public SubEvent(String msg, Object object) {
		this.msg = msg;
		this.object = object;
	}

	public String getMsg() {
		return msg;
	}

	public Object getObject() {
		return object;
	}
}
