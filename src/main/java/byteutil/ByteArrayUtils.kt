package byteutil

object ByteArrayUtils {
    // Joins the arrays in order into one.
    @JvmStatic
    fun byteArraysToBytes(arrays: Array<ByteArray>): ByteArray {
        val out = ByteArray(arrays.sumOf { it.size })
        var pos = 0
        for (a in arrays) {
            System.arraycopy(a, 0, out, pos, a.size)
            pos += a.size
        }
        return out
    }
}
