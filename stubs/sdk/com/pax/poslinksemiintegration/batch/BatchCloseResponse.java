// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poslinksemiintegration.batch;

public class BatchCloseResponse {
    /** The batch's totals by card kind, in cents. */
    public static class TotalAmount {
        private final String creditAmount;

        public TotalAmount(String creditAmount) {
            this.creditAmount = creditAmount;
        }

        public String creditAmount() { return creditAmount; }
    }

    private final String responseCode;
    private final String responseMessage;
    private final int transactionCount;
    private final TotalAmount totalAmount;

    public BatchCloseResponse(String responseCode, String responseMessage, int transactionCount, TotalAmount totalAmount) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.transactionCount = transactionCount;
        this.totalAmount = totalAmount;
    }

    public String responseCode() { return responseCode; }
    public String responseMessage() { return responseMessage; }
    public int transactionCount() { return transactionCount; }
    public TotalAmount totalAmount() { return totalAmount; }
}
