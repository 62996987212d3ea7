/*
 * Callback taking one Event; UploadFileParse implements it for EventCenter.
 */
package com.evtenor.event;

/**
 * EventCenter 的事件监听
 */
public interface EventUpdateListener {

	void update(Event event);
}
