package common.core.app;

import android.content.Context;
import android.os.Build;

import core.base.app.AppFlags;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the app tells the servers about the device: its serial number, a client descriptor and
 * its IP address.
 */
public final class DeviceInfo {
    private static String serialNumber = "";

    private DeviceInfo() {
    }

    /** Reads the serial number; the platform gives "unknown" where the app may not read it. */
    @SuppressWarnings("deprecation")
    public static void init(Context context) {
        serialNumber = Build.UNKNOWN.equals(Build.SERIAL) ? "" : Build.SERIAL;
    }

    /** The device's serial number, "" when unknown. */
    public static String getSerialNumber() {
        if (serialNumber.isEmpty()) {
            init(null);
        }
        return serialNumber;
    }

    /** The token the servers know this device by: its serial number. */
    public static String getToken() {
        return getSerialNumber();
    }

    /** The client descriptor sent with a sign-up: platform, version, model and app version. */
    public static String getInfo() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; app " + AppFlags.getAppVersion();
    }

    /** The device's first non-loopback IPv4 (or IPv6) address, "" when none. */
    public static String getIPAddress(boolean ipv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == ipv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
