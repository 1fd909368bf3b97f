// Stand-in for StarXpand's DocumentBuilder (StarIO10, not served by any registry): records what is added.
package com.starmicronics.stario10.starxpandcommand

class DocumentBuilder {
    internal val actions = mutableListOf<String>()

    fun addDrawer(builder: DrawerBuilder): DocumentBuilder {
        actions.addAll(builder.actions)
        return this
    }
}
