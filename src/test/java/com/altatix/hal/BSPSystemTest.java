/*
 * Checks BSPSystem's Ethernet helpers under Robolectric. Static and DHCP configuration are written
 * through the class and read back from Settings.System keys. Address validation is tried with edge
 * inputs. Connection state and lease details are driven by setting dhcp.eth0.* system properties.
 * setUp runs before each test, and every settings assertion reads through the same
 * ContentResolver.
 */
package com.altatix.hal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.SystemProperties;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BSPSystemTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The returned instance is discarded; the call runs before each test so that the static
        // methods exercised below run after BSPSystem has been handed the application.
        BSPSystem.getInstance(RuntimeEnvironment.getApplication());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Settings.System.getString gives null for a key never written, so an expected "" below proves
     * the key was written empty rather than left unset.
     */
    private String setting(String name) {
        return Settings.System.getString(resolver, name);
    }

    /**
     * The argument order matches setEthernetStatic: address, gateway, netmask, then the two DNS
     * servers.
     */
    private void assertFields(String ip, String gw, String mask, String dns1, String dns2) {
        assertEquals(ip, setting("eth_static_ip"));
        assertEquals(gw, setting("eth_static_gateway"));
        assertEquals(mask, setting("eth_static_netmask"));
        assertEquals(dns1, setting("eth_static_dns1"));
        assertEquals(dns2, setting("eth_static_dns2"));
    }

    @Test
    public void setEthernetStaticWritesFieldsAndSelectsStaticOnlyWhenAllValid() {
        assertTrue(BSPSystem.setEthernetStatic("192.168.1.10", "192.168.1.1", "255.255.255.0", "8.8.8.8", "8.8.4.4"));
        assertFields("192.168.1.10", "192.168.1.1", "255.255.255.0", "8.8.8.8", "8.8.4.4");
        assertEquals("1", setting("eth_use_static_ip"));

        // With dns2 empty the call still returns true and stores all five values, yet
        // eth_use_static_ip becomes "0". Selecting static mode needs every field valid, while
        // storing them does not.
        assertTrue(BSPSystem.setEthernetStatic("192.168.1.10", "192.168.1.1", "255.255.255.0", "8.8.8.8", ""));
        assertFields("192.168.1.10", "192.168.1.1", "255.255.255.0", "8.8.8.8", "");
        assertEquals("0", setting("eth_use_static_ip"));
    }

    @Test
    public void setEthernetDHCPEmptiesFieldsAndSelectsDhcp() {
        BSPSystem.setEthernetStatic("10.0.0.2", "10.0.0.1", "255.0.0.0", "10.0.0.1", "10.0.0.1");
        // Static values are written first so that clearing them can be observed; each key must end
        // as "", not null.
        assertTrue(BSPSystem.setEthernetDHCP());
        assertFields("", "", "", "", "");
        assertEquals("0", setting("eth_use_static_ip"));
    }

    @Test
    public void isValidIpAddressNeedsFourPartsAndTakesEmptyOnlyWhenAllowed() {
        assertTrue(BSPSystem.isValidIpAddress("192.168.0.1", false));
        // An empty string passes only through the second argument, and null is refused when that
        // argument is false.
        assertTrue(BSPSystem.isValidIpAddress("", true));
        assertFalse(BSPSystem.isValidIpAddress("", false));
        assertFalse(BSPSystem.isValidIpAddress(null, false));
        // Three octets fail, and so does a name with no dotted parts, so four dotted parts are
        // required.
        assertFalse(BSPSystem.isValidIpAddress("192.168.1", false));
        assertFalse(BSPSystem.isValidIpAddress("localhost", false));
    }

    @Test
    public void getConnectedOnlyWhenDhcpResultIsOk() {
        // With no result property set, the connection reads as down.
        assertFalse(BSPSystem.getConnected());
        SystemProperties.set("dhcp.eth0.result", "OK");
        assertTrue(BSPSystem.getConnected());
        SystemProperties.set("dhcp.eth0.result", "failed");
        assertFalse(BSPSystem.getConnected());
    }

    @Test
    public void getEthernetInfoFillsBuffersOnlyWhenConnected() {
        StringBuffer ip = new StringBuffer("old"), gw = new StringBuffer("old"), mask = new StringBuffer("old");
        StringBuffer dns1 = new StringBuffer("old"), dns2 = new StringBuffer("old");
        SystemProperties.set("dhcp.eth0.ipaddress", "10.1.2.3");
        SystemProperties.set("dhcp.eth0.gateway", "10.1.2.1");
        SystemProperties.set("dhcp.eth0.mask", "255.255.255.0");
        SystemProperties.set("dhcp.eth0.dns1", "10.1.2.53");
        SystemProperties.set("dhcp.eth0.dns2", "10.1.2.54");

        // While not connected the call returns false and empties all five buffers, dropping their
        // "old" text, even though the lease properties are already set; the concatenation below
        // checks all five at once.
        assertFalse(BSPSystem.getEthernetInfo(ip, gw, mask, dns1, dns2));
        assertEquals("", ip.toString() + gw + mask + dns1 + dns2);

        // Lower-case "ok" also counts as connected, so the result is compared with "OK" without
        // regard to case.
        SystemProperties.set("dhcp.eth0.result", "ok");
        assertTrue(BSPSystem.getEthernetInfo(ip, gw, mask, dns1, dns2));
        assertEquals("10.1.2.3", ip.toString());
        assertEquals("10.1.2.1", gw.toString());
        assertEquals("255.255.255.0", mask.toString());
        assertEquals("10.1.2.53", dns1.toString());
        assertEquals("10.1.2.54", dns2.toString());
    }
}
