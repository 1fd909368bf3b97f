/*
 * Wraps an error code from opening a channel. Each code's ID is 30000 plus its declaration
 * position, so InsufficientPermissions gives 30003, and reordering the constants changes the IDs.
 */
package com.brother.sdk.lmprinter;

public final class OpenChannelError {
    public ErrorCode errorCode;

    public OpenChannelError(ErrorCode error) {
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
        OpenStreamFailure,
        Timeout,
        InsufficientPermissions;

        public int getID() {
            return BaseID + ordinal();
        }
        private static int BaseID = 30000;
    }
}
