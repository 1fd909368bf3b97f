// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poslinksemiintegration.util;

public class TransactionBehaviorRequest {
    private String forceDuplicate;

    public String getForceDuplicate() { return forceDuplicate; }
    public void setForceDuplicate(String forceDuplicate) { this.forceDuplicate = forceDuplicate; }
}
