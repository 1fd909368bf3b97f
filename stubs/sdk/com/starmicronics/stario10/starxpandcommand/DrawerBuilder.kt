// Stand-in for StarXpand's DrawerBuilder (StarIO10, not served by any registry): records the drawer actions.
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter

class DrawerBuilder {
    internal val actions = mutableListOf<String>()

    fun actionOpen(parameter: OpenParameter): DrawerBuilder {
        actions.add("drawer.open")
        return this
    }
}
