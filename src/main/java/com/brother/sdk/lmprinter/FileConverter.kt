/*
 * Defines the file-conversion error codes as fixed offsets from one shared base, so the four ids
 * run from 30200 to 30203.
 */
package com.brother.sdk.lmprinter

class FileConverter {
    companion object {
        /**
         * Changing this base shifts all four ErrorCode ids together.
         */
        val errorCodeBase: Int = 30200
    }

    /**
     * Each code is errorCodeBase plus an offset, e.g. IOError = 30200 + 3 = 30203.
     */
    enum class ErrorCode(val id: Int) {
        NoError(com.brother.sdk.lmprinter.FileConverter.Companion.errorCodeBase + 0),
        FileNotFound(com.brother.sdk.lmprinter.FileConverter.Companion.errorCodeBase + 1),
        UnexpectedFileFormat(com.brother.sdk.lmprinter.FileConverter.Companion.errorCodeBase + 2),
        IOError(com.brother.sdk.lmprinter.FileConverter.Companion.errorCodeBase + 3);
    }
}
