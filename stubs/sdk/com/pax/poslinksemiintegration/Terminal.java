// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
// The card terminal is a plain in-memory device: it approves every credit request (sale, return,
// adjust, void) with the amounts the request carries, keeps each in Terminal.transactions, and
// closes the batch over what it has kept, so that a test can read what was charged.
package com.pax.poslinksemiintegration;

import com.pax.poscore.commsetting.CommunicationSetting;
import com.pax.poslinkadmin.constant.TransactionType;
import com.pax.poslinkadmin.util.AmountRequest;
import com.pax.poslinksemiintegration.batch.BatchCloseRequest;
import com.pax.poslinksemiintegration.batch.BatchCloseResponse;
import com.pax.poslinksemiintegration.manage.InitResponse;
import com.pax.poslinksemiintegration.transaction.DoCreditRequest;
import com.pax.poslinksemiintegration.transaction.DoCreditResponse;
import com.pax.poslinksemiintegration.util.AccountRequest;
import com.pax.poslinksemiintegration.util.TraceRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Unlike POSLink, whose Terminal sends each request to the PAX device that its communication
 * setting reaches, this stub contacts nothing: the setting shows up only in toString, and every
 * request is answered locally with code 000000.
 */
public class Terminal {
    public static final String SERIAL_NUMBER = "PAX-STANDIN-0001";

    /** A credit request the terminal approved, with what it answered. */
    public static class Transaction {
        public final TransactionType type;
        public final String amount;
        public final String tipAmount;
        public final String globalUid;
        public final String ecrReferenceNumber;

        Transaction(TransactionType type, String amount, String tipAmount, String globalUid, String ecrReferenceNumber) {
            this.type = type;
            this.amount = amount;
            this.tipAmount = tipAmount;
            this.globalUid = globalUid;
            this.ecrReferenceNumber = ecrReferenceNumber;
        }
    }

    /** Every approved credit request since the last batch close, in order. */
    public static final List<Transaction> transactions = Collections.synchronizedList(new ArrayList<>());
    /** Every batch the terminal closed. */
    public static final List<BatchCloseResponse> closedBatches = Collections.synchronizedList(new ArrayList<>());

    private final CommunicationSetting setting;
    private final TransactionApi transaction = new TransactionApi();
    private final BatchApi batch = new BatchApi();
    private final ManageApi manage = new ManageApi();

    Terminal(CommunicationSetting setting) {
        this.setting = setting;
    }

    public TransactionApi getTransaction() {
        return transaction;
    }

    public BatchApi getBatch() {
        return batch;
    }

    public ManageApi getManage() {
        return manage;
    }

    @Override
    public String toString() {
        return "Terminal{" + setting + "}";
    }

    private static String amountOrZero(String value) {
        return value == null || value.isEmpty() ? "0" : value;
    }

    public static class TransactionApi {
        /**
         * Approves every request in memory instead of asking a device; approvedAmount is amount
         * plus tip, so "1000" and "200" give "1200", and an amount that is not a whole number
         * makes Long.parseLong throw NumberFormatException.
         */
        public ExecutionResult<DoCreditResponse> doCredit(DoCreditRequest request) {
            AmountRequest amounts = request.getAmountInformation();
            TraceRequest trace = request.getTraceInformation();
            String globalUid = trace != null ? trace.getGlobalUid() : null;
            String amount = amounts != null ? amounts.getTransactionAmount() : null;
            // A void that names its transaction by globalUid and carries no amount voids that transaction's amount.
            if ((amount == null || amount.isEmpty()) && globalUid != null) {
                synchronized (transactions) {
                    for (Transaction t : transactions) {
                        if (globalUid.equals(t.globalUid)) amount = t.amount;
                    }
                }
            }
            amount = amountOrZero(amount);
            String tip = amountOrZero(amounts != null ? amounts.getTipAmount() : null);
            String approved = String.valueOf(Long.parseLong(amount) + Long.parseLong(tip));
            if (globalUid == null) globalUid = UUID.randomUUID().toString();
            String ecr = trace != null ? trace.getEcrReferenceNumber() : null;
            AccountRequest account = request.getAccountInformation();
            String cardNo = account != null && account.getAccount() != null ? account.getAccount() : "4111111111111111";
            String masked = "************" + cardNo.substring(Math.max(0, cardNo.length() - 4));
            TransactionType type = request.getTransactionType();
            transactions.add(new Transaction(type, amount, tip, globalUid, ecr));
            String hostRef = String.valueOf(transactions.size());
            DoCreditResponse response = new DoCreditResponse(
                    "000000", "APPROVED",
                    new DoCreditResponse.AccountInformation(masked, DoCreditResponse.CardType.VISA,
                            account != null ? DoCreditResponse.EntryMode.MANUAL : DoCreditResponse.EntryMode.CHIP),
                    new DoCreditResponse.AmountInformation(approved, tip),
                    new DoCreditResponse.HostInformation(hostRef, "A" + hostRef),
                    new DoCreditResponse.TraceInformation(globalUid, hostRef,
                            new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()), ecr),
                    DoCreditResponse.EdcType.CREDIT);
            return new ExecutionResult<>(true, response, "OK");
        }
    }

    public static class BatchApi {
        /**
         * Ignores the request and settles the kept transactions itself, with returns and voids
         * counting negative: a 1000 sale and a 500 return give a total of 500.
         */
        public ExecutionResult<BatchCloseResponse> batchClose(BatchCloseRequest request) {
            long total = 0;
            int count;
            synchronized (transactions) {
                count = transactions.size();
                for (Transaction t : transactions) {
                    long value = Long.parseLong(t.amount) + Long.parseLong(t.tipAmount);
                    total += t.type == TransactionType.RETURN || t.type == TransactionType.VOID ? -value : value;
                }
                transactions.clear();
            }
            BatchCloseResponse response = new BatchCloseResponse("000000", "OK", count, new BatchCloseResponse.TotalAmount(String.valueOf(total)));
            closedBatches.add(response);
            return new ExecutionResult<>(true, response, "OK");
        }
    }

    public static class ManageApi {
        /**
         * Gives fixed identity values rather than reading them from a device.
         */
        public ExecutionResult<InitResponse> init() {
            return new ExecutionResult<>(true,
                    new InitResponse("000000", "OK", SERIAL_NUMBER, "A920", "POSLink Stand-in", "1.0"), "OK");
        }
    }
}
