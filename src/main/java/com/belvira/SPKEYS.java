package com.belvira;

/**
 * Names of the values kept with SharedPreferencesHelper. Each key always holds one value type.
 * The names are stored on the device, so they must not change.
 */
public final class SPKEYS {
	public static final String ORDER_toggle_select_sended = "ORDER_toggle_select_sended";
	public static final String autoSyncTime = "autoSyncTime";
	public static final String autoSyncUse = "autoSyncUse";
	public static final String changeProductPrice = "changeProductPrice";
	public static final String companyName = "companyName";
	public static final String currency = "currency";
	public static final String current_language = "current_language";
	public static final String current_manager_login = "current_manager_login";
	public static final String customerCreate = "customerCreate";
	public static final String customer_info_address = "customer_info_address";
	public static final String customer_info_debit = "customer_info_debit";
	public static final String customer_info_discount = "customer_info_discount";
	public static final String customer_info_info = "customer_info_info";
	public static final String customer_info_lastOrder = "customer_info_lastOrder";
	public static final String defaultLan = "defaultLan";
	public static final String defaultLat = "defaultLat";
	public static final String default_route_id = "default_route_id";
	public static final String isFirstTime = "isFirstTime";
	public static final String license = "license";
	public static final String lockScreenAfter = "lockScreenAfter";
	public static final String orderDueDayCount = "orderDueDayCount";
	public static final String selectedCountryCode = "selectedCountryCode";
	// Base address of the server, e.g. "http://127.0.0.1:8080" for a local test server.
	public static final String serverURL = "serverURL";
	public static final String useOpenOrder = "useOpenOrder";
	public static final String usersList = "usersList";
	public static final String versionCode = "versionCode";

	private SPKEYS() {
	}
}
