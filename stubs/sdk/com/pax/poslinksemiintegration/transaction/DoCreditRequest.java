// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poslinksemiintegration.transaction;

import com.pax.poslinkadmin.constant.TransactionType;
import com.pax.poslinkadmin.util.AmountRequest;
import com.pax.poslinksemiintegration.util.AccountRequest;
import com.pax.poslinksemiintegration.util.AvsRequest;
import com.pax.poslinksemiintegration.util.TraceRequest;
import com.pax.poslinksemiintegration.util.TransactionBehaviorRequest;

public class DoCreditRequest {
    private AmountRequest amountInformation;
    private TransactionType transactionType;
    private TraceRequest traceInformation;
    private TransactionBehaviorRequest transactionBehavior;
    private AccountRequest accountInformation;
    private AvsRequest avsInformation;

    public AmountRequest getAmountInformation() { return amountInformation; }
    public void setAmountInformation(AmountRequest amountInformation) { this.amountInformation = amountInformation; }
    public TransactionType getTransactionType() { return transactionType; }
    public void setTransactionType(TransactionType transactionType) { this.transactionType = transactionType; }
    public TraceRequest getTraceInformation() { return traceInformation; }
    public void setTraceInformation(TraceRequest traceInformation) { this.traceInformation = traceInformation; }
    public TransactionBehaviorRequest getTransactionBehavior() { return transactionBehavior; }
    public void setTransactionBehavior(TransactionBehaviorRequest transactionBehavior) { this.transactionBehavior = transactionBehavior; }
    public AccountRequest getAccountInformation() { return accountInformation; }
    public void setAccountInformation(AccountRequest accountInformation) { this.accountInformation = accountInformation; }
    public AvsRequest getAvsInformation() { return avsInformation; }
    public void setAvsInformation(AvsRequest avsInformation) { this.avsInformation = avsInformation; }
}
