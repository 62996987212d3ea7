/*
 * Plain serializable holder of a city code, a school kid and an absolute file path; it defines no
 * table and has only getters and setters.
 */
package com.evtenor.dao.model;

import java.io.Serializable;

/**
 * 样例 app 留言信息包下存放记录的信息模板
 * @remark 这个类的属性必须实现 Serializable 接口以保证能够持久化
 */
public class MatchModel implements Serializable
{

	/**
	 * Fixed version id for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;
	private String cityCode;			// 城市代码
	private int kid;					// 学校 kid
	private String matchPath;			// 文件绝对路径
	
	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public int getKid() {
		return kid;
	}

	public void setKid(int kid) {
		this.kid = kid;
	}

	public String getMatchPath() {
		return matchPath;
	}

	public void setMatchPath(String matchPath) {
		this.matchPath = matchPath;
	}
	
}
