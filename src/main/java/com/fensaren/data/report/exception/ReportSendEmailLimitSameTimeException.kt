/*
 * An unchecked exception with no message; handlers recognise it by type.
 */
package com.fensaren.data.report.exception

class ReportSendEmailLimitSameTimeException : RuntimeException() {
}
