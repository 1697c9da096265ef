/*
 * Reads device identifiers used to build a payment ID: the Wi-Fi manager's MAC, the MAC files of
 * eth0 and wlan0 read through a shell cat, and the ro.serialno system property read by reflection.
 * Each reader prints and swallows its failures and returns null, or an empty string for the
 * serial, instead of throwing.
 */
package com.evledex.bridge.xiaomi;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

public final class DeviceUtil {

    public static String getWifiMacAddress(Context context) {
        String macAddress = null;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Null is returned when the Wi-Fi service or its connection info is unavailable.
        if (manager != null && manager.getConnectionInfo() != null) {
            macAddress = manager.getConnectionInfo().getMacAddress();
        }
        return macAddress;
    }
    
    public static String getEthernetMac() {
        String macSerial = null;
        String str = "";
        try {
            // Only the first line of the command output is kept, trimmed; the result stays null if
            // the file gives no output or the process cannot be started.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            while (null != str) {
            	str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }
    
    public static String getWlanMac() {
        String macSerial = null;
        String str = "";
        try {
            // Same steps as getEthernetMac, but for the wlan0 interface file.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            while (null != str) {
            	str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    public static String getSerialNumber() {
        String serial = "";
        try {
        	// Any reflection failure is printed and leaves the empty-string default.
        	Class<?> c =Class.forName("android.os.SystemProperties");
        	Method get =c.getMethod("get", String.class);
        	serial = (String)get.invoke(c, "ro.serialno"); 
        }catch (Exception ex){
        	ex.printStackTrace();
        }
        return serial;
    }
}
