// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poslinksemiintegration.transaction;

public class DoCreditResponse {
    public enum CardType { VISA, MASTERCARD, AMEX, DISCOVER, OTHER }

    public enum EntryMode { MANUAL, SWIPE, CHIP, CONTACTLESS }

    public enum EdcType { CREDIT, DEBIT }

    public static class AccountInformation {
        private final String account;
        private final CardType cardType;
        private final EntryMode entryMode;

        public AccountInformation(String account, CardType cardType, EntryMode entryMode) {
            this.account = account;
            this.cardType = cardType;
            this.entryMode = entryMode;
        }

        public String account() { return account; }
        public CardType cardType() { return cardType; }
        public EntryMode entryMode() { return entryMode; }
    }

    public static class AmountInformation {
        private final String approvedAmount;
        private final String tipAmount;

        public AmountInformation(String approvedAmount, String tipAmount) {
            this.approvedAmount = approvedAmount;
            this.tipAmount = tipAmount;
        }

        public String approvedAmount() { return approvedAmount; }
        public String tipAmount() { return tipAmount; }
    }

    public static class HostInformation {
        private final String hostReferenceNumber;
        private final String authorizationCode;

        public HostInformation(String hostReferenceNumber, String authorizationCode) {
            this.hostReferenceNumber = hostReferenceNumber;
            this.authorizationCode = authorizationCode;
        }

        public String hostReferenceNumber() { return hostReferenceNumber; }
        public String authorizationCode() { return authorizationCode; }
    }

    public static class TraceInformation {
        private final String globalUid;
        private final String sn;
        private final String timeStamp;
        private final String ecrReferenceNumber;

        public TraceInformation(String globalUid, String sn, String timeStamp, String ecrReferenceNumber) {
            this.globalUid = globalUid;
            this.sn = sn;
            this.timeStamp = timeStamp;
            this.ecrReferenceNumber = ecrReferenceNumber;
        }

        public String globalUid() { return globalUid; }
        public String sn() { return sn; }
        public String timeStamp() { return timeStamp; }
        public String ecrReferenceNumber() { return ecrReferenceNumber; }
    }

    private final String responseCode;
    private final String responseMessage;
    private final AccountInformation accountInformation;
    private final AmountInformation amountInformation;
    private final HostInformation hostInformation;
    private final TraceInformation traceInformation;
    private final EdcType edcType;

    public DoCreditResponse(String responseCode, String responseMessage, AccountInformation accountInformation,
                            AmountInformation amountInformation, HostInformation hostInformation,
                            TraceInformation traceInformation, EdcType edcType) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.accountInformation = accountInformation;
        this.amountInformation = amountInformation;
        this.hostInformation = hostInformation;
        this.traceInformation = traceInformation;
        this.edcType = edcType;
    }

    public String responseCode() { return responseCode; }
    public String responseMessage() { return responseMessage; }
    public AccountInformation accountInformation() { return accountInformation; }
    public AmountInformation amountInformation() { return amountInformation; }
    public HostInformation hostInformation() { return hostInformation; }
    public TraceInformation traceInformation() { return traceInformation; }
    public EdcType edcType() { return edcType; }
}
