/*
 * Serializable record for one album folder, which an anchor id links to a class or a family. It
 * only holds values that callers set through plain getters and setters, with no checks.
 * serialVersionUID is pinned to 1, so Java serialization does not compute an id from the class
 * shape.
 */
package com.evtenor.model;

import java.io.Serializable;

public class AlbumClassFolderModel implements Serializable {
	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;
	private int folderId;			//相册集id
	/**
	 * The icon is kept as an int id, not as a path or an image.
	 */
	private int folderIcon;			//相册集图标
	private String folderName;		//相册集名称
	private String folderDesc;		//相册集描述
	private int folderAhchor;		//相册集和班级或家庭关联id
	/**
	 * Both timestamps are stored as int, whereas the campaign model uses long for its times.
	 */
	private int folderCreateTime;	//相册集创建时间
	private int folderUpdateTime;	//相册集更新时间
	private int folderSize;			//相册集展示照片张数
	public int getFolderId() {
		return folderId;
	}
	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}
	public int getFolderIcon() {
		return folderIcon;
	}
	public void setFolderIcon(int folderIcon) {
		this.folderIcon = folderIcon;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public String getFolderDesc() {
		return folderDesc;
	}
	public void setFolderDesc(String folderDesc) {
		this.folderDesc = folderDesc;
	}
	public int getFolderAhchor() {
		return folderAhchor;
	}
	public void setFolderAhchor(int folderAhchor) {
		this.folderAhchor = folderAhchor;
	}
	public int getFolderCreateTime() {
		return folderCreateTime;
	}
	public void setFolderCreateTime(int folderCreateTime) {
		this.folderCreateTime = folderCreateTime;
	}
	public int getFolderUpdateTime() {
		return folderUpdateTime;
	}
	public void setFolderUpdateTime(int folderUpdateTime) {
		this.folderUpdateTime = folderUpdateTime;
	}
	public int getFolderSize() {
		return folderSize;
	}
	public void setFolderSize(int folderSize) {
		this.folderSize = folderSize;
	}
	
}
