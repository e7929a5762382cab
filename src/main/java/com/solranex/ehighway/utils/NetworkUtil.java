/*
 * Answers two connectivity questions: whether Wi-Fi is associated with an access point, and
 * whether any active network is available.
 */
package com.solranex.ehighway.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {
	/**
	 * 判断是否连接WIFI
	 */
	public boolean is_wifi(Context context){
		// Only a non-null BSSID in the current Wi-Fi connection info makes this true.
		boolean flag=false;
		//取得WIFI管理器
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		//通过WIFI管理器取得连接信息
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		//如果WIFI开启并且连接上网络
		if (wifiInfo.getBSSID() != null){
			flag =true;
		}
		return flag;
	}
	/**
	 * 判断网络连接
	 * 
	 * @return 有网络连接返回true，没有网络连接返回false
	 */
	public static boolean checkNet(Context context) {
		boolean bisConnFlag = false;
		// Uses the application context; a missing manager or no active network both yield false.
		ConnectivityManager conManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null) {
				bisConnFlag = network.isAvailable();
			}
		}
		return bisConnFlag;
	}
}
