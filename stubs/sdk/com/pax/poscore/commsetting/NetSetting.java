// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poscore.commsetting;

import java.util.Objects;

public abstract class NetSetting extends CommunicationSetting {
    private String ip;
    private String port;
    private int timeout;

    protected NetSetting(String ip, String port, int timeout) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
    }

    public String getIp() { return ip; }
    public String getPort() { return port; }
    public int getTimeout() { return timeout; }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        NetSetting other = (NetSetting) o;
        return Objects.equals(ip, other.ip) && Objects.equals(port, other.port) && timeout == other.timeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), ip, port, timeout);
    }
}
