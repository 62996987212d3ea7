/*
 * Holds data for a photo publish step: a client batch id, a bnonce string, error text, a long
 * client context and an UploadServerInfo that gives an upload server by type, address and
 * connection limit. All accessors store and return values as given.
 */
package com.evtenor.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class PublishPhotoModel implements BaseColumns, Serializable 
{
	private static final long serialVersionUID = 5648918828142170992L;
	private int  clientBatchId;
	public int getClientBatchId() {
		return clientBatchId;
	}
	public void setClientBatchId(int clientBatchId) {
		this.clientBatchId = clientBatchId;
	}
	private String bnonce;
	private String errorInfo;
	private long clientContext;
	UploadServerInfo uploadServer; 
	
	
	public String getBnonce() {
		return bnonce;
	}
	public void setBnonce(String bnonce) {
		this.bnonce = bnonce;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public long getClientContext() {
		return clientContext;
	}
	public void setClientContext(long clientContext) {
		this.clientContext = clientContext;
	}
	public UploadServerInfo getUploadServer() {
		return uploadServer;
	}
	
	public void setUploadServer(UploadServerInfo uploadServer) {
		this.uploadServer = uploadServer;
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to the PublishPhotoModel that
	 * created it and has to be built through one, as in model.new UploadServerInfo(); serializing
	 * an UploadServerInfo therefore also writes out that enclosing model.
	 */
	public class UploadServerInfo implements Serializable {
		private int type;
		private String addr;
		private int maxConnection;
		private static final long serialVersionUID = 1L;
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getAddr() {
			return addr;
		}
		public void setAddr(String addr) {
			this.addr = addr;
		}
		public int getMaxConnection() {
			return maxConnection;
		}
		public void setMaxConnection(int maxConnection) {
			this.maxConnection = maxConnection;
		}	 
	 
	}
	
}
