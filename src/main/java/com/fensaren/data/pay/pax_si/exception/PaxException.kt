/*
 * A hierarchy of PAX terminal errors. Every subclass passes code and msg straight to PaxException,
 * which hands msg to RuntimeException as the message. Callers can catch PaxException for any
 * terminal failure, or a subclass for one case, and read code either way.
 */
package com.fensaren.data.pay.pax_si.exception

/**
 * A PAX terminal failure: the terminal's response code and message, or the app's own code ("1" no
 * usable response, "2" no terminal, "3" zero adjust refused, "4" instance lookup failed).
 */
open class PaxException(val code: String?, val msg: String?) : RuntimeException(msg)

/**
 * The subclasses add no fields or behaviour; only the type tells them apart.
 */
class PaxInitException(code: String?, msg: String?) : PaxException(code, msg)
class PaxNoTerminalException(code: String?, msg: String?) : PaxException(code, msg)
class PaxGetTerminalInstanceException(code: String?, msg: String?) : PaxException(code, msg)
class PaxAuthorizationException(code: String?, msg: String?) : PaxException(code, msg)
class PaxBatchCloseException(code: String?, msg: String?) : PaxException(code, msg)
class PaxTransactionVoidException(code: String?, msg: String?) : PaxException(code, msg)
class PaxTransactionReturnException(code: String?, msg: String?) : PaxException(code, msg)
/**
 * These two subclasses carry a number in their names but still keep whatever code the caller
 * passes.
 */
class Pax100003ErrorException(code: String?, msg: String?) : PaxException(code, msg)
class Pax100023ErrorException(code: String?, msg: String?) : PaxException(code, msg)
class PaxInsufficientFundUserDeclineException(code: String?, msg: String?) : PaxException(code, msg)
class PaxAbortedException(code: String?, msg: String?) : PaxException(code, msg)
class PaxTimeOutException(code: String?, msg: String?) : PaxException(code, msg)
class PaxOtherException(code: String?, msg: String?) : PaxException(code, msg)
class PaxRuntimeException(code: String?, msg: String?) : PaxException(code, msg)
class PaxExecutionException(code: String?, msg: String?) : PaxException(code, msg)
class PaxNotSupportAdjustZeroException(code: String?, msg: String?) : PaxException(code, msg)
