package com.cyraria.andriod.location;

/**
 * 	CellIDInfo.java
 * 
 *  Description: 基站信息类
 * 
 */
public class CellIDInfo {
	// 移动国家代码（中国的为460）
	public String mobileCountryCode;
	// 移动网络号码（中国移动的为00，中国联通申请的414为）
	public String mobileNetworkCode;
	// 基站编号
	public int cellId;
	// 地区编号
	public int locationAreaCode;
	// 信号的模式（有时获取不到）
	public String radioType;
}
