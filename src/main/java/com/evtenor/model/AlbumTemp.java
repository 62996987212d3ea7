package com.evtenor.model;

import java.io.Serializable;

/**
 * Serializable description of an album template: its id, cover icon id, name and price, plus a
 * photo count and the maximum and minimum number of photos it allows. All of these are plain
 * fields with getters and setters.
 */
public class AlbumTemp implements Serializable {
	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;
	private int albumId;
	private int albumIcon;
	private String albumName;
	/**
	 * The price is an int, so its unit is up to whoever fills it in.
	 */
	private int albumPrice;
	private int ptotoCounts;
	/**
	 * maxPhotos and minPhotos are stored independently; nothing here keeps minPhotos at or below
	 * maxPhotos, or ptotoCounts between them.
	 */
	private int maxPhotos;
	private int minPhotos;
	public int getAlbumId() {
		return albumId;
	}
	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
	public int getAlbumIcon() {
		return albumIcon;
	}
	public void setAlbumIcon(int albumIcon) {
		this.albumIcon = albumIcon;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public int getAlbumPrice() {
		return albumPrice;
	}
	public void setAlbumPrice(int albumPrice) {
		this.albumPrice = albumPrice;
	}
	public int getPtotoCounts() {
		return ptotoCounts;
	}
	public void setPtotoCounts(int ptotoCounts) {
		this.ptotoCounts = ptotoCounts;
	}
	public int getMaxPhotos() {
		return maxPhotos;
	}
	public void setMaxPhotos(int maxPhotos) {
		this.maxPhotos = maxPhotos;
	}
	public int getMinPhotos() {
		return minPhotos;
	}
	public void setMinPhotos(int minPhotos) {
		this.minPhotos = minPhotos;
	}
	
}
