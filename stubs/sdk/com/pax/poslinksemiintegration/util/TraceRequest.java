// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poslinksemiintegration.util;

public class TraceRequest {
    private String ecrReferenceNumber;
    private String globalUid;

    public String getEcrReferenceNumber() { return ecrReferenceNumber; }
    public void setEcrReferenceNumber(String ecrReferenceNumber) { this.ecrReferenceNumber = ecrReferenceNumber; }
    public String getGlobalUid() { return globalUid; }
    public void setGlobalUid(String globalUid) { this.globalUid = globalUid; }
}
