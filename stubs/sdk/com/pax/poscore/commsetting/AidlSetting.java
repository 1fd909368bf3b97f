// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poscore.commsetting;

public class AidlSetting extends CommunicationSetting {
    @Override
    public boolean equals(Object o) {
        return o instanceof AidlSetting;
    }

    @Override
    public int hashCode() {
        return AidlSetting.class.hashCode();
    }
}
