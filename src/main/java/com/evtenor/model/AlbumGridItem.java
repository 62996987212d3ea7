/*
 * One grid image. Path and time are fixed by the constructor, while section and author id are set
 * afterwards. Equality and hash code depend on the path alone.
 */
package com.evtenor.model;

import java.io.Serializable;

/**
 * 相册选图网格中的一张图: path 是本地路径或照片id, time 是 "年月" 分组标题, section 是分组序号
 */
public class AlbumGridItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private String time;
	/**
	 * Stays 0 until setSection is called.
	 */
	private int section;
	private int authorId;

	public AlbumGridItem(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	/**
	 * 同一路径(照片id)的图视为同一项, 列表用 contains 去重
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof AlbumGridItem) {
			String other = ((AlbumGridItem) o).getPath();
			// A null path equals only another item that also has a null path.
			return path == null ? other == null : path.equals(other);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal paths give equal hashes, so items also work as HashSet or HashMap
		// keys.
		return path == null ? 0 : path.hashCode();
	}
}
