/*
 * Describes the local kindergarten table and carries one kindergarten record in memory.
 * COLUMN_NAME lists the column names in table order, and the int constants index into it.
 * CREATE_SQL is built from those same lookups, so the schema, the names and the indexes stay tied
 * together. Each record value has a getter and setter, and most also have a separate boolean
 * has-flag. The value setters never change those flags, so callers set them on their own. The
 * class holds no query or storage logic of its own.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 幼儿园信息表
 */
public class KindergartenModel implements BaseColumns, Serializable
{
	
	public static final String TABLE_NAME = "kindergarten_table";
	
	/**
	 * Column names in table order; the first is BaseColumns._ID, which is "_id". Each index
	 * constant below must equal the position of its name here, because CREATE_SQL fetches every
	 * name through those constants.
	 */
	public static final String[] COLUMN_NAME = { _ID, "kindergarten", "name",
			"phone", "adress", "logoUri", "details", "others", "mark",
			"areaCode", "sortLetters", "banner_uri" };
	/**
	 * Positions 0 to 11 into COLUMN_NAME, one per column; a new column means appending its name to
	 * the array and adding a constant with the next number, 12.
	 */
	public static final int ID = 0;
	public static final int KINDERGARTEN_ID = 1;
	public static final int NAME = 2;
	public static final int PHONE = 3;
	public static final int ADRESS = 4;
	public static final int LOGOURI = 5;
	public static final int DETAILS = 6;
	public static final int OTHERS = 7;
	public static final int KINDER_MARK = 8;
	public static final int AREA_CODE = 9;
	public static final int SORT_LETTER = 10;
	public static final int BANNER_URI = 11;
	
	/**
	 * Produces "CREATE TABLE IF NOT EXISTS kindergarten_table(_id INTEGER PRIMARY KEY,kindergarten
	 * INTEGER,name TEXT," and so on, ending "banner_uri INTEGER);"; only the last column has no
	 * trailing comma. Because of IF NOT EXISTS, running it on a database that already has the
	 * table changes nothing, so columns added here do not reach an existing table.
	 */
	public static final String CREATE_SQL = (
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(")
			.concat(COLUMN_NAME[ID]		 + " INTEGER PRIMARY KEY,").concat(
			 		COLUMN_NAME[KINDERGARTEN_ID]  + " INTEGER,").concat(
					COLUMN_NAME[NAME]	 + " TEXT,").concat(
					COLUMN_NAME[PHONE]	 + " TEXT,").concat(
					COLUMN_NAME[ADRESS]	 + " TEXT,").concat(
					COLUMN_NAME[LOGOURI] + " TEXT,").concat(
					COLUMN_NAME[DETAILS] + " TEXT,").concat(
					COLUMN_NAME[OTHERS]	 + " TEXT,").concat(
					COLUMN_NAME[KINDER_MARK]	 + " INTEGER,").concat(
					COLUMN_NAME[AREA_CODE]		+ " TEXT,").concat(
					COLUMN_NAME[SORT_LETTER]	+ " TEXT,").concat(
					COLUMN_NAME[BANNER_URI]	+ " INTEGER").concat(
					");");

	
	private int	 kindergartenId;	// 幼儿园 id
	/**
	 * Has-flags start false and change only through their own setHas setters; setKindergartenId
	 * and the other value setters leave them untouched.
	 */
	private boolean hasKindergartenId;
	private String name;			// 用名
	private boolean hasName;
	private String phone;			// 电话
	private boolean hasPhone;
	private String adress;			// 地址
	private boolean hasAddress;
	private String logoUri;			// 图片地址
	private boolean hasLogoUrl;
	private String details;			// 介绍
	private boolean hasDetails;
	private String others;			// 其它
	private boolean hasOthers;
	private int	 kinderMark;		// 标签
	private boolean hasMark;
	/**
	 * Unlike the other record values, areaCode and sortLetters have no has-flag beside them.
	 */
	private String areaCode;		// 地区码
    private String sortLetters; // 台头字母
    /**
     * Kept as an int, matching the INTEGER type CREATE_SQL gives the banner_uri column.
     */
    private int bannerUri;			//轮播图
	private boolean hasBannerUri;

	public int getKindergartenId()
	{
		return kindergartenId;
	}

	public void setKindergartenId(int kindergartenId)
	{
		this.kindergartenId = kindergartenId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getAdress()
	{
		return adress;
	}

	public void setAdress(String adress)
	{
		this.adress = adress;
	}

	public String getLogoUri()
	{
		return logoUri;
	}

	public void setLogoUri(String logoUri)
	{
		this.logoUri = logoUri;
	}

	public String getDetails()
	{
		return details;
	}

	public void setDetails(String details)
	{
		this.details = details;
	}

	public String getOthers()
	{
		return others;
	}

	public void setOthers(String others)
	{
		this.others = others;
	}

	public int getKinderMark()
	{
		return kinderMark;
	}

	/**
	 * Writes the value that getKinderMark returns.
	 */
	public void setKindMark(int kinderMark)
	{
		this.kinderMark = kinderMark;
	}
	
	

	/**
	 * Reads only the flag, not kindergartenId, so an id of 0 with the flag false can be told apart
	 * from an id of 0 with the flag true.
	 */
	public boolean isHasKindergartenId() {
	return hasKindergartenId;
}

public void setHasKindergartenId(boolean hasKindergartenId) {
	this.hasKindergartenId = hasKindergartenId;
}

public boolean isHasName() {
	return hasName;
}

public void setHasName(boolean hasName) {
	this.hasName = hasName;
}

public boolean isHasPhone() {
	return hasPhone;
}

public void setHasPhone(boolean hasPhone) {
	this.hasPhone = hasPhone;
}

public boolean isHasAddress() {
	return hasAddress;
}

public void setHasAddress(boolean hasAddress) {
	this.hasAddress = hasAddress;
}

public boolean isHasLogoUrl() {
	return hasLogoUrl;
}

public void setHasLogoUrl(boolean hasLogoUrl) {
	this.hasLogoUrl = hasLogoUrl;
}

public boolean isHasDetails() {
	return hasDetails;
}

public void setHasDetails(boolean hasDetails) {
	this.hasDetails = hasDetails;
}

public boolean isHasOthers() {
	return hasOthers;
}

public void setHasOthers(boolean hasOthers) {
	this.hasOthers = hasOthers;
}

public boolean isHasMark() {
	return hasMark;
}

public void setHasMark(boolean hasMark) {
	this.hasMark = hasMark;
}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getBannerUri() {
		return bannerUri;
	}

	public void setBannerUri(int bannerUri) {
		this.bannerUri = bannerUri;
	}

	public boolean isHasBannerUri() {
		return hasBannerUri;
	}

	public void setHasBannerUri(boolean hasBannerUri) {
		this.hasBannerUri = hasBannerUri;
	}
}
