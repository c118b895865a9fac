/*
 * Names of the POST form fields and JSON keys shared by the server requests and responses.
 * Examples are KEY_status, the success flag read from customer save responses, and the date and
 * order-type keys sent by the grouped-orders query.
 */
package com.belvira.sync;

public class URLFields {
	/**
	 * Read as a boolean from customer save responses; false leaves the batch to be sent again.
	 */
	public static String KEY_status = "status";
	public static String KEY_massege = "message";
	public static String KEY_username = "LoginForm[username]";
	public static String KEY_password = "LoginForm[password]";
	public static String KEY_MacAddress = "MacAddress";
	public static String KEY_token = "ACCESS_TOKEN";
	public static String KEY_loginType = "loginType";
	public static String KEY_ToUpdate = "toupdate";
	public static String KEY_gcmRegisterId = "gcmRegisterId";
	public static String KEY_lastLatLan = "lastLatLan";
	public static String KEY_DateFrom = "DateFrom";
	public static String KEY_DateTo = "DateTo";
	public static String KEY_DateIsDue = "DateIsDue";
	public static String KEY_OrderType = "OrderType";
	public static String KEY_idCustomer= "idCustomer";
	public static String KEY_idOrder= "idOrder";
}
