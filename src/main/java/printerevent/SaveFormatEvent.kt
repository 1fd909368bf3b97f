/*
 * Event carrying a printFormat string for a printId and printSn.
 */
package printerevent

data class SaveFormatEvent(val printId: String, val printFormat: String, val printSn: String)
