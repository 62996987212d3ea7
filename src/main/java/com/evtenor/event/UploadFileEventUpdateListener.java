/*
 * Callback taking one Event; UploadFileParse implements it for UploadFileEventCenter.
 */
package com.evtenor.event;

/**
 * UploadFileEventCenter 的上传事件监听
 */
public interface UploadFileEventUpdateListener {

	void uploadFileUpdate(Event event);
}
