/*
 * Holds app-wide constants: the app id sent with requests, the WeChat share id and link, and the
 * upgrade version code.
 */
package com.rennonix.dunkeng;

public class Config {
	// 正式
	public static final boolean DEBUG = false;
	// 所有的基础数字都是10 进制的
	public static final String APPID = "15";
	/**
	 * 微信
	 */
	public static final String WX_APPID = "YOUR_WX_APPID";
	/**
	 * 微信分享点击 跳转地址
	 */
	public static final String WX_CONTENTURL = "http://share.example";
	
	//===============不要编辑下面的内容=======================
	/**
	 * 升级时，版本号
	 */
	public static final String version_code = "11";
	
}
