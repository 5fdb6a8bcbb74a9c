/*
 * Holds string codes compared against server responses, a group of short string values, and the
 * WeChat Pay app ID.
 */
package com.example.qwanapp.pb;

public class ErrorCodeConst
{

	//通用错误
	public final static  String ResponseSucceed= "1";		//成功
	public final static  String ResponseFailure = "2";		//失败
	
	public final static  String usernameorpassworderror= "0"; 	
	public final static  String D= "d";
	/**
	 * WORKDAY and EVERYDAY have the same values as ResponseFailure and ResponseSucceed, so the
	 * constant name, not the value, shows which meaning applies.
	 */
	public final static  String WORKDAY= "2";
	public final static  String H= "h";
	public final static  String EVERYDAY= "1";
	public final static  String MDAYTOFDAY= "4";
	public final static  String HOLIDAY= "3";
	public final static  String T= "t";
	public final static  String DEFINED= "5";
	public final static  String P= "p";
	
	
	public final static String WXPAYID = "YOUR_WECHAT_APP_ID"; //微信appID
	

	
}
