package com.evtenor.model;

import java.io.Serializable;

/**
 * Serializable holder of three int ids for one album photo (its own id, an anchor id and the
 * author's id), each stored exactly as set.
 */
public class AlbumPhotos implements Serializable{
	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;
	private int photoId;
	private int photoAnchor;
	private int authorId;
	public int getPhotoId() {
		return photoId;
	}
	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	public int getPhotoAnchor() {
		return photoAnchor;
	}
	public void setPhotoAnchor(int photoAnchor) {
		this.photoAnchor = photoAnchor;
	}
	public int getAuthorId() {
		return authorId;
	}
	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}
}
