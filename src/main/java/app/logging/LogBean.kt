/*
 * Holds one log record's fields; id defaults to a dash, store to empty.
 */
package app.logging

data class LogBean(
	val id: String = "-",
	val actionName: String,
	val userId: String,
	val shopId: String,
	val store: String = "",
	val countryCode: String,
	val date: String? = "",
	val xid: String? = "",
	val data: Any? = null,
)
