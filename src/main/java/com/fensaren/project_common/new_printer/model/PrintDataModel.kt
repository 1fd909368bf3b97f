/*
 * Holds one print job as order ids, raw bytes and optional callback data, matched by task id and
 * ordered by timestamp.
 */
package com.fensaren.project_common.new_printer.model

data class PrintDataModel(
    val orderId: String? = "",
    val subOrderId: String? = "",
    val data: ByteArray? = null,
    val customData: Any? = null,//用于一些特殊打印回调数据
    val isPrintContent: Boolean = true,
    val printerTaskId: String? = "",
    val addTimestamp: Long? = 0,
    val copyData: ByteArray? = null
) : Comparable<PrintDataModel> {
    /**
     * Equality and the hash use printerTaskId alone, so two jobs with different data but the same
     * id count as one.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PrintDataModel) {
            return false
        }
        return other.printerTaskId == printerTaskId
    }

    override fun hashCode(): Int {
        return printerTaskId.hashCode()
    }

    override fun toString(): String {
        return "$printerTaskId    orderId   $orderId"
    }

    override fun compareTo(other: PrintDataModel): Int {
        // The same id gives 0; otherwise timestamps compare, so 100 against 200 gives -1, and a
        // null on either side also gives -1.
        return if (this.printerTaskId == other.printerTaskId) 0 else {
            (addTimestamp ?: return -1).compareTo(other.addTimestamp ?: return -1)
        }
    }


}
