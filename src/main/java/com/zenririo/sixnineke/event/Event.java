/*
 * Tags a bus message with a string flag and an optional payload. Only the flag has a getter, so
 * subscribers branch on the flag alone.
 */
package com.zenririo.sixnineke.event;

/**
 * 
 * @Description: event
 * 
 */
public class Event<T> {

	private String flag;
	private T content;
	
	public Event(String flag,T t) {
		this.flag = flag;
		this.content = t;
	}

	public Event(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}

}
