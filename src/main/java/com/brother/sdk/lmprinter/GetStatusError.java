/*
 * Wraps an error code from a status request. Each code's ID is 20000 plus its declaration
 * position, so Timeout gives 20002, and reordering the constants changes the IDs.
 */
package com.brother.sdk.lmprinter;

public final class GetStatusError {
    public ErrorCode errorCode;

    public GetStatusError(ErrorCode error) {
        this.errorCode = error;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }

    /**
     * Describes error code.
     */
    public enum ErrorCode {
        NoError,
        PrinterNotFound,
        Timeout;

        public int getID() {
            return BaseID + ordinal();
        }
        private static int BaseID = 20000;
    }
}
