// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poscore.commsetting;

public class TcpSetting extends NetSetting {
    public TcpSetting(String ip, String port, int timeout) {
        super(ip, port, timeout);
    }
}
