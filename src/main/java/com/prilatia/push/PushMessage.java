/*
 * Plain holder of two strings, parms and data, that PushManager queues and the PushProcess worker
 * takes from its queue.
 */
package com.prilatia.push;

public class PushMessage {
	String parms;
	String  data;
	public String getParms() {
		return parms;
	}
	public void setParms(String parms) {
		this.parms = parms;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}

	public PushMessage(String parms, String data) {
		super();
		this.parms = parms;
		this.data = data;
	}

	public PushMessage() {
		super();
	}
	
}
