/*
 * Base event holding a short id and an optional payload object; listeners read both.
 */
package com.evtenor.event;

/**
 * 事件：id 为事件号（收到或要发送的包即为其 cmd），object 为附带的数据
 */
public class Event {

	private short id;
	private Object object;

	/**
	 * Leaves id 0 and object null until they are set.
	 */
	public Event() {
	}

	public Event(short id) {
		this.id = id;
	}

	public short getId() {
		return id;
	}

	public void setId(short id) {
		this.id = id;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
