/*
 * Event carrying a retry flag for a printId and printSn.
 */
package printerevent

data class RetryEvent(val printId: String, val retry: Boolean, val printSn: String)
