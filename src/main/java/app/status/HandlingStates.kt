/*
 * Exposes a fixed list of two handling-state names.
 */
package app.status

object HandlingStates {

    /**
     * Index 0 is "unhandled" and index 1 is "handled".
     */
    val states = listOf(
        "unhandled",
        "handled"
    )
}
