/*
 * Stores Ethernet settings into Android system settings and reads the current DHCP lease from
 * system properties. setEthernetStatic and setEthernetDHCP fill shared static fields, and
 * updateEthDevInfo then writes all five into Settings.System. It chooses static mode only when
 * every field passes isValidIpAddress, and DHCP mode otherwise. Writing needs the context stored
 * by getInstance. getEthernetInfo copies the lease properties into caller buffers only when the
 * DHCP result property reads "ok".
 */
package com.altatix.hal;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.net.InetAddress;

public class BSPSystem {
    private static String BSP_VERSION = "BSP_20140219";
    private static String LOG_TAG = "BSPSystem";

    private static final String DHCP_RESULT = "dhcp.eth0.result";
    private static final String DHCP_DNS1 = "dhcp.eth0.dns1";
    private static final String DHCP_DNS2 = "dhcp.eth0.dns2";
    private static final String DHCP_GATEWAY = "dhcp.eth0.gateway";
    private static final String DHCP_IP = "dhcp.eth0.ipaddress";
    private static final String DHCP_MASK = "dhcp.eth0.mask";

    private static String m_ipAddress = "";
    private static String m_gateway = "";
    private static String m_netmask = "";
    private static String m_dns1 = "";
    private static String m_dns2 = "";

    private static BSPSystem instance = new BSPSystem();
    private static Context mContext = null;

    /**
     * Keeps only the first non-null context, ignores any later one, and returns the same shared
     * instance every time.
     */
    public static BSPSystem getInstance(Context context) {
	Log.d(LOG_TAG, "BSP version: " + BSP_VERSION ); 

	if (null == mContext && null != context) {
            mContext = context;
        }
        return instance;
    }


    /**
     * Null or empty input returns allowEmptyValue. Anything else needs exactly three dots and must
     * then be accepted by InetAddress, where any exception counts as invalid. For example,
     * "10.0.0" has two dots and returns false without a lookup, while a three-dot name that is not
     * numeric goes to a name lookup.
     */
    public static boolean isValidIpAddress(String ipAddress, boolean allowEmptyValue) {
        if (ipAddress == null || ipAddress.length() == 0) {
            return allowEmptyValue;
        }

        int dotCount = 0;
        for (int i = 0; i < ipAddress.length(); i++) {
            if ('.' == ipAddress.charAt(i))
                dotCount ++;
        }

        if (dotCount != 3) {
            return false;
        }

        InetAddress ia = null;
	try {
            ia = InetAddress.getByName(ipAddress);
        } catch (Throwable ex) {
        }
        return ia != null;
     }
        
    /**
     * Every field must be a valid, non-empty address. The checks do not stop early, and a single
     * failure among the five makes the result false.
     */
    private static boolean validateIpConfigFields() {
        boolean errors = false;

        if (!isValidIpAddress(m_ipAddress, false)) {
            errors  = true;
        }

        if (!isValidIpAddress(m_gateway, false)) {
            errors  = true;
        }

        if (!isValidIpAddress(m_netmask, false)) {
            errors  = true;
        }

        if (!isValidIpAddress(m_dns1, false)) {
            errors  = true;
        }

        if (!isValidIpAddress(m_dns2, false)) {
            errors  = true;
        }

        return !errors;
    }

    /**
     * Stores the five values before validating them, so invalid or empty values are still written.
     * The mode flag becomes "1" only when all five validate, and the method returns true in every
     * case.
     */
    public static boolean updateEthDevInfo() {

        Settings.System.putString(mContext.getContentResolver(), "eth_static_ip", m_ipAddress );
        Settings.System.putString(mContext.getContentResolver(), "eth_static_netmask", m_netmask);
        Settings.System.putString(mContext.getContentResolver(), "eth_static_gateway", m_gateway);
        Settings.System.putString(mContext.getContentResolver(), "eth_static_dns1", m_dns1);
        Settings.System.putString(mContext.getContentResolver(), "eth_static_dns2", m_dns2);

        if (validateIpConfigFields()) {
            Log.d(LOG_TAG, "Set net mode STATIC");  
            Settings.System.putString(mContext.getContentResolver(), "eth_use_static_ip", "1" );
        } else {
            Log.d(LOG_TAG, "Set net mode DHCP." );  
            Settings.System.putString(mContext.getContentResolver(), "eth_use_static_ip", "0" );
        } 
        return true;
    }


    /**
     * A blank dns2 alone fails validation, so the device is set to DHCP mode even though the other
     * four values are still stored.
     */
    public static boolean setEthernetStatic(String ip, String gw, String mask, String dns1, String dns2) {
        m_ipAddress = ip;
        m_gateway = gw;
        m_netmask = mask;
        m_dns1 = dns1;
        m_dns2 = dns2;

	return updateEthDevInfo();
    }

    /**
     * Empty strings fail validation because empty values are not allowed here, and that failure is
     * what selects DHCP mode.
     */
    public static boolean setEthernetDHCP() {
        m_ipAddress = "";
        m_gateway = "";
        m_netmask = "";
        m_dns1 = "";
        m_dns2 = "";

        return updateEthDevInfo();
    }

    /**
     * Counts as connected only when the dhcp.eth0.result property equals "ok", ignoring case.
     */
    public static boolean getConnected() {
        String result = SystemProperties.get(DHCP_RESULT);
        if (result != null && result.equalsIgnoreCase("ok") ) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean getEthernetInfo(StringBuffer ip, StringBuffer gw, StringBuffer mask, StringBuffer dns1, StringBuffer dns2) {
        // Initial output paramters
        ip.setLength(0);
        gw.setLength(0);
        mask.setLength(0);
        dns1.setLength(0);
        dns2.setLength(0);

        String ipAddress = "";
        String gateway = "";
        String msk = "";
        String ndns1 = "";
        String ndns2 = "";

        if (!getConnected() ) {
            Log.d(LOG_TAG, "Ethernet is not ready for DHCP, after 1 second ");
            return false;
        }

        ipAddress = SystemProperties.get(DHCP_IP);
        gateway = SystemProperties.get(DHCP_GATEWAY);
        ndns1 = SystemProperties.get(DHCP_DNS1);
        ndns2 = SystemProperties.get(DHCP_DNS2);
        msk = SystemProperties.get(DHCP_MASK);

        // An empty property leaves its buffer empty rather than holding a placeholder.
        if (ipAddress.length() != 0) {
            ip.append(ipAddress);
        }

        if (gateway.length() != 0) {
            gw.append(gateway);
        }

        if (msk.length() != 0) {
            mask.append(msk);
        }

        if (ndns1.length() != 0) {
            dns1.append(ndns1);
        }

        if (ndns2.length() != 0) {
            dns2.append(ndns2);
        }

        return true;
    }
}
