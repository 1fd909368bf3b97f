/*
 * A single stateless action that does nothing, for use wherever a callback is required.
 */
package com.fensaren.phone_table.table_detail.ui.view

object NoOpAction : () -> Unit {
    override fun invoke() {

    }
}
