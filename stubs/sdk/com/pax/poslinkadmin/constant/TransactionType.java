// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
// The index is the transaction-type code of the POSLink protocol; an index it does not hold gives UNKNOWN.
package com.pax.poslinkadmin.constant;

public enum TransactionType {
    UNKNOWN(""),
    SALE("01"),
    RETURN("02"),
    AUTH("03"),
    POSTAUTH("04"),
    FORCED("05"),
    ADJUST("06"),
    VOID("16");

    private final String index;

    TransactionType(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    public static TransactionType getValueByIndex(String index) {
        for (TransactionType type : values()) {
            if (type.index.equals(index)) return type;
        }
        return UNKNOWN;
    }
}
