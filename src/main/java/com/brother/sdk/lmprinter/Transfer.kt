/*
 * Defines SummaryErrorCode values in the 100xx range, which condense per-item transfer results
 * into one outcome. Both makeSummaryCode overloads are exposed to Java as statics and delegate to
 * summarize or summarizeDetailed. Those make one pass over the collection, tracking hasSuccess and
 * hasFailure, then map the pair of flags to a code.
 */
package com.brother.sdk.lmprinter

class Transfer private constructor() {
    enum class SummaryErrorCode constructor(val id: Int) {
        /**
         * summarizeDetailed never returns InitializationFailed, InvalidArgument or UnknownError.
         */
        AllSuccess(10000), PartialSuccess(10001), AllFailed(10002), InitializationFailed(10003), InvalidArgument(
            10004
        ),
        UnknownError(10099);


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
                // When no failure predicate is given, isSuccessBlock runs twice for each element.
                for (result in array) {
                    if (isSuccessBlock(result)) {
                        hasSuccess = true
                    }
                    // A null isFailureBlock makes an element fail exactly when isSuccessBlock
                    // rejects it. A given predicate is used as it stands, so an element accepted
                    // by both marks both flags and gives PartialSuccess.
                    if (if (isFailureBlock != null) isFailureBlock(result) else !isSuccessBlock(
                            result
                        )
                    ) {
                        hasFailure = true
                    }
                }
                // For example, [true, false] gives PartialSuccess, [true, true] gives AllSuccess
                // and [false] gives AllFailed. An empty collection leaves both flags false and
                // also gives AllFailed.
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
