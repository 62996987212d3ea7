/*
 * Plain bean with the consignee's name, phone, address and extra description, the same four fields
 * that AlbumOrderDetailModel carries.
 */
package com.evtenor.model;

/**
 * 相册订单的收货地址
 */
public class DeliveryAddressModel {
	private String consigneeName;
	/**
	 * The phone number is free text; nothing here validates it or any other field.
	 */
	private String consigneeTel;
	private String consigneeAddress;
	private String consigneeDesc;

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getConsigneeTel() {
		return consigneeTel;
	}

	public void setConsigneeTel(String consigneeTel) {
		this.consigneeTel = consigneeTel;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	public String getConsigneeDesc() {
		return consigneeDesc;
	}

	public void setConsigneeDesc(String consigneeDesc) {
		this.consigneeDesc = consigneeDesc;
	}
}
