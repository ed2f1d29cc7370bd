/*
 * Wraps WifiManager to read the current Wi-Fi IP and network id, and to disable and leave a
 * network.
 */
package com.solrolin.reposeours.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiAdmin {
    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        // The application context is used for the system service rather than the caller's context.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    //手机WiFi的IP地址
    public String getIpAddress() {
        int ip = getWifiInfo() == null ? 0 : getWifiInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    //当前连接的网络id
    public int getNetWordId() {
        // -1 is returned when no connection info is available.
        return getWifiInfo() == null ? -1 : getWifiInfo().getNetworkId();
    }

    //断开指定id的网络
    public void disConnectionWifi(int netId) {
        // The network is disabled before disconnecting from the current one.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }
}
