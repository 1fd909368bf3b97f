/*
 * Holds the result codes for template removal: per-item ErrorCode values in the 211xx range and
 * SummaryErrorCode values in the 210xx range. The summary codes condense a collection of per-item
 * results into one outcome. Both makeSummaryCode overloads are exposed to Java as statics and
 * delegate to summarize or summarizeDetailed. Those make one pass over the collection, setting two
 * flags.
 */
package com.brother.ptouch.sdk

class RemoveTemplate private constructor() {
    enum class ErrorCode constructor(val id: Int) {
        /**
         * NoError is 21100 and the codes after it count up by one, while UnknownError stands apart
         * at 21199.
         */
        NoError(21100),
        Unsupported(21101),
        KeyNotFound(21102),
        ConnectionFailed(21103),
        UnresponsiveState(21104),
        Aborted(21105),
        MissingCredential(21106),
        InvalidCredential(21107),
        ExpiredCredential(21108),
        MismatchedCredentialFormat(21109),
        UnknownError(21199);
    }

    enum class SummaryErrorCode constructor(val id: Int) {
        AllSuccess(21000), PartialSuccess(21001), AllFailed(21002), InitializationFailed(21003), InvalidArgument(
            21004
        ),
        UnknownError(21099);


        companion object {
            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (element: T) -> Boolean
            ): SummaryErrorCode {
                return summarize(array, isSuccessBlock)
            }

            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (element: T) -> Boolean,
                isFailureBlock: (element: T) -> Boolean
            ): SummaryErrorCode {
                return summarizeDetailed(array, isSuccessBlock, isFailureBlock)
            }

            fun <T> summarize(
                array: Collection<T>,
                isSuccessBlock: (element: T) -> Boolean
            ): SummaryErrorCode {
                return summarizeDetailed(array, isSuccessBlock, null)
            }

            fun <T> summarizeDetailed(
                array: Collection<T>,
                isSuccessBlock: (element: T) -> Boolean,
                isFailureBlock: ((element: T) -> Boolean)?
            ): SummaryErrorCode {
                var hasSuccess = false
                var hasFailure = false
                for (result in array) {
                    if (isSuccessBlock(result)) {
                        hasSuccess = true
                    }
                    // Without a failure predicate, failure means not-success, so each element
                    // counts as exactly one of the two. A given predicate replaces that test, so
                    // an element may count as both or as neither.
                    if (isFailureBlock?.invoke(result) ?: (!isSuccessBlock(result))) {
                        hasFailure = true
                    }
                }
                // For example, [ok, ok, fail] gives PartialSuccess and [ok, ok] gives AllSuccess.
                // Both no-success branches return AllFailed, so an empty collection, or one whose
                // elements match neither predicate, also gives AllFailed.
                return if (hasSuccess) {
                    if (hasFailure) {
                        PartialSuccess
                    } else {
                        AllSuccess
                    }
                } else {
                    if (hasFailure) {
                        AllFailed
                    } else {
                        AllFailed
                    }
                }
            }
        }
    }
}
