// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poslinksemiintegration.batch;

public class BatchCloseResponse {
    private final String responseCode;
    private final String responseMessage;
    private final int transactionCount;
    private final String totalAmount;

    public BatchCloseResponse(String responseCode, String responseMessage, int transactionCount, String totalAmount) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.transactionCount = transactionCount;
        this.totalAmount = totalAmount;
    }

    public String responseCode() { return responseCode; }
    public String responseMessage() { return responseMessage; }
    public int transactionCount() { return transactionCount; }
    public String totalAmount() { return totalAmount; }
}
