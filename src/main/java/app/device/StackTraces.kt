/*
 * Finds, in the current thread's stack, the first frame after the frames of a given class, which
 * is that class's caller.
 */
package app.device

internal class StackTraces {
    companion object {
        /**
         * Finds the next method from stackTrace
         *
         * @param fullyQualifiedClassName class name. e.g. com.starmicronics.stario10.Interface
         */
        fun findCallerElement(fullyQualifiedClassName: String): StackTraceElement? {
            val stackTrace = Thread.currentThread().stackTrace
            var classFound = false
            for (stackTraceElement in stackTrace) {
                val className = stackTraceElement.className

                // The match is by substring, so Interface$Companion also counts. The result is
                // null if nothing matches or no frame follows the match.
                if (className.contains(fullyQualifiedClassName)) {
                    classFound = true
                    continue
                }

                if (classFound) {
                    return stackTraceElement
                }
            }

            return null
        }
    }
}
