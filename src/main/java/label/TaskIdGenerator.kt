/*
 * Generates string IDs for five request kinds. Each ID is a fixed prefix for its kind followed by
 * part of a random UUID with the dashes removed.
 */
package label

import java.util.UUID

object TaskIdGenerator {
    fun newRequestId(): String {
        val raw = UUID.randomUUID().toString().replace("-", "")
        // The dashless UUID has 32 characters, so substring(10) keeps the last 22, and every ID is
        // its prefix plus those 22.
        val suffix = raw.substring(10)
        return "11111#5555" + suffix
    }

    fun newStatusId(): String {
        val raw = UUID.randomUUID().toString().replace("-", "")
        val suffix = raw.substring(10)
        return "11111#6666" + suffix
    }

    fun newCancelId(): String {
        val raw = UUID.randomUUID().toString().replace("-", "")
        val suffix = raw.substring(10)
        return "11111#7777" + suffix
    }

    fun newPrintId(): String {
        val raw = UUID.randomUUID().toString().replace("-", "")
        val suffix = raw.substring(10)
        return "11111#3333" + suffix
    }

    fun newQueryId(): String {
        val raw = UUID.randomUUID().toString().replace("-", "")
        val suffix = raw.substring(10)
        return "11111#4444" + suffix
    }
}
