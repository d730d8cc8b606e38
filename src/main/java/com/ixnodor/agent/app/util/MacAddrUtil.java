/*
 * Finds a MAC address for the device by trying three sources in turn: the Wi-Fi connection info,
 * the network interface list, and the wlan0 address file read through a shell command. A null
 * result or the placeholder 02:00:00:00:00:00 moves the search on to the next source. If every
 * source fails, or the last one yields an empty value, the all-zero address is returned, so
 * callers never get null or empty.
 */
package com.ixnodor.agent.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * mac地址获取
 *
 */
public class MacAddrUtil {
	/**
	 * 通过WifiManager的getConnectionInfo()获取mac地址，需要ACCESS_WIFI_STATE权限
	 */
	private static String getMacAddrFromWifiInfo(Context context) {
		String macAddr = null; 
		try {
			// 判断是否授权 ACCESS_WIFI_STATE权限
			boolean isGranted = (context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE",
							context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
			if (isGranted) {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				if (wifiInfo != null)
					macAddr = wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
			// 获取异常直接返回null
			macAddr = null;
		}
		return macAddr;
	}

	/**
	 * 读取/sys/class/net/wlan0/address获取Mac地址
	 */
	private static String getMacAddrFromProperty() {
		String str = "";
		String macSerial = null;
		Process pp = null;
		LineNumberReader input = null;
		try {
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);
			// Only the first line of output is used. If the command ends before printing a line,
			// the result is null.
			while (macSerial == null){
				str = input.readLine();
				if (str == null){
					break;
				}
				macSerial = str.trim();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception ignored) {
				}
			}
			if (pp != null) {
				pp.destroy();
			}
		}
		return macSerial;
	}

	/**
	 * 遍历循环所有的网络接口，找到指定名称的接口；找不到时返回最后一个有硬件地址的接口的mac
	 */
	private static String getMacAddrFromNetworkInterface(String interface_name) {
		try {
			String macStr = null;
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				byte[] macBytes = nif.getHardwareAddress();
				// Interfaces that report no hardware address are skipped.
				if (macBytes == null || macBytes.length == 0){
					continue;
				}
				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two uppercase hex digits and a colon, and the trailing
					// colon is removed below; bytes 0A and FF give 0A:FF.
					res1.append(String.format("%02X:", b));
				}

				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				macStr = res1.toString();
				// If no interface has the requested name, the loop finishes and returns the last
				// interface that had an address rather than null.
				if (nif.getName().equals(interface_name)) {
					return macStr;
				}
			}
			return macStr;
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static String getLocalMacAddress(Context context) {
		// 正常来说，通过WifiManager的getConnectionInfo()获取
		String mac = getMacAddrFromWifiInfo(context);
		// 拿不到mac，或者拿到的是系统返回的默认值02:00:00:00:00:00，换一种方式获取
		if (mac == null || mac.equals("02:00:00:00:00:00")) {
			//通过java.net.NetworkInterface获取wlan0的Mac地址
			mac = getMacAddrFromNetworkInterface("wlan0");

			// 从上面获取失败，最后去读/sys/class/net/wlan0/address
			if (mac == null || mac.equals("02:00:00:00:00:00")) {
				mac = getMacAddrFromProperty();
			}
		}
		if (TextUtils.isEmpty(mac)) {
			mac = "00:00:00:00:00:00";
		}

		return mac;
	}
}
